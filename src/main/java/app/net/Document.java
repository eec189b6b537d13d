package app.net;

/**
 * The document that owns a comment.
 */
public class Document {
}
