package app.util;

import app.media.Logger;

/** The app's logger under the name these callers use; see {@link Logger}. */
public class EqLogger extends Logger {
}
