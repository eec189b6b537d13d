package app.net;

/**
 * Options of a gate; {@link #DEFAULT} serves when none are given.
 */
public class Options {
    /**
     * One shared instance.
     */
    public static final Options DEFAULT = new Options();

    /**
     * The style a collection node is written in.
     */
    public enum Config {
        /**
         * BLOCK or FLOW writing of a collection node.
         */
        BLOCK, FLOW
    }
}
