package app.net;

import lombok.Getter;

/**
 * A token spanning the text between its start and end positions.
 */
@Getter
public abstract class Base {
    private final Position start;
    private final Position end;

    public Base(Position start, Position end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Each subclass reports which Kind of token it is.
     */
    public abstract Kind getKind();

    public enum Kind {
        StreamEnd
    }
}
