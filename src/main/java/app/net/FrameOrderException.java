package app.net;

import java.io.IOException;

/**
 * A frame arrived where the message being assembled does not allow it.
 */
public class FrameOrderException extends IOException {
    /**
     * An IOException, so it passes through the read paths that already declare one.
     */
    public FrameOrderException(String message) {
        super(message);
    }
}
