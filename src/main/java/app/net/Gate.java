package app.net;

/**
 * Wraps a buffer together with its options.
 */
public interface Gate {
    Buffer getBuffer();

    /**
     * Options.DEFAULT serves where none were given.
     */
    Options getOptions();
}
