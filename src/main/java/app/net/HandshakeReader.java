package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the HTTP request of a WebSocket upgrade: the request line, then header lines up to the
 * blank line. Nothing past the blank line is read, so the stream goes on with the first frame.
 */
public class HandshakeReader {
    /** The request line's first word (the request method). */
    public String protocol;
    /** The request line's version word; empty if the line has fewer than three words. */
    public String method;
    /** Words of the request line after the version word. */
    public String[] extensions;
    /** Header lines that hold no colon, kept as read. */
    public final List<String> extraHeaders = new ArrayList<>();
    /** Header fields; a repeated name gets its values joined with commas. */
    public final Headers headers = new Headers();

    public void read(InputStream input) throws IOException {
        // Splits on single spaces, so repeated spaces give empty words; an empty line gives one
        // empty word.
        String[] words = LineReader.readLine(input).split(" ");
        protocol = words[0];
        // E.g. "GET /chat HTTP/1.1" gives protocol "GET" and method "HTTP/1.1".
        method = words.length > 2 ? words[2] : "";
        // Clamping the start keeps the range valid for short lines, which get an empty array.
        extensions = Arrays.copyOfRange(words, Math.min(3, words.length), words.length);
        // Stops at the blank line; an end of stream before it throws EOFException.
        for (String line = LineReader.readLine(input); !line.isEmpty(); line = LineReader.readLine(input)) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                extraHeaders.add(line);
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            String previous = headers.get(name);
            // Repeated fields join: "Accept: a" then "Accept: b" give "a, b".
            headers.put(name, previous == null ? value : previous + ", " + value);
        }
    }
}
