/*
 * Reads at most limit bytes from a wrapped stream and counts the bytes consumed in position, so
 * that reads, skips and available() stop at the boundary and then report end of stream. If the
 * wrapped stream ends before the limit is reached, reads throw instead of returning -1, so a short
 * source is treated as an error rather than as a normal end. getUpper reports the limit and
 * getLower the bytes still allowed. Marking is not supported, so position only grows.
 */
package app.net;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import lombok.NonNull;

@Deprecated
public final class LimitedInputStream extends FilterInputStream implements LongPair {
    private final long limit;
    private long position;

    // Unpacks each word, XOR-ed with the key, into eight little-endian bytes.
    private static byte[] decodeBytes(long[] words, long x) {
        byte[] data = new byte[words.length * 8];
        for (int i = 0; i < words.length; i++) {
            for (int j = 0; j < 8; j++) {
                data[i * 8 + j] = (byte) ((words[i] ^ x) >> (j * 8) & 0xFF);
            }
        }
        return data;
    }

    @Override
    public int available() throws IOException {
        long remaining = limit - position;
        // The remaining count can exceed an int, and the wrapped stream may have fewer bytes
        // ready, so it is capped at what the wrapped stream reports before narrowing.
        remaining = Math.min(remaining, in.available());
        return (int) remaining;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long getLower() {
        return limit - position;
    }

    @Override
    public long getUpper() {
        return limit;
    }

    @Override
    public int read() throws IOException {
        if (position >= limit) {
            return -1;
        }

        int data = in.read();
        // Reaching the wrapped stream's end before the limit is treated as an error, and position
        // is left unchanged.
        if (data == -1) throw new EOFException(buildEofMessage());
        position++;
        return data;
    }

    public LimitedInputStream(@NonNull final InputStream in, final long limit) {
        super(in);
        if (in == null) throw new NullPointerException(LimitedInputStream.buildNullMessage());
        // A limit of 0 is allowed and gives a stream that reports end at its first read, since
        // position starts at 0.
        if (limit < 0) throw new IllegalArgumentException();
        this.limit = limit;
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        if (len < 0) throw new ArrayIndexOutOfBoundsException();
        long avail = limit - position;
        if (avail < 1) return -1;
        // The request is clipped to the bytes left: with limit 10, position 7 and len 8, only 3
        // bytes are asked for. The int cast cannot overflow because the minimum never exceeds len.
        len = in.read(bytes, off, (int) Math.min(len, avail));

        if (len == -1) throw new IOException(buildEofMessage());
        position += len;
        return len;
    }

    @Override
    public long skip(long n) throws IOException {
        long remaining = limit - position;

        if (remaining < 1) return 0;

        n = in.skip(Math.min(n, remaining));
        // Position advances by the count the wrapped stream actually skipped, which may be less
        // than the count asked for.
        position += n;
        return n;
    }

    private static String buildNullMessage() {
        long[] data = new long[5];
        data[0] = -5692810990165834824L;
        data[1] = -4612428446591826269L;
        data[2] = -6561724247647140868L;
        data[3] = -4762736084307112539L;
        data[4] = -3345555620016575043L;
        return new String(Arrays.copyOf(decodeBytes(data, -3345555620016575023L), 33));
    }

    private static String buildEofMessage() {
        long[] data = new long[6];
        data[0] = 5024426921199814264L;
        data[1] = 5673424663386608413L;
        data[2] = 4899636830947986003L;
        data[3] = 701238469029415496L;
        data[4] = 5741342668974464532L;
        data[5] = 2440720067413301848L;
        return new String(Arrays.copyOf(decodeBytes(data, 2440719866172685885L), 45));
    }
}
