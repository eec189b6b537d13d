package app.net;

import java.net.Socket;

/**
 * A connection made by a Connector; it owns its socket.
 */
public class Connection {
    private final Socket socket;

    /**
     * The connection keeps this socket for its whole life; closing goes through the Connector.
     */
    public Connection(Socket socket) {
        this.socket = socket;
    }

    /**
     * Returns the socket itself.
     */
    public Socket getSocket() {
        return socket;
    }
}
