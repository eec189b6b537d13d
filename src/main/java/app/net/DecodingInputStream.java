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
        int k = in.read(b, off, len);
        // End of input passes through unchanged and takes no key byte, so data and key stay
        // aligned.
        if (k == -1) {
            return k;
        }
        // XOR every byte read with the next byte of the key stream
        for (int j = off; j < off + k; j++) {
            b[j] = (byte) (b[j] ^ keyStream.read());
        }
        return k;
    }

    @Override
    public int read() throws IOException {
        int j = in.read();
        if (j == -1) {
            return j;
        }
        // Each single-byte read takes exactly one key byte, as the array read takes one per byte
        // returned.
        return j ^ keyStream.read();
    }

    public DecodingInputStream(InputStream stream, InputStream keystream) {
        super(stream);
        keyStream = keystream;
    }
}
