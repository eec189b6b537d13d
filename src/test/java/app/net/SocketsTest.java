/*
 * Exercises the socket layer against a loopback ServerSocket that listen() opens fresh for each
 * test and shut() closes: SocketConnection frame round trips, SslConnector connections (plain,
 * TLS-wrapped, with and without timeouts), and SocketWrapper delegation. Each test connects a
 * client first and only then accepts the peer from the shared server, so no extra thread is needed
 * except for the TLS handshake. The TLS test creates its own key store with the JDK's keytool and
 * builds an SSLContext that both serves and trusts that key, so it needs no outside certificate.
 */
package app.net;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** SocketConnection between two loopback sockets, SslConnector plain and TLS. */
@Timeout(60)
class SocketsTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private ServerSocket server;

    @BeforeEach
    void listen() throws IOException {
        // Port 0 lets the OS pick a free port, which the tests read back with getLocalPort(). A
        // backlog of 2 is enough because each connection is accepted soon after it is made.
        server = new ServerSocket(0, 2, LOOPBACK);
        // If a client never arrives, accept() throws SocketTimeoutException after 5 s instead of
        // blocking until the class timeout.
        server.setSoTimeout(5000);
    }

    @AfterEach
    void shut() throws IOException {
        server.close();
    }

    private static Frame2 frame(Frame2.FrameType type, byte[] payload) {
        Frame2 frame = new Frame2(type);
        frame.setPayload(payload);
        return frame;
    }

    @Test
    void socketConnectionWritesAndReadsFrames() throws IOException {
        // The client connects first, and accept() then returns that queued connection. Both
        // sockets close at the end of the try block even when an assertion fails.
        try (Socket a = new Socket(LOOPBACK, server.getLocalPort()); Socket b = server.accept()) {
            // A missing frame then fails the read after 5 s instead of hanging it.
            b.setSoTimeout(5000);
            SocketConnection writer = new SocketConnection(a);
            SocketConnection reader = new SocketConnection(b);
            writer.writeAll(frame(Frame2.FrameType.TEXT, new byte[] {'o', 'n', 'e'}));
            // All three frames are written before any is read, so the reader must split them apart
            // by itself. The 70000-byte zero payload checks that a large body arrives whole
            // between two small frames.
            writer.writeAll(frame(Frame2.FrameType.BINARY, new byte[70000]));
            writer.writeAll(frame(Frame2.FrameType.PING, new byte[] {7}));
            // createStream is expected to return the next frame whatever its type.
            Frame2 first = reader.createStream();
            assertEquals(Frame2.FrameType.TEXT, first.getType());
            assertArrayEquals(new byte[] {'o', 'n', 'e'}, first.getPayload());
            // open(type) is expected to return the next frame when that frame has the requested
            // type.
            assertArrayEquals(new byte[70000], reader.open(Frame2.FrameType.BINARY).getPayload());
            // The next frame is the PING, so asking for PONG must fail, and the message must name
            // both the wanted type and the found type.
            IOException wrong = assertThrows(IOException.class, () -> reader.open(Frame2.FrameType.PONG));
            assertTrue(wrong.getMessage().contains("PONG") && wrong.getMessage().contains("PING"), wrong.getMessage());
            // Closing the writing connection closes socket a. The reader then meets end of stream,
            // and createStream throws IOException instead of returning a frame.
            writer.close();
            assertTrue(a.isClosed());
            assertThrows(IOException.class, reader::createStream);
        }
    }

    @Test
    void connectsPlainWithTimeoutsAndClosesConnection() throws IOException {
        SslConnector connector = new SslConnector();
        // The address is left unresolved, so connect must resolve the host itself. The test
        // expects the third argument, 300, to become the socket's SO_TIMEOUT.
        Connection connection = connector.connect(InetSocketAddress.createUnresolved("127.0.0.1", server.getLocalPort()), false, 300, 2000);
        try (Socket peer = server.accept()) {
            Socket socket = connection.getSocket();
            assertFalse(socket instanceof SSLSocket);
            assertEquals(300, socket.getSoTimeout());
            // The accepted peer's remote port equals the client's local port, which shows that
            // peer is the other end of this connection.
            assertEquals(peer.getPort(), socket.getLocalPort());
            // Nothing has been sent, so the read waits 300 ms and then times out.
            assertThrows(SocketTimeoutException.class, () -> socket.getInputStream().read());
            connector.closeConnection(connection);
            assertTrue(socket.isClosed());
            peer.setSoTimeout(5000);
            assertEquals(-1, peer.getInputStream().read());
        }
        // With -1 for both timeouts, the socket is expected to keep SO_TIMEOUT 0, which means
        // reads wait without limit.
        Connection untimed = connector.connect(new InetSocketAddress(LOOPBACK, server.getLocalPort()), false, -1, -1);
        assertTrue(untimed.getSocket().isConnected());
        assertEquals(0, untimed.getSocket().getSoTimeout());
        connector.closeConnection(untimed);
        // Accepts and drops the untimed connection's peer, so the next accept() returns the secure
        // connection.
        server.accept().close();
        Connection secure = connector.connect(new InetSocketAddress(LOOPBACK, server.getLocalPort()), true, -1, -1);
        // The server here is plain TCP and never replies to TLS, so this part only checks that
        // closeConnection ends the TCP connection.
        try (Socket peer = server.accept()) {
            connector.closeConnection(secure);
            peer.setSoTimeout(5000);
            peer.getInputStream().readAllBytes(); // ends only once the TCP socket under the TLS one is closed
        }
    }

    @Test
    void connectsOverTls(@TempDir Path dir) throws Exception {
        char[] password = "test-pass".toCharArray();
        Path store = dir.resolve("key.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
            "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(),
            "-storepass", new String(password), "-keypass", new String(password)).redirectErrorStream(true).start();
        // waitFor returns false while keytool is still running. The && stops before exitValue(),
        // which would throw for a process that has not exited.
        assertTrue(keytool.waitFor(50, SECONDS) && keytool.exitValue() == 0, "keytool");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same key store, so the client accepts the self-signed certificate
        // that the server presents.
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        try (ServerSocket tls = context.getServerSocketFactory().createServerSocket(0, 1, LOOPBACK)) {
            tls.setSoTimeout(5000);
            // The server side runs on another thread because the handshake needs both ends working
            // at once. It reads one byte, answers with that byte plus one, then returns the result
            // of its next read, which is -1 once the client has closed.
            CompletableFuture<Integer> echo = CompletableFuture.supplyAsync(() -> {
                try (Socket peer = tls.accept()) {
                    peer.setSoTimeout(5000);
                    int b = peer.getInputStream().read();
                    peer.getOutputStream().write(b + 1);
                    return peer.getInputStream().read();
                } catch (IOException e) {
                    // The supplier cannot throw checked exceptions, so the failure is wrapped and
                    // comes back out of echo.get wrapped in an ExecutionException.
                    throw new UncheckedIOException(e);
                }
            });
            SslConnector connector = new SslConnector(context.getSocketFactory());
            Connection connection = connector.connect(new InetSocketAddress(LOOPBACK, tls.getLocalPort()), true, 5000, 5000);
            Socket socket = connection.getSocket();
            assertTrue(socket instanceof SSLSocket);
            assertEquals(5000, socket.getSoTimeout());
            socket.getOutputStream().write(41);
            // The client sends 41, and the echo thread sends back 41 + 1 = 42.
            assertEquals(42, socket.getInputStream().read());
            connector.closeConnection(connection);
            assertTrue(socket.isClosed());
            assertEquals(-1, echo.get(10, SECONDS), "the peer sees the TLS connection end");
        }
    }

    @Test
    void socketWrapperDelegatesToItsSocket() throws IOException {
        SocketWrapper wrapper = new SocketWrapper(new Socket());
        wrapper.connect(new InetSocketAddress(LOOPBACK, server.getLocalPort()), 2000);
        wrapper.setSoTimeout(250);
        assertEquals(250, wrapper.socket.getSoTimeout());
        // getPort gives the remote port, which is the server's listening port.
        assertEquals(server.getLocalPort(), wrapper.getPort());
        wrapper.close();
        assertTrue(wrapper.socket.isClosed());
    }
}
