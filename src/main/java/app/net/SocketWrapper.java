/*
 * Wraps a java.net.Socket and forwards each option, connection, stream and lifecycle call to it,
 * returning what the socket returns and letting its exceptions pass through. The wrapper holds no
 * state beyond the socket reference. Calls made on the public socket field and calls made through
 * the wrapper therefore act on the same connection. Closing the wrapper closes the socket, so it
 * works in try-with-resources. Only toString adds behavior, placing the wrapper's identity text
 * between two fixed strings.
 */
package app.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

@Deprecated
public class SocketWrapper implements Closeable {

    /**
     * The field is public and final, so the wrapped socket cannot be replaced, but callers may use
     * it directly.
     */
    public final Socket socket;

    /**
     * Sets the read timeout on the input stream in milliseconds. A value of 0 waits forever, and a
     * negative value makes Socket throw IllegalArgumentException.
     */
    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    public boolean getTcpNoDelay() throws SocketException {
        return socket.getTcpNoDelay();
    }

    /**
     * Socket reports -1 when lingering is disabled.
     */
    public int getSoLinger() throws SocketException {
        return socket.getSoLinger();
    }

    public void connect(SocketAddress addr) throws IOException {
        socket.connect(addr);
    }

    public SocketAddress getLocalSocketAddress() {
        return socket.getLocalSocketAddress();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Returns null unless the socket was created from a SocketChannel.
     */
    public SocketChannel getChannel() {
        return socket.getChannel();
    }

    @Override
    public void close() throws IOException {
        // Also closes the socket's streams. Afterwards isClosed is true, while isConnected stays
        // true if the socket was ever connected.
        socket.close();
    }

    public int getPort() {
        return socket.getPort();
    }

    public int getSoTimeout() throws SocketException {
        return socket.getSoTimeout();
    }

    /**
     * The socket is stored as given with no null check, so a null argument shows up as
     * NullPointerException on the first delegated call.
     */
    public SocketWrapper(Socket socket) {
        this.socket = socket;

    }

    public void setReceiveBufferSize(int size) throws SocketException {
        socket.setReceiveBufferSize(size);
    }

    public boolean isInputShutdown() {
        return socket.isInputShutdown();
    }

    /**
     * Only the lowest eight bits of value are sent.
     */
    public void sendUrgentData(int value) throws IOException {
        socket.sendUrgentData(value);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    /**
     * The arguments are relative weights, not units. For example, (0, 1, 2) ranks bandwidth above
     * latency and latency above connection time.
     */
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        socket.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    public InetAddress getLocalAddress() {
        return socket.getLocalAddress();
    }

    public void setSendBufferSize(int size) throws SocketException {
        socket.setSendBufferSize(size);
    }

    public void setTcpNoDelay(boolean tcpNoDelay) throws SocketException {
        socket.setTcpNoDelay(tcpNoDelay);
    }

    public void bind(SocketAddress addr) throws IOException {
        socket.bind(addr);
    }

    public void setKeepAlive(boolean keepAlive) throws SocketException {
        socket.setKeepAlive(keepAlive);
    }

    public int getTrafficClass() throws SocketException {
        return socket.getTrafficClass();
    }

    /**
     * Half-closes the connection: later writes to the output stream fail, but reading can go on.
     */
    public void shutdownOutput() throws IOException {
        socket.shutdownOutput();
    }

    public void setReuseAddress(boolean reuse) throws SocketException {
        socket.setReuseAddress(reuse);
    }

    public void setOOBInline(boolean oobinline) throws SocketException {
        socket.setOOBInline(oobinline);
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public boolean isBound() {
        return socket.isBound();
    }

    /**
     * The timeout is in milliseconds, and 0 means no limit.
     */
    public void connect(SocketAddress addr, int timeout) throws IOException {
        socket.connect(addr, timeout);
    }

    public void setTrafficClass(int value) throws SocketException {
        socket.setTrafficClass(value);
    }

    public boolean isOutputShutdown() {
        return socket.isOutputShutdown();
    }

    public int getSendBufferSize() throws SocketException {
        return socket.getSendBufferSize();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void shutdownInput() throws IOException {
        socket.shutdownInput();
    }

    public SocketAddress getRemoteSocketAddress() {
        return socket.getRemoteSocketAddress();
    }

    /**
     * Named isOOBInline but reads Socket.getOOBInline, and isKeepAlive below maps to getKeepAlive
     * the same way.
     */
    public boolean isOOBInline() throws SocketException {
        return socket.getOOBInline();
    }

    public boolean isKeepAlive() throws SocketException {
        return socket.getKeepAlive();
    }

    public int getReceiveBufferSize() throws SocketException {
        return socket.getReceiveBufferSize();
    }

    /**
     * When on is false the linger value is ignored, and when on is true a negative linger makes
     * Socket throw IllegalArgumentException.
     */
    public void setSoLinger(boolean on, int linger) throws SocketException {
        socket.setSoLinger(on, linger);
    }

    public boolean getReuseAddress() throws SocketException {
        return socket.getReuseAddress();
    }

    @Override
    public String toString() {
        // Uses super.toString, so the middle part is Object's class-name-and-hash text for this
        // wrapper, not the wrapped socket's toString.
        StringBuilder builder = new StringBuilder();
        builder.append(toStringPrefix());
        builder.append(super.toString());
        builder.append(toStringSuffix());
        return builder.toString();
    }

    private static String toStringPrefix() {
        long[] data = new long[2];
        data[0] = 1351486675999971058L;
        data[1] = 4730310114910455754L;
        // Two longs decode to 16 bytes, which are cut to 14.
        byte[] bytes = Arrays.copyOf(decode(data, 4730209561624421541L), 14);
        return new String(bytes, 0, 14);
    }

    private static String toStringSuffix() {
        long[] data = new long[1];
        data[0] = -8969881954920137623L;
        // One long gives 8 bytes, and only the first is kept.
        byte[] bytes = decode(data, -8969881954920137708L);
        bytes = Arrays.copyOf(bytes, 1);
        return new String(bytes, 0, 1);
    }

    // Unpacks each long, XORed with the key, into eight little-endian bytes.
    private static byte[] decode(long[] data, long key) {
        byte[] bytes = new byte[data.length * 8];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Byte j of each long is bits 8j to 8j+7 after the XOR, so j = 0 is the lowest
                // byte and j = 7 the highest.
                bytes[i * 8 + j] = (byte) ((data[i] ^ key) >> j * 8 & 0xffL);
            }
        }
        return bytes;
    }
}
