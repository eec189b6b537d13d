package app.net;

/**
 * A node's build id: tells which kind of node a binding is built as.
 */
public enum Handler2 {
    /** A node standing for another one (see DelegatingLayout). */
    anchor,
    /** A scalar node carrying text (see Variable). */
    scalar
}
