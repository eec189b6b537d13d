package app.net;

/**
 * The handler a BufferSettings starts with.
 */
public class DefaultHandler implements Handler {
}
