package app.util;

/**
 * Console log of the Bluetooth layer. Levels: 0 error, 1 warning, 2 info, 3 debug; a message is
 * printed when its level is at most the current level.
 */
public final class Logger {

    /**
     * The default of 2 prints errors, warnings and info but hides debug. Setting 3 shows
     * everything, and -1 prints nothing.
     */
    public static int level = 2;

    public static void log(int messageLevel, String message, Throwable e) {
        if (messageLevel > level) {
            return;
        }
        // The exception is printed through its toString, e.g. "[0] Registry.send():
        // java.io.IOException: ...".
        System.out.println("[" + messageLevel + "] " + message + (e == null ? "" : ": " + e));
    }

    public static void log(String message, Throwable e) {
        log(2, message, e);
    }

    public static void error(String message, Throwable e) {
        log(0, message, e);
    }

    public static void warn(String message, Throwable e) {
        log(1, message, e);
    }

    public static void debug(String message, Throwable e) {
        log(3, message, e);
    }
}
