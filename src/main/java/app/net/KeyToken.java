/*
 * Event for a key token between two source positions, which always reports EventType.Key.
 */
package app.net;

public final class KeyToken extends Event {
    public KeyToken(Position sourceStart, Position sourceEnd) {
        super(sourceStart, sourceEnd);
    }

    @Override
    public EventType getKind() {
        return EventType.Key;
    }
}
