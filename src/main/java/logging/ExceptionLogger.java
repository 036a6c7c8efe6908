package logging;

/** ErrorLogger under the name VideoEncodeService calls (ExceptionLogger.logException). */
public class ExceptionLogger extends ErrorLogger {
}
