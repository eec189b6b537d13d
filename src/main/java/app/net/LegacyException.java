/*
 * Deprecated exception that only hands its message to BaseException's constructor.
 */
package app.net;

@Deprecated
public class LegacyException extends BaseException {
    public LegacyException(String message) {
        super(message);
    }
}
