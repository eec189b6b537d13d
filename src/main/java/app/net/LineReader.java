package app.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads single lines from a byte stream without reading past their line break.
 */
public final class LineReader {
    private LineReader() {
    }

    /**
     * Reads one line; the end of the stream before any byte is an {@link EOFException}.
     */
    public static String readLine(final InputStream in) throws IOException {
        return readLine(in, true, new ByteArrayOutputStream());
    }

    /**
     * Reads one line into the given buffer, which is cleared first so that it can be reused, and
     * returns it without its line break ("\n" or "\r\n"). A last line without a line break is
     * returned as it is. At the end of the stream, before any byte of a line, throws an
     * {@link EOFException} if eofIsError is set and returns null otherwise.
     */
    public static String readLine(final InputStream in, final boolean eofIsError, final ByteArrayOutputStream buffer) throws IOException {
        buffer.reset();
        int b;
        // Reads one byte at a time so nothing past the '\n' is consumed.
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                // A last line without a line break is returned as read.
                if (buffer.size() > 0) {
                    break;
                }
                if (eofIsError) {
                    throw new EOFException();
                }
                return null;
            }
            buffer.write(b);
        }
        // ByteArrayOutputStream.toString decodes with the platform's default charset.
        String line = buffer.toString();
        // Only a '\r' just before '\n' is dropped: "a\r\n" gives "a", while a trailing "\r" at the
        // end of the stream stays.
        if (b == '\n' && line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        return line;
    }
}
