/*
 * An Event of kind FlowMappingEnd that only carries its start and end positions.
 */
package app.net;

public final class FlowMappingEndEvent extends Event {
    @Override
    public EventType getKind() {
        return EventType.FlowMappingEnd;
    }

    public FlowMappingEndEvent(Position startPos, Position endPos) {
        super(startPos, endPos);
    }
}
