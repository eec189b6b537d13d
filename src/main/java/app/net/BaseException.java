package app.net;

import java.io.IOException;

/**
 * Base of the connection's refusals; an IOException, as the connection's calls declare.
 */
public class BaseException extends IOException {
    /**
     * Checked, so it travels through the connection's IOException-declaring calls.
     */
    public BaseException(String message) {
        super(message);
    }
}
