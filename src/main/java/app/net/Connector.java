package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Opens connections, plain or secure; a timeout of -1 leaves the socket's default.
 */
public interface Connector {
    /**
     * soTimeout and connectTimeout are in the socket's own units; -1 for either leaves that
     * default.
     */
    Connection connect(InetSocketAddress address, boolean secure, int soTimeout, int connectTimeout) throws IOException;

    void close();

    void closeConnection(Connection connection);
}
