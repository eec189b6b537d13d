package app.net;

/**
 * What a Gate wraps.
 */
public interface Buffer {
}
