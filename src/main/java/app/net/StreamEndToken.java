/*
 * Token marking the end of the stream between two positions, which always reports Kind.StreamEnd.
 */
package app.net;

public final class StreamEndToken extends Base {

    public StreamEndToken(Position start, Position end) {
        super(start, end);
    }

    @Override
    public Kind getKind() {
        return Kind.StreamEnd;
    }
}
