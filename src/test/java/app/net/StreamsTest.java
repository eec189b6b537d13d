/*
 * Unit tests for the stream helpers: LimitedInputStream, DecodingInputStream, HexInputStream
 * reading chunked bodies, StreamCharReader, AsyncByteWriter and ProcessOutputCapture. Most inputs
 * are in-memory ISO-8859-1 bytes, where each char is exactly one byte. The tests mix single-byte
 * reads, array reads and skips on the same stream to check that they share one position and one
 * limit. The capture test runs a real sh process and also a Process stub whose streams fail on
 * every read.
 */
package app.net;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class StreamsTest {

    /**
     * ISO-8859-1 maps each char 0–255 to a single byte of the same value, so test strings and byte
     * counts match.
     */
    private static InputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(ISO_8859_1));
    }

    /**
     * Uses only read(), so the single-byte path is tested apart from the array path.
     */
    private static String readAllSingly(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b; (b = in.read()) != -1; ) {
            sb.append((char) b);
        }
        return sb.toString();
    }

    // LimitedInputStream

    @Test
    void limitedStreamStopsAtTheLimit() throws IOException {
        // The limit is 5 over 8 source bytes. read() takes 'a', so the array read that asks for 10
        // gets only the 4 that remain under the limit: "bcde".
        LimitedInputStream in = new LimitedInputStream(bytes("abcdefgh"), 5);
        assertEquals('a', in.read());
        byte[] buf = new byte[10];
        assertEquals(4, in.read(buf, 0, 10));
        assertEquals("bcde", new String(buf, 0, 4, ISO_8859_1));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(buf, 0, 10));
        // At the limit, skip returns 0 and available returns 0, although the source still holds
        // "fgh".
        assertEquals(0, in.skip(3));
        assertEquals(0, in.available());
    }

    @Test
    void limitedStreamSkipAndAvailableCountTowardsTheLimit() throws IOException {
        // With a limit of 6, available reports 6 rather than the source's 8. Skipping 4 leaves 2,
        // and a skip of 10 is cut to those 2.
        LimitedInputStream in = new LimitedInputStream(bytes("abcdefgh"), 6);
        assertEquals(6, in.available());
        assertEquals(4, in.skip(4));
        assertEquals(2, in.available());
        assertEquals(2, in.skip(10));
        assertEquals(-1, in.read());
    }

    @Test
    void limitedStreamEndingEarlyIsAnError() throws IOException {
        // The limit promises 3 bytes but the source has 2. Reaching the source's end before the
        // limit must throw IOException, not return -1.
        assertThrows(IOException.class, () -> readAllSingly(new LimitedInputStream(bytes("ab"), 3)));
        LimitedInputStream in = new LimitedInputStream(bytes("ab"), 3);
        byte[] buf = new byte[8];
        // The array read first returns the 2 bytes it has. Only the next read, which meets the
        // early end, throws.
        assertEquals(2, in.read(buf, 0, 8));
        assertThrows(IOException.class, () -> in.read(buf, 0, 8));
        assertThrows(IllegalArgumentException.class, () -> new LimitedInputStream(bytes(""), -1));
        assertThrows(NullPointerException.class, () -> new LimitedInputStream(null, 1));
    }

    // DecodingInputStream

    @Test
    void decodingStreamXorsWithTheKeyStreamInStep() throws IOException {
        // Encodes each plain byte by XOR with the key byte at the same index. Decoding must XOR
        // again with the key stream to recover "secret".
        byte[] key = {1, 2, 3, 4, 5, 6};
        byte[] plain = "secret".getBytes(ISO_8859_1);
        byte[] coded = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) {
            coded[i] = (byte) (plain[i] ^ key[i]);
        }
        DecodingInputStream in = new DecodingInputStream(new ByteArrayInputStream(coded), new ByteArrayInputStream(key));
        byte[] out = new byte[10];
        // Bytes 0, 1–3, 4 and 5 are taken by alternating read() and array reads at different
        // offsets. This checks that every decoded byte uses the key byte at the same position,
        // whichever method read it.
        out[0] = (byte) in.read();
        assertEquals(3, in.read(out, 1, 3));
        out[4] = (byte) in.read();
        // Asks for 5 bytes, but only 't' remains.
        assertEquals(1, in.read(out, 5, 5));
        assertArrayEquals(plain, Arrays.copyOf(out, plain.length));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(out, 0, 6));
    }

    // HexInputStream with LineReader

    private static final String CHUNKED = "5\r\nhello\r\n1a\r\nabcdefghijklmnopqrstuvwxyz\r\n0\r\n\r\n";

    /**
     * CHUNKED holds a chunk of 0x5 bytes, then one of 0x1a = 26 bytes, then the zero-size end
     * chunk. The decoded body is 5 + 26 = 31 bytes.
     */
    @Test
    void chunkedBodyReadsWholeBySingleAndArrayReads() throws IOException {
        String body = "helloabcdefghijklmnopqrstuvwxyz";
        assertEquals(body, readAllSingly(new HexInputStream(bytes(CHUNKED))));

        HexInputStream in = new HexInputStream(bytes(CHUNKED));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 7-byte buffer does not line up with the chunk sizes 5 and 26. The loop accepts short
        // reads and stops only at -1.
        byte[] buf = new byte[7];
        for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
            out.write(buf, 0, n);
        }
        assertEquals(body, out.toString(ISO_8859_1));
        // After the zero-size chunk, further reads keep returning -1.
        assertEquals(-1, in.read());

        HexInputStream skipping = new HexInputStream(bytes(CHUNKED));
        // Skipping 7 crosses a chunk boundary: all 5 bytes of "hello" plus 2 from the second
        // chunk. Reading then resumes at 'c'.
        assertEquals(7, skipping.skip(7));
        assertEquals(body.substring(7), readAllSingly(skipping));
        assertEquals(0, skipping.skip(3));
    }

    @Test
    void chunkedBodyErrors() throws IOException {
        // "zz" is not a hex size, so the first read must fail.
        assertThrows(IOException.class, () -> new HexInputStream(bytes("zz\r\nabc")).read());
        // The chunk header promises 5 bytes but only "hel" follows.
        assertThrows(IOException.class, () -> readAllSingly(new HexInputStream(bytes("5\r\nhel"))));
        HexInputStream cut = new HexInputStream(bytes("5\r\nhel"));
        byte[] buf = new byte[8];
        // Like LimitedInputStream, the 3 bytes that did arrive are returned first, and the
        // following read throws.
        assertEquals(3, cut.read(buf, 0, 8));
        assertThrows(IOException.class, () -> cut.read(buf, 0, 8));
        assertThrows(NullPointerException.class, () -> new HexInputStream(null));
    }

    // StreamCharReader

    @Test
    void charReaderGivesEachByteAsTheCharOfTheSameValue() throws IOException {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        StreamCharReader reader = new StreamCharReader(new ByteArrayInputStream(all));
        char[] chars = new char[300];
        assertEquals(0, reader.read());
        // The remaining 255 bytes arrive in one call at offset 1, so chars[i] == i. Bytes 128–255
        // must come out as chars 128–255, not as negative sign-extended values.
        assertEquals(255, reader.read(chars, 1, 299));
        for (int i = 1; i < 256; i++) {
            assertEquals(i, chars[i]);
        }
        assertEquals(-1, reader.read(chars, 0, 10));
        assertEquals(-1, reader.read());
        // A zero-length read returns 0, not -1, even though data is waiting.
        assertEquals(0, new StreamCharReader(bytes("ab")).read(chars, 0, 0));
    }

    // AsyncByteWriter

    @Test
    void asyncWriterHandsArraysInOrderOnOneThread() throws InterruptedException {
        // Only the worker thread fills these plain collections. The latch's countDown
        // happens-before the return of await, so the test thread sees every entry.
        List<byte[]> received = new ArrayList<>();
        Set<Thread> threads = new HashSet<>();
        CountDownLatch done = new CountDownLatch(3);
        AsyncByteWriter writer = new AsyncByteWriter(1, data -> {
            received.add(data);
            threads.add(Thread.currentThread());
            done.countDown();
        });
        byte[][] sent = {{1}, {2, 2}, {3, 3, 3}};
        for (byte[] data : sent) {
            writer.writeAsync(data);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // List.equals compares arrays by identity, so this passes only if the same array objects
        // were handed over, in the order they were sent.
        assertEquals(List.of(sent), received);
        // A single thread ran all three callbacks, and the next assertion shows it was not the
        // caller's thread.
        assertEquals(1, threads.size());
        assertFalse(threads.contains(Thread.currentThread()));
        assertFalse(writer.isClosed());
        writer.close();
        assertTrue(writer.isClosed());
        Thread worker = threads.iterator().next();
        // join waits at most 5 s for the worker to end after close.
        worker.join(5000);
        assertFalse(worker.isAlive(), "close ends the worker thread");
        // After close, new writes must be refused with RejectedExecutionException.
        assertThrows(RejectedExecutionException.class, () -> writer.writeAsync(new byte[] {4}));
        assertThrows(NullPointerException.class, () -> new AsyncByteWriter(1, null));
    }

    // ProcessOutputCapture

    @Test
    void processOutputIsCapturedPerStream() throws Exception {
        // The shell alternates stdout and stderr lines, and the printf line ends in CRLF. The
        // expected "out-two" therefore shows that the trailing CR is dropped.
        Process process = new ProcessBuilder("sh", "-c",
                "echo out-one; echo err-one >&2; printf 'out-two\\r\\n'; echo err-two >&2").start();
        ProcessOutputCapture capture = new ProcessOutputCapture(process);
        // Waits until both reader threads are done, so the line lists are complete before they are
        // read.
        capture.waitForThreads();
        assertEquals(List.of("out-one", "out-two"), capture.getOutputLines());
        assertEquals(List.of("err-one", "err-two"), capture.getErrorLines());
        // containsText matches a substring inside a line of either stream: "t-tw" is inside
        // out-two, and err-one comes from stderr.
        assertTrue(capture.containsText("t-tw"));
        assertTrue(capture.containsText("err-one"));
        assertFalse(capture.containsText("missing"));
        assertEquals(0, process.waitFor());

        // Every read fails. The same instance serves as both stdout and stderr of the stub
        // process.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("stream closed");
            }
        };
        // A minimal Process whose only meaningful parts are its two failing streams.
        Process broken = new Process() {
            @Override
            public OutputStream getOutputStream() {
                return OutputStream.nullOutputStream();
            }

            @Override
            public InputStream getInputStream() {
                return failing;
            }

            @Override
            public InputStream getErrorStream() {
                return failing;
            }

            @Override
            public int waitFor() {
                return 0;
            }

            @Override
            public int exitValue() {
                return 0;
            }

            @Override
            public void destroy() {
            }
        };
        ProcessOutputCapture stopped = new ProcessOutputCapture(broken);
        // assertTimeoutPreemptively runs waitForThreads on another thread and aborts after 5 s. A
        // reader that kept retrying the failing stream would fail the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(5), stopped::waitForThreads, "a failing stream ends its reader");
        assertTrue(stopped.getOutputLines().isEmpty());
    }
}
