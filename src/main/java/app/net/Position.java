package app.net;

/**
 * A place in source text: a line and a column, both counted from 1.
 */
public final class Position {
    private final int line;
    private final int column;

    public Position(int line, int column) {
        this.line = line;
        this.column = column;
    }

    @Override
    public String toString() {
        return "line " + line + ", column " + column;
    }
}
