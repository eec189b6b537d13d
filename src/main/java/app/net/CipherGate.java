/*
 * Wraps a Handler3 together with an Options value and exposes them through the Gate interface,
 * where the same handler object is returned both as the handler and as the gate's Buffer. Both
 * constructors reject null arguments with a NullPointerException whose message is built at throw
 * time by XOR-unpacking a fixed table of longs. The one-argument form supplies Options.DEFAULT.
 * Both fields are final and set once, so a gate never switches handler or options after
 * construction.
 */
package app.net;

import java.util.Arrays;

import lombok.NonNull;

@Deprecated
public final class CipherGate implements Gate {
    private final Options settings;
    private final Handler3 handler;

    public Handler3 getHandler() {
        return handler;
    }

    /**
     * Creates a gate over the given handler with the default options.
     *
     * @param buffer the handler
     * @throws NullPointerException if {@code buffer} is null
     */
    public CipherGate(@NonNull final Handler3 buffer) {
        this(buffer, Options.DEFAULT);
        if (buffer == null) throw new NullPointerException(buildArgMessage());
    }

    @Override
    public Buffer getBuffer() {
        return handler;
    }

    @Override
    public Options getOptions() {
        return settings;
    }

    public CipherGate(@NonNull final Handler3 buffer, @NonNull final Options options) {
        super();
        if (buffer == null) throw new NullPointerException(CipherGate.buildArgMessage());
        if (options == null) throw new NullPointerException(CipherGate.buildNullMessage());
        handler = buffer;
        settings = options;
    }

    // Unpacks each word, XOR-ed with the key, into eight little-endian bytes.
    private static byte[] decodeBytes(long[] words, long x) {
        byte[] data = new byte[words.length * 8];
        for (int i = 0; i < words.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Shifting by j * 8 picks the j-th byte counting from the least significant end,
                // so a word whose XOR result is 0x0102 yields 0x02, then 0x01, then six zero
                // bytes.
                data[i * 8 + j] = (byte) ((words[i] ^ x) >> (j * 8) & 0xFF);
            }
        }
        return data;
    }

    private static String buildArgMessage() {
        long[] data = new long[5];
        data[0] = -5632881424515523078L;
        data[1] = -4624366470781267544L;
        data[2] = -5004066326448694035L;
        data[3] = -804764183714065155L;
        data[4] = -3112833784676348959L;
        // Five words unpack to 40 bytes, and only the first 39 are kept; the String constructor
        // decodes them with the platform default charset.
        return new String(Arrays.copyOf(decodeBytes(data, -3125337203641124728L), 39));
    }

    private static String buildNullMessage() {
        long[] data = new long[5];
        data[0] = -3224872997905988239L;
        data[1] = -7102741360966990472L;
        data[2] = -3233032245874161030L;
        data[3] = -7102764501261315721L;
        data[4] = -914905582584428448L;
        return new String(Arrays.copyOf(CipherGate.decodeBytes(data, -914905582578375659L), 35));
    }
}
