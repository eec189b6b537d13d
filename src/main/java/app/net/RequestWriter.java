package app.net;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes an HTTP reply head: the status line (version word, status, reason), the headers and the
 * blank line.
 */
public class RequestWriter {
    /** The version word that opens the status line. */
    public String method;
    public int status;
    public final Headers headers = new Headers();

    public void write(OutputStream output) throws IOException {
        StringBuilder text = new StringBuilder();
        text.append(method).append(' ').append(status).append(' ');
        // Only 101 gets a reason phrase; any other status line ends with its space before CRLF.
        text.append(status == 101 ? "Switching Protocols" : "").append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        // The blank line ends the head.
        text.append("\r\n");
        // ISO-8859-1 writes one byte per character.
        output.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        // Flushed so the peer gets the whole head before anything else is awaited.
        output.flush();
    }
}
