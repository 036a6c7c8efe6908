package com.dalsarix.videowatermark.main;

/**
 * The static form of logging.ErrorLogger.logError, as VideoPickerActivity and
 * ActivityDestroyService call it (with any Throwable). It cannot live in logging.ErrorLogger,
 * whose instance logError is overridden by ImageUtils.
 */
public class ErrorLogger {

    public static void logError(Throwable throwable, String message) {
        logging.ErrorLogger.log(throwable, message);
    }
}
