package logging;

/** ErrorLogger under the name ImageUtils calls (ExceptionReporter.report). */
public class ExceptionReporter extends ErrorLogger {
}
