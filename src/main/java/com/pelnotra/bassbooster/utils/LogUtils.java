package com.pelnotra.bassbooster.utils;

import app.media.Logger;

/** The app's logger under the name these callers use; see {@link Logger}. */
public class LogUtils extends Logger {
}
