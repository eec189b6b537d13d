/*
 * Captures a child process's standard output and error streams on two threads that the constructor
 * starts, one per stream. Each thread reads lines through LineReader and appends them to its own
 * copy-on-write list, logging each line as it goes. Callers can search both lists with
 * containsText while reading is still going on. Call waitForThreads first when the lists must be
 * complete. The messages and names used for null checks, logging and threads are built at run time
 * from packed long arrays.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ProcessOutputCapture {

    private static final Logger LOG = LogManager.getLogger(ProcessOutputCapture.class);

    /**
     * Each thread ends on its own once its stream reaches end of stream or fails. Nothing here
     * stops a thread early.
     */
    private final Thread outputThread;
    private final Thread errorThread;

    /**
     * Copy-on-write lets a reader thread append while containsText iterates. Iteration works on a
     * snapshot, so it cannot throw ConcurrentModificationException.
     */
    @Getter
    private final List<String> outputLines = new CopyOnWriteArrayList<>();

    @Getter
    private final List<String> errorLines = new CopyOnWriteArrayList<>();

    private void readStream(
            @NonNull InputStream inputStream,
            @NonNull String streamName,
            @NonNull List<@NonNull String> lines
    ) {
        if (inputStream == null) {
            throw new NullPointerException(streamNullMessage());
        }
        if (streamName == null) {
            throw new NullPointerException(streamNameNullMessage());
        }
        if (lines == null) {
            throw new NullPointerException(readStreamLinesNullMessage());
        }
        // One buffer is created per stream and handed to every readLine call on that stream, so it
        // is reused across lines.
        final var buffer = new ByteArrayOutputStream();
        // Reads until the end of the stream or the first read failure, which is logged.
        while (true) {
            try {
                final var line = LineReader.readLine(inputStream, true, buffer);
                // The line is stored before it is logged, so a search can already match it by the
                // time the log entry appears.
                lines.add(line);
                LOG.info(line);
            } catch (final EOFException ignored) {
                // End of stream is the normal exit from the loop; lines read before it are already
                // stored.
                break;
            } catch (final IOException e) {
                // Any other IOException is logged and ends the loop too, so a stream that keeps
                // failing cannot keep this thread running.
                LOG.error(readErrorFormat(), streamName, e);
                break;
            }
        }
    }

    /**
     * Matches by substring, not whole line. For example, with a stored line "listening on port
     * 8080", the text "port 80" returns true. Output lines are checked first, and the error lines
     * are skipped once a match is found.
     */
    public boolean containsText(final @NonNull String text) {
        if (text == null) {
            throw new NullPointerException(textNullMessage());
        }
        return containsMatch(text, outputLines) || containsMatch(text, errorLines);
    }

    /**
     * Returns on the first line containing text. An empty list gives false.
     */
    private static boolean containsMatch(@NonNull String text, @NonNull List<@NonNull String> lines) {
        if (text == null) {
            throw new NullPointerException(textNullMessage());
        }
        if (lines == null) {
            throw new NullPointerException(containsLinesNullMessage());
        }
        for (final var line : lines) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks until both streams have ended, output first. If the first join is interrupted, the
     * exception propagates and the error thread is not joined.
     */
    public void waitForThreads() throws InterruptedException {
        outputThread.join();
        errorThread.join();
    }

    /**
     * Field initializers run before this body, so both lists exist before either thread starts
     * appending to them.
     */
    public ProcessOutputCapture(@NonNull Process process) {
        if (process == null) {
            throw new NullPointerException(processNullMessage());
        }
        // Both streams are fetched on the constructing thread, before any reader thread starts.
        final var inputStream = process.getInputStream();
        final var errorStream = process.getErrorStream();
        // The stream label is only used in the error log when a read fails. The second name
        // becomes the thread's name.
        outputThread = new Thread(() -> readStream(inputStream, outputStreamLabel(), outputLines), outputThreadName());
        this.outputThread.start();
        errorThread = new Thread(() -> readStream(errorStream, errorStreamLabel(), errorLines), errorThreadName());
        this.errorThread.start();
    }

    // Unpacks each long, XORed with the key, into eight little-endian bytes.
    private static byte[] decode(long[] packed, long key) {
        // The output holds eight bytes per long. For example, if a long XORed with the key equals
        // 0x0102, its bytes come out as 0x02, 0x01 and then six zeros. The shift binds tighter
        // than the mask, so each byte is taken after shifting by j*8 bits.
        final byte[] bytes = new byte[packed.length * 8];
        for (int i = 0; i < packed.length; i++) {
            for (int j = 0; j < 8; j++) {
                bytes[i * 8 + j] = (byte) ((packed[i] ^ key) >> j * 8 & 0xFFL);
            }
        }
        return bytes;
    }

    private static String readStreamLinesNullMessage() {
        // Five longs decode to 40 bytes, which are cut to the first 35. The String uses the
        // platform default charset.
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                2561983706598726219L,
                7917033331637018178L,
                2563388001895436608L,
                7917016786164304461L,
                287834255683801946L
        }, 287834255685631791L), 35);
        return new String(bytes, 0, 35);
    }

    private static String processNullMessage() {
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                1929779407601909101L,
                6908509878088023156L,
                5754098591030898553L,
                6022706013171786609L,
                4230264526416179054L
        }, 4230154663109250845L), 38);
        return new String(bytes, 0, 38);
    }

    private static String outputStreamLabel() {
        // A single long gives eight bytes, of which only the first three form the label.
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                -6016372665043852719L
        }, -6016372665042561218L), 3);
        return new String(bytes, 0, 3);
    }

    private static String readErrorFormat() {
        // Used as a Log4j format string, with the stream name and the exception passed as its
        // arguments.
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                6770365604762400723L,
                6554192805587711738L,
                3014403214170698465L
        }, 3014403215590151829L), 20);
        return new String(bytes, 0, 20);
    }

    private static String errorThreadName() {
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                4421963169317453951L,
                5727886114975847785L
        }, 5727886448294851596L), 13);
        return new String(bytes, 0, 13);
    }

    private static String textNullMessage() {
        // Unlike the other helpers, this one keeps all 40 decoded bytes with no truncation.
        final byte[] bytes = decode(new long[]{
                -2845733247145327146L,
                -4284625408170061630L,
                -7239833637608991282L,
                -4423101200788077109L,
                -2700774760241735291L
        }, -5266785199206682459L);
        return new String(bytes);
    }

    private static String outputThreadName() {
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                5100804060641139494L,
                3812796553251425840L
        }, 3812796477462736725L), 13);
        return new String(bytes, 0, 13);
    }

    private static String streamNullMessage() {
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                -1714642815842605888L,
                -4955903051902244983L,
                -634716813252844089L,
                -4959003988192941943L,
                -7251502362083541049L
        }, -7251502360399787351L), 36);
        return new String(bytes, 0, 36);
    }

    private static String errorStreamLabel() {
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                -3690551898593073618L
        }, -3690551898592177077L), 3);
        return new String(bytes, 0, 3);
    }

    private static String containsLinesNullMessage() {
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                -2199410721005008600L,
                -5586897297326699164L,
                -108285920686403798L,
                -5593375314927123868L,
                -7920917049079130838L
        }, -7920917048343797692L), 36);
        return new String(bytes, 0, 36);
    }

    private static String streamNameNullMessage() {
        // Six longs give 48 bytes, cut to 41.
        final byte[] bytes = Arrays.copyOf(decode(new long[]{
                2630550058290477062L,
                2639912322287233304L,
                3143675363144394503L,
                3507699765767725656L,
                3006878524143447041L,
                5030514420128353305L
        }, 5030514420128353397L), 41);
        return new String(bytes, 0, 41);
    }
}
