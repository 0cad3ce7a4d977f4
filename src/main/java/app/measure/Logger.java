/*
 * Logging contract for plain, debug and error messages, with or without an exception.
 */
package app.measure;

public interface Logger {
    void log(String message);

    void logError(String message, Exception exception);

    void logDebug(String message);

    void logError(Throwable throwable);
}
