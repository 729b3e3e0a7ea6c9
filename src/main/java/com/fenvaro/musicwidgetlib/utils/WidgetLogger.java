package com.fenvaro.musicwidgetlib.utils;

import app.media.Logger;

/** The app's logger under the name these callers use; see {@link Logger}. */
public class WidgetLogger extends Logger {
}
