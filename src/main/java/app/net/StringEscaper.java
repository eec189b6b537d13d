package app.net;

/**
 * Escapes text to be written between double quotes.
 */
public final class StringEscaper {
    private StringEscaper() {
    }

    /**
     * Escapes backslashes, double quotes and control characters, e.g. {@code a"b} gives {@code a\"b}
     * and a line feed gives {@code \n}.
     */
    public static String escape(final String text) {
        final StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            switch (c) {
                // Backslash is escaped too, so an escape sequence in the output is never
                // ambiguous.
                case '\\': builder.append("\\\\"); break;
                case '"': builder.append("\\\""); break;
                case '\b': builder.append("\\b"); break;
                case '\t': builder.append("\\t"); break;
                case '\n': builder.append("\\n"); break;
                case '\f': builder.append("\\f"); break;
                case '\r': builder.append("\\r"); break;
                default:
                    if (c < ' ') {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }
}
