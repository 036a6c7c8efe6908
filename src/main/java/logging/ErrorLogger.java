/*
 * Sends every error form to Log.e under one tag, and events to Log.i. The Context overloads ignore
 * their context.
 */
package logging;

import android.content.Context;
import android.util.Log;

/**
 * The app's one error logger: every form the screens call writes to android.util.Log.
 * The instance method logError can be overridden; the rest are static.
 */
public class ErrorLogger {

    private static final String TAG = "VideoWatermark";

    /**
     * Static, so a call through an ErrorLogger instance reference still binds here at compile
     * time; only logError can be replaced by a subclass.
     */
    public static void log(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }

    public void logError(Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void logException(Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void logException(Context context, Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void report(Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void report(Context context, Throwable throwable, String message) {
        log(throwable, message);
    }

    public static void logEvent(Context context, String event) {
        // Logged at info level, with no throwable.
        Log.i(TAG, event);
    }
}
