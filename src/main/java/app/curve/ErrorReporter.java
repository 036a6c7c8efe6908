package app.curve;

/** logging.ErrorLogger under the name CurveView calls (new ErrorReporter().report). */
public class ErrorReporter extends logging.ErrorLogger {
}
