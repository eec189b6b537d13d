package app.net;

/**
 * The life of a Connection2: handshake, then open, then closed.
 */
public enum ConnectionState {
    /**
     * Declared in life order, so ordinal order follows handshake, open, closed.
     */
    HANDSHAKE, OPEN, CLOSED
}
