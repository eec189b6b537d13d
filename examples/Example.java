/*
 * Fills a placeholder template from a map and matches the text back against it, then reads a
 * hand-built chunked body whole through HexInputStream.
 */
import app.net.HexInputStream;
import app.net.Template;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A short tour of the library: a placeholder template, and a chunked body read whole. */
@SuppressWarnings("deprecation")
public class Example {
    public static void main(String[] args) throws IOException {
        // The lambda gives each placeholder's pattern: "age" gets digits, every other name word
        // characters.
        Template greeting = new Template("Hello {name}, you are {age}!", name -> name.equals("age") ? "\\d+" : "\\w+");
        String text = greeting.fill(Map.of("name", "Ada", "age", "36")::get);
        System.out.println(text);
        System.out.println(greeting.matchOne(text));

        // Chunk sizes are hex lines, 5 then 7 bytes, and the 0 chunk ends the body.
        byte[] chunked = "5\r\nHello\r\n7\r\n, world\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        try (HexInputStream body = new HexInputStream(new ByteArrayInputStream(chunked))) {
            System.out.println(new String(body.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }
}
