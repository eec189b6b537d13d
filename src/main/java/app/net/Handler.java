package app.net;

/**
 * Handler held by a BufferSettings.
 */
public interface Handler {
}
