package app.net;

/**
 * A buffer that a Pipeline reads from.
 */
public interface Source extends Buffer {
}
