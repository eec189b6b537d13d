/*
 * A scalar node that keeps its text with its kind and start and end positions, and builds the
 * scalar handler.
 */
package app.net;

import lombok.Getter;

/**
 * A scalar node carrying text.
 */
public class Variable extends Binding {
    @Getter
    private final String text;

    public Variable(Key kind, String text, Position start, Position end) {
        super(kind, start, end);
        this.text = text;
    }

    @Override
    public Handler2 buildHandler() {
        return Handler2.scalar;
    }
}
