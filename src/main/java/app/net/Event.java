package app.net;

import lombok.Getter;

/**
 * A parse event spanning the text between its start and end positions.
 */
@Getter
public abstract class Event {
    private final Position start;
    private final Position end;

    protected Event(Position start, Position end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Each subclass reports its EventType; the two positions bound the text the event covers.
     */
    public abstract EventType getKind();

    public enum EventType {
        FlowMappingEnd, Key, Tag, Alias, Comment, Scalar
    }
}
