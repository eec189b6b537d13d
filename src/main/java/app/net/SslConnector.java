/*
 * Opens client connections: it creates a plain TCP socket, optionally sets read and connect
 * timeouts, and, when secure is requested, layers TLS over the connected socket using the
 * configured SSLSocketFactory. The result is wrapped in a Connection, and closeConnection later
 * closes that Connection's socket and logs any failure instead of throwing it. Error texts are
 * built at run time from arrays of longs by decode. The static sentinel is read throughout, and at
 * its default of 0 every loop runs once and every sentinel + 1 == 0 check is false.
 */
package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLSocketFactory;

import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Deprecated
public final class SslConnector implements Connector {
    /**
     * This factory is used only when connect is called with secure set to true.
     */
    private final SSLSocketFactory socketFactory;
    private static final Logger log = LogManager.getLogger(SslConnector.class);
    /**
     * This is static and shared by all instances. The loops and the early-return checks below all
     * read it.
     */
    public static int sentinel;

    public SslConnector(@NonNull SSLSocketFactory socketFactory) {
        // This explicit check builds its message from decodeNullMessage, so a null factory fails
        // here, before any field is set.
        if (socketFactory == null) {
            throw new NullPointerException(SslConnector.decodeNullMessage());
        }
        this.socketFactory = socketFactory;
        int check;
        // repeats for as long as sentinel is -1
        do {
            try {
                check = sentinel + 1;
            }
            catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                throw new IllegalStateException();
            }
        } while (check == 0);
    }

    public SslConnector() {
        // getDefault returns a SocketFactory, so the cast is needed; it gives the platform's
        // default TLS configuration.
        this((SSLSocketFactory)SSLSocketFactory.getDefault());
    }

    @Override
    public Connection connect(InetSocketAddress inetSocketAddress, boolean secure, int soTimeout, int connectTimeout) throws IOException {
        // Building a new InetSocketAddress from the host name and port attempts a fresh DNS
        // lookup. If that lookup fails, the address stays unresolved and Socket.connect throws
        // UnknownHostException.
        if (inetSocketAddress.isUnresolved()) {
            inetSocketAddress = new InetSocketAddress(inetSocketAddress.getHostName(), inetSocketAddress.getPort());
        }
        Socket socket = new Socket();
        // A value of -1 keeps the socket's default read timeout. Any other value, including 0
        // (which means wait forever), is applied before connecting.
        if (soTimeout != -1) {
            socket.setSoTimeout(soTimeout);
        }
        int check;
        // A value of -1 connects with no explicit timeout, so the call blocks until the connection
        // succeeds or the platform gives up.
        if (connectTimeout != -1) {
            socket.connect(inetSocketAddress, connectTimeout);
            try {
                check = sentinel + 1;
            }
            catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return null;
            }
            if (check == 0) {
                return null;
            }
        } else {
            socket.connect(inetSocketAddress);
        }
        try {
            if (secure) {
                // Wraps the already connected socket, using the host name for the TLS handshake;
                // autoClose true, so closing the TLS socket closes the underlying one too.
                socket = this.socketFactory.createSocket(socket, inetSocketAddress.getHostName(), inetSocketAddress.getPort(), true);
            }
        }
        catch (IOException iOException) {
            // If TLS wrapping fails, the plain socket is closed so it is not left open. If that
            // close also fails, its exception is attached as suppressed to the original exception,
            // which is then rethrown.
            try {
                socket.close();
            }
            catch (IOException closeException) {
                iOException.addSuppressed(closeException);
                throw iOException;
            }
            try {
                check = sentinel + 1;
            }
            catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return null;
            }
            if (check == 0) {
                return null;
            }
            throw iOException;
        }
        try {
            check = sentinel + 1;
        }
        catch (VirtualMachineError virtualMachineError) {
            virtualMachineError.printStackTrace();
            return null;
        }
        if (check == 0) {
            return null;
        }
        // The Connection holds either the plain socket or the TLS socket, depending on secure.
        return new Connection(socket);
    }

    @Override
    public void close() {
    }

    /**
     * Builds the message for a null factory. The five longs decode to 40 bytes, of which only the
     * first 38 are kept.
     */
    private static String decodeNullMessage() {
        long[] data = new long[5];
        data[0] = -7393861536859467415L;
        data[1] = -2562062112292453530L;
        data[2] = -3714091891464335253L;
        data[3] = -3442232251091100573L;
        data[4] = -5108590403102437252L;
        int current;
        // repeats for as long as sentinel is non-zero
        do {
            try {
                current = sentinel;
            }
            catch (InternalError internalError) {
                internalError.printStackTrace();
                return null;
            }
        } while (current != 0);
        byte[] bytes = Arrays.copyOf(SslConnector.decode(data, -5108550425725751281L), 38);
        return new String(bytes, 0, 38);
    }

    /**
     * Each long is XORed with the key and split into 8 bytes, lowest byte first, so the output
     * length is data.length * 8. For example, 0x4241 XOR 0x0003 gives 0x4242, which produces bytes
     * 0x42, 0x42 and then six zeros.
     */
    private static byte[] decode(long[] data, long key) {
        byte[] bytes = new byte[data.length * 8];
        for (int index = 0; index < data.length; ++index) {
            for (int shift = 0; shift < 8; ++shift) {
                // Masking with 0xFF after the shift discards the sign bits that an arithmetic
                // shift copies in from negative longs.
                bytes[index * 8 + shift] = (byte)((data[index] ^ key) >> shift * 8 & 0xFFL);
                int check;
                try {
                    check = sentinel + 1;
                }
                catch (VirtualMachineError virtualMachineError) {
                    virtualMachineError.printStackTrace();
                    return null;
                }
                if (check == 0) {
                    return null;
                }
            }
        }
        return bytes;
    }

    /**
     * Builds the log message for a failed close. Three longs decode to 24 bytes, trimmed to 22.
     * data[2] is filled in before decode runs, so all three values are in place.
     */
    private static String closeFailureMessage() {
        long[] data = new long[3];
        data[0] = 1937852775818334281L;
        data[1] = 5666009776021197152L;
        int current;
        // repeats for as long as sentinel is non-zero
        do {
            try {
                current = sentinel;
            }
            catch (InternalError internalError) {
                internalError.printStackTrace();
                return null;
            }
        } while (current != 0);
        data[2] = 7981701068019080828L;
        byte[] bytes = Arrays.copyOf(SslConnector.decode(data, 7981722900799516943L), 22);
        return new String(bytes, 0, 22);
    }

    @Override
    public void closeConnection(Connection connection) {
        int current;
        try {
            // For a TLS socket created with autoClose true, this also closes the underlying TCP
            // socket.
            connection.getSocket().close();
        }
        catch (IOException iOException) {
            // logs again for as long as sentinel is non-zero
            do {
                // The failure is logged at error level and not rethrown, so callers never see a
                // failed close.
                log.error(SslConnector.closeFailureMessage(), iOException);
                try {
                    current = sentinel;
                }
                catch (InternalError internalError) {
                    internalError.printStackTrace();
                    return;
                }
            } while (current != 0);
            return;
        }
        // repeats for as long as sentinel is non-zero
        do {
            try {
                current = sentinel;
            }
            catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return;
            }
        } while (current != 0);
    }
}
