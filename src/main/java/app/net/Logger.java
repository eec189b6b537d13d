package app.net;

import java.util.logging.Level;

/**
 * A named logger that hands its records on to java.util.logging.
 */
public final class Logger {
    private final java.util.logging.Logger delegate;

    private Logger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }

    public boolean isLoggable(LogLevel level) {
        return delegate.isLoggable(level.level);
    }

    public void warning(String message) {
        delegate.warning(message);
    }

    public enum LogLevel {
        WARNING(Level.WARNING);

        private final Level level;

        LogLevel(Level level) {
            this.level = level;
        }
    }
}
