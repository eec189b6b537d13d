/*
 * Input filter that XORs each byte from the wrapped stream with the next byte of a second key
 * stream, in both read methods, so the two streams advance together one byte at a time.
 */
package app.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class DecodingInputStream extends FilterInputStream {

    private final InputStream keyStream;
    public static int opaqueCounter = 0;

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // count may be less than len, so only that many bytes are XORed and the rest of b stays as
        // it was.
        int count = in.read(b, off, len);
        if (count == -1) {
            return count;
        }
        // XOR every byte read with the next byte of the key stream
        for (int j = off; j < off + count; j++) {
            b[j] = (byte) (b[j] ^ keyStream.read());
        }
        return count;
    }

    @Override
    public int read() throws IOException {
        int value = in.read();
        // At end of input the method returns before touching the key stream, so no key byte is
        // used up.
        if (value == -1) {
            return value;
        }
        return value ^ keyStream.read();
    }

    public DecodingInputStream(InputStream stream, InputStream keystream) {
        super(stream);
        keyStream = keystream;
    }
}
