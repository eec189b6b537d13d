package app.net;

import lombok.Getter;

/**
 * A failure at a place in the source, with the offending value and where that value stands.
 */
@Getter
public class ParseFailure2 extends RuntimeException {
    private final Position position;
    private final String valueString;
    private final Position valuePosition;

    public ParseFailure2(String message, Position position, String valueString, Position valuePosition, Throwable cause) {
        super(message + " (" + position + "): " + valueString + " (" + valuePosition + ")", cause);
        this.position = position;
        this.valueString = valueString;
        this.valuePosition = valuePosition;
    }
}
