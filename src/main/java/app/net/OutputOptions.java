package app.net;

/**
 * How nodes are written out.
 */
public class OutputOptions {
    /**
     * How a scalar is written.
     */
    public enum ScalarStyle {
        /**
         * Written without quotes or escapes.
         */
        PLAIN
    }
}
