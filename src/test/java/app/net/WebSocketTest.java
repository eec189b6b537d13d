/*
 * Tests a server-side WebSocket connection over a real loopback TCP pair: before each test a
 * listening socket and a client socket are opened, then a test writes a handshake request from the
 * client, accepts it and hands the accepted socket to Connection2. The helpers play the client:
 * send builds masked frames in wire format, receive reads and checks the server's unmasked frames,
 * and open skips the handshake reply so a test starts at the first frame. The accepted socket is
 * set only by connect, hence the null check when closing. Socket timeouts and the class timeout
 * make a hung read fail the test instead of blocking it.
 */
package app.net;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Connection2 on an accepted loopback socket, against a client that masks its frames. */
@Timeout(20)
class WebSocketTest {
    /**
     * A valid version 13 upgrade request; refusesBadHandshake drops or replaces its lines to build
     * bad ones.
     */
    private static final String[] REQUEST = {"GET /chat HTTP/1.1", "Host: 127.0.0.1", "Upgrade: websocket",
        "Connection: Upgrade", "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==", "Sec-WebSocket-Version: 13"};
    private ServerSocket server;
    private Socket client;
    private Socket accepted;
    private DataInputStream in;

    @BeforeEach
    void listen() throws IOException {
        // Port 0 picks a free port, a backlog of 1 holds the single client, and the 5 second
        // timeout ends an accept that never gets a client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
        // The client connects before accept is called; the connection waits in the backlog until
        // connect accepts it.
        client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        client.setSoTimeout(5000);
        in = new DataInputStream(client.getInputStream());
    }

    @AfterEach
    void shut() throws IOException {
        client.close();
        server.close();
        if (accepted != null) {
            accepted.close();
        }
    }

    private Connection2 connect(List<String> request) throws IOException {
        // The whole request head is written before accepting; ISO-8859-1 maps each char to one
        // byte, and the blank line ends the head.
        client.getOutputStream().write((String.join("\r\n", request) + "\r\n\r\n").getBytes(ISO_8859_1));
        accepted = server.accept();
        accepted.setSoTimeout(5000);
        // The constructor does the handshake: on success the reply is already on its way, and on a
        // bad request it throws.
        return new Connection2(accepted);
    }

    private Connection2 open() throws IOException {
        Connection2 connection = connect(Arrays.asList(REQUEST));
        // Reads reply lines up to the empty line that ends the HTTP head, leaving the first frame
        // as the next byte of the stream.
        while (!LineReader.readLine(in).isEmpty()) {
            // skip the reply head
        }
        return connection;
    }

    /** Sends one masked frame as a client does, in the shortest length form. */
    private void send(int head, byte[] payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // head is the first frame byte, FIN bit 0x80 plus opcode: 0x81 is a final text frame, 0x01
        // starts a fragmented one and 0x00 continues it.
        out.writeByte(head);
        // Bit 0x80 of the second byte marks the frame masked; lengths under 126 fit in seven bits,
        // up to 65535 use marker 126 and two bytes, larger ones 127 and eight bytes. Example: 300
        // bytes gives 0xFE then 0x012C.
        if (payload.length < 126) {
            out.writeByte(0x80 | payload.length);
        } else if (payload.length <= 0xFFFF) {
            out.writeByte(0x80 | 126);
            out.writeShort(payload.length);
        } else {
            out.writeByte(0x80 | 127);
            out.writeLong(payload.length);
        }
        // A fixed mask key; payload byte i is XORed with key byte i & 3, that is i mod 4, and the
        // server must undo it.
        byte[] mask = {0x37, (byte) 0xfa, 0x21, 0x3d};
        out.write(mask);
        for (int i = 0; i < payload.length; i++) {
            out.writeByte(payload[i] ^ mask[i & 3]);
        }
        client.getOutputStream().write(bytes.toByteArray());
    }

    /** Reads one server frame, which must have the given first byte and be unmasked. */
    private byte[] receive(int head) throws IOException {
        // Server frames must leave the mask bit clear, so the low seven bits are the length or its
        // 126 or 127 marker.
        assertEquals(head, in.readUnsignedByte());
        int length = in.readUnsignedByte();
        assertEquals(0, length & 0x80, "server frames are unmasked");
        long size = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
        byte[] payload = new byte[(int) size];
        in.readFully(payload);
        return payload;
    }

    private static byte[] bytes(char c, int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) c);
        return b;
    }

    /**
     * The accept value must be the one derived from the request's key; lines are lowercased so
     * names and values compare without case.
     */
    @Test
    void handshakeAnswers101WithAcceptValue() throws IOException {
        Connection2 connection = connect(Arrays.asList(REQUEST));
        assertTrue(connection.isOpen());
        assertEquals("HTTP/1.1 101 Switching Protocols", LineReader.readLine(in));
        List<String> head = new ArrayList<>();
        for (String line = LineReader.readLine(in); !line.isEmpty(); line = LineReader.readLine(in)) {
            head.add(line.toLowerCase());
        }
        assertTrue(head.contains("sec-websocket-accept: s3pplmbitxaq9kygzzhzrbk+xoo="), head.toString());
        assertTrue(head.contains("upgrade: websocket") && head.contains("connection: upgrade"), head.toString());
    }

    /** "-Name" drops that header, "Name: v" replaces it, a line with no colon is added, else the request line. */
    @ParameterizedTest
    @ValueSource(strings = {"POST /chat HTTP/1.1", "GET /chat HTTP/1.0", "GET /chat HTTP/1.1 more", "no colon",
        "-Host", "-Upgrade", "-Connection", "-Sec-WebSocket-Key", "-Sec-WebSocket-Version",
        "Sec-WebSocket-Version: 8"})
    void refusesBadHandshake(String change) throws IOException {
        List<String> request = new ArrayList<>(Arrays.asList(REQUEST));
        // Trace for "Sec-WebSocket-Version: 8": the name is Sec-WebSocket-Version, the old line is
        // removed and the new one appended. "no colon" names nothing present, so it is just
        // appended.
        String name = change.startsWith("-") ? change.substring(1) : change.split(":")[0];
        request.removeIf(line -> line.startsWith(name + ":"));
        // A changed request line replaces the first line; the removeIf above found nothing for it.
        if (change.startsWith("GET") || change.startsWith("POST")) {
            request.set(0, change);
        } else if (!change.startsWith("-")) {
            request.add(change);
        }
        assertThrows(LegacyException.class, () -> connect(request));
        // A short timeout turns silence into SocketTimeoutException: a refused handshake must
        // write nothing back.
        client.setSoTimeout(200);
        assertThrows(SocketTimeoutException.class, () -> client.getInputStream().read(), "nothing is written back");
    }

    @Test
    void sendsTextAndBinaryFrames() throws IOException {
        // Server frames start 0x81 for text and 0x82 for binary; sizes 3, 300 and 70000 cover the
        // seven bit, 16 bit and 64 bit length forms.
        Connection2 connection = open();
        connection.sendText("hello");
        assertEquals("hello", new String(receive(0x81), ISO_8859_1));
        connection.sendBinary(new byte[] {0, 1, -1});
        assertArrayEquals(new byte[] {0, 1, -1}, receive(0x82));
        connection.sendBinary(bytes('a', 300));
        assertArrayEquals(bytes('a', 300), receive(0x82));
        connection.sendBinary(bytes('b', 70000));
        assertArrayEquals(bytes('b', 70000), receive(0x82));
    }

    @Test
    void readMessageJoinsFragmentsAndAnswersPing() throws IOException {
        Connection2 connection = open();
        // A fragmented text message with a ping (0x89) and a pong (0x8a) between its pieces:
        // readMessage must join the three fragments, drop the pong and answer the ping.
        send(0x01, "Hello ".getBytes(ISO_8859_1));
        send(0x89, "p1".getBytes(ISO_8859_1));
        send(0x00, bytes('x', 300));
        send(0x8a, "ignored".getBytes(ISO_8859_1));
        send(0x80, bytes('y', 70000));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.writeBytes("Hello ".getBytes(ISO_8859_1));
        expected.writeBytes(bytes('x', 300));
        expected.writeBytes(bytes('y', 70000));
        assertArrayEquals(expected.toByteArray(), connection.readMessage());
        // The answer is a pong carrying the ping's payload, already sent when readMessage returns.
        assertEquals("p1", new String(receive(0x8a), ISO_8859_1));
        send(0x82, new byte[] {9, 8});
        // receive yields a single frame, here a final binary one.
        assertArrayEquals(new byte[] {9, 8}, connection.receive().getPayload());
    }

    @Test
    void framesOutOfOrderThrowFrameOrderException() throws IOException {
        Connection2 connection = open();
        // A final continuation with no message started is out of order, and so is a new text frame
        // while a fragmented one is open.
        send(0x80, "tail".getBytes(ISO_8859_1));
        assertThrows(FrameOrderException.class, connection::readMessage);
        send(0x01, "a".getBytes(ISO_8859_1));
        send(0x81, "b".getBytes(ISO_8859_1));
        assertThrows(FrameOrderException.class, connection::readMessage);
    }

    @Test
    void clientDisconnectEndsReadMessage() throws IOException {
        Connection2 connection = open();
        // A close frame with status 1000 (0x03e8) and reason "bye": readMessage throws with the
        // reason in its message, marks the connection closed, answers with an empty close frame
        // and ends the stream.
        send(0x88, new byte[] {0x03, (byte) 0xe8, 'b', 'y', 'e'});
        IOException e = assertThrows(IOException.class, connection::readMessage);
        assertTrue(e.getMessage().contains("bye"), e.getMessage());
        assertFalse(connection.isOpen());
        assertEquals(0, receive(0x88).length);
        assertEquals(-1, in.read());
    }

    @Test
    void clientSocketClosedEndsReadMessage() throws IOException {
        Connection2 connection = open();
        // Dropping TCP without a close frame also ends readMessage with an IOException, and the
        // server closes its own socket.
        client.close();
        assertThrows(IOException.class, connection::readMessage);
        assertFalse(connection.isOpen());
        assertTrue(accepted.isClosed());
    }

    @Test
    void closeSendsDisconnect() throws IOException {
        Connection2 connection = open();
        // close sends an empty close frame and ends the stream; a second close does not throw,
        // while a later send fails.
        connection.close();
        assertFalse(connection.isOpen());
        assertEquals(0, receive(0x88).length);
        assertEquals(-1, in.read());
        connection.close();
        assertThrows(IOException.class, () -> connection.sendText("late"));
    }
}
