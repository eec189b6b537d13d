/*
 * Hands byte buffers to a sink on one background thread, so writeAsync returns without waiting for
 * delivery. The constructor builds a single-thread executor and a closed flag, rejects a null
 * sink, and returns only once the shared static counter reads zero. close sets the flag and then
 * shuts the executor down.
 */
package app.net;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.NonNull;

@Deprecated
public class AsyncByteWriter {
    /**
     * Shared by all instances; the constructor and decodeText spin while it is nonzero, and a
     * value of -1 makes longsToBytes return null.
     */
    public static int counter = 0;
    private final int level;
    private final ExecutorService executor;
    private final BufferConsumer sink;
    private final AtomicBoolean closed;

    /**
     * Emits 8 bytes per long, least significant first, after XOR with a; for example, k ^ a =
     * 0x0102 gives 0x02, 0x01, then six zeros.
     */
    private static byte[] longsToBytes(long[] l, long a) {
        byte[] ret = new byte[8 * l.length];
        for (int i = 0; i < l.length; i++) {
            for (int j = 0; j < 8; j++) {
                long k = l[i];
                // The 0xFF mask keeps only the selected byte, so the sign bits brought in by the
                // arithmetic shift drop out.
                ret[i * 8 + j] = (byte) ((int) ((k ^ a) >> (j * 8) & 0xFF));
                try {
                    if (counter + 1 == 0) {
                        return null;
                    }
                } catch (VirtualMachineError ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            try {
                if (counter + 1 == 0) {
                    return null;
                }
            } catch (VirtualMachineError ex) {
                ex.printStackTrace();
                return null;
            }
        }

        return ret;
    }

    /**
     * Waits for counter to reach zero, then builds the message from the first 39 of the 40 decoded
     * bytes with the platform default charset.
     */
    private static String decodeText() {
        long[] encryptedMsg = {-1665416508390152439L, -1661194337502204086L, -1320311638471384561L, -6632583433177175521L, -8940685856212421373L};
        // Loops until counter is zero
        while (true) {
            boolean ready;
            try {
                ready = counter + 1 != 0 && counter == 0;
            } catch (VirtualMachineError ex) {
                ex.printStackTrace();
                return null;
            }
            if (ready) {
                byte[] chars = longsToBytes(encryptedMsg, -8971133211594127766L);
                return new String(Arrays.copyOf(chars, 39), 0, 39);
            }
        }
    }

    public void writeAsync(byte[] input) {
        // Input is not copied here, and closed is not checked; once close has run, the shut-down
        // executor rejects new tasks with RejectedExecutionException.
        executor.submit(() -> sink.accept(input));
    }

    public boolean isClosed() {
        return closed.get();
    }

    public void close() {
        // The flag is set before shutdown, so isClosed already reads true while queued buffers
        // drain.
        closed.set(true);
        // Buffers already handed over are still delivered; the worker thread then ends.
        executor.shutdown();
    }

    public AsyncByteWriter(int level, @NonNull BufferConsumer sink) {
        this.executor = Executors.newSingleThreadExecutor();
        this.closed = new AtomicBoolean();

        if (sink == null) {
            // Building this message can block while counter is nonzero.
            throw new NullPointerException(decodeText());
        }

        this.level = level;
        this.sink = sink;

        // Loops until counter is zero
        while (true) {
            try {
                // Until counter is zero, the constructor keeps spinning on the caller's thread.
                if (counter + 1 != 0 && counter == 0) {
                    return;
                }
            } catch (VirtualMachineError ex) {
                ex.printStackTrace();
                throw new IllegalStateException();
            }
        }
    }
}
