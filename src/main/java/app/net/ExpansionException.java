package app.net;

/**
 * A value could not be expanded.
 */
public class ExpansionException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it.
     */
    public ExpansionException(String message) {
        super(message);
    }
}
