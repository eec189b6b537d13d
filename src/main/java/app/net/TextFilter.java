/*
 * Declares two operations: rendering into an Appendable, and turning a raw string into escaped
 * text.
 */
package app.net;

public interface TextFilter {
    Appendable renderTo(Appendable builder);
    String escape(String raw);
}
