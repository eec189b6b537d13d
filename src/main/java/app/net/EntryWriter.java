/*
 * Contract for a writer of Frame2 objects whose close throws IOException. Implementations supply
 * attach, flushBuffer and createStream, and the default methods build on these. writeAll attaches
 * a frame and then flushes once. open creates a stream, checks its type against the requested one,
 * and either returns the stream or throws IOException with a message built from two unpacked text
 * pieces and both types. The private helpers produce those pieces and the null-argument text by
 * XORing packed long words with a key and taking a byte prefix, and every guard in them is a
 * constant expression that keeps the straight path.
 */
package app.net;

import java.io.IOException;
import java.util.Arrays;

import lombok.NonNull;

public interface EntryWriter extends AutoCloseable {
    /**
     * Builds the text placed before the requested type in open's mismatch message: two words are
     * stored, then unpacked with a fixed key, and 9 of the 16 bytes are kept.
     */
    private static String buildPrefix() {
        long[] words = new long[2];
        outer:
        while (true) {
            long[] view = words;
            middle:
            while (true) {
                int index = 0;
                inner:
                while (true) {
                    // The first key goes into slot 0. Afterwards index becomes 1 and key is
                    // replaced, so the store lower down fills slot 1.
                    long key = 4900854196191467053L;
                    while (true) {
                        view[index] = key;
                        while (true) {
                            try {
                                view = words;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (0 != 0) {
                                continue middle;
                            }
                            int countGuard;
                            try {
                                index = 1;
                                // Integer.bitCount(5673) is 6 and 6 ^ 7 is 1, so the inner loop is
                                // not restarted and index stays 1.
                                countGuard = Integer.bitCount(5673) ^ 7;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (countGuard == 0) {
                                continue inner;
                            }
                            int keyGuard;
                            try {
                                key = 2334589257916214856L;
                                // Integer.reverse(7) moves the three low bits to the top, giving
                                // 0xE0000000, so keyGuard is 0 and the break is skipped.
                                keyGuard = Integer.reverse(7) ^ 0xe0000000;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (keyGuard != 0) {
                                break;
                            }
                            view[index] = key;
                            int charGuard;
                            try {
                                // A char XORed with its own code is 0, so the outer loop is not
                                // restarted and the return below is reached.
                                charGuard = "\u259e".charAt(0) ^ 0x259e;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (charGuard != 0) {
                                continue outer;
                            }
                            if (0 == 0) {
                                // The 9 kept bytes are decoded with the platform default charset.
                                return new String(Arrays.copyOf(unpackBytes(words, 2334589257916214888L), 9), 0, 9);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Narrows AutoCloseable.close to IOException, so try-with-resources on this type has to handle
     * only IOException among checked exceptions.
     */
    @Override
    void close() throws IOException;

    /**
     * Called by writeAll after attach, once per writeAll call.
     */
    void flushBuffer() throws IOException;

    /**
     * Builds the text placed between the requested and actual types in open's mismatch message:
     * two words are unpacked with a fixed key, and 14 of the 16 bytes are kept.
     */
    private static String buildSuffix() {
        long[] words = new long[2];
        outer:
        while (true) {
            long[] view = words;
            middle:
            while (true) {
                int index = 0;
                inner:
                while (true) {
                    long key = 4936271375287739024L;
                    while (true) {
                        view[index] = key;
                        while (true) {
                            int countGuard;
                            try {
                                view = words;
                                // Integer.bitCount(15414) is 8 and 8 ^ 8 is 0, so the middle loop
                                // is not restarted.
                                countGuard = Integer.bitCount(15414) ^ 8;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (countGuard != 0) {
                                continue middle;
                            }
                            int indexGuard;
                            try {
                                index = 1;
                                // Integer.reverse(25470) is 0x7EC60000, so the XOR is 0 and the
                                // inner loop is not restarted; index stays 1.
                                indexGuard = Integer.reverse(25470) ^ 0x7ec60000;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (indexGuard != 0) {
                                continue inner;
                            }
                            int keyGuard;
                            try {
                                key = 2442756046405906332L;
                                // Integer.reverse(7611) is 0xDDB80000, and XORed with 0xDDB80001
                                // it gives 1, so the break is skipped and slot 1 receives the
                                // second key.
                                keyGuard = Integer.reverse(7611) ^ 0xddb80001;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (keyGuard == 0) {
                                break;
                            }
                            view[index] = key;
                            int charGuard;
                            try {
                                charGuard = "\u761f".charAt(0) ^ 0x761f;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (charGuard == 0) {
                                int finalGuard;
                                try {
                                    // 0x1FC0 ^ 0x1FC1 is 1, so this branch returns the suffix
                                    // instead of restarting the outer loop.
                                    finalGuard = "\u1fc0".charAt(0) ^ 0x1fc1;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (finalGuard != 0) {
                                    return new String(Arrays.copyOf(unpackBytes(words, 2442721052800913328L), 14), 0, 14);
                                }
                                continue outer;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * attach runs before flushBuffer, so if attach throws IOException, flushBuffer is never
     * called.
     */
    default void writeAll(Frame2 frame) throws IOException {
        attach(frame);
        int loopGuard;
        do {
            flushBuffer();
            try {
                // Integer.bitCount(14433) is 6 and 6 ^ 7 is 1, so the do-while ends after a single
                // flushBuffer call.
                loopGuard = Integer.bitCount(14433) ^ 7;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return;
            }
        } while (loopGuard == 0);
    }

    /**
     * Result length is words.length * 8, and byte i*8+j is bits 8j to 8j+7 of words[i] ^ key,
     * masked with 0xFF. For example, if words[i] ^ key is 0x0A0B, that word gives 0x0B, 0x0A and
     * then six zeros.
     */
    private static byte[] unpackBytes(long[] words, long key) {
        byte[] bytes = new byte[words.length * 8];
        int i = 0;
        while (i < words.length) {
            int j = 0;
            middle:
            while (true) {
                // After the eighth byte the word index advances, and control leaves the middle
                // loop for the per-word check below.
                if (j >= 8) {
                    i++;
                    break;
                }
                bytes[i * 8 + j] = (byte) ((words[i] ^ key) >> j * 8 & 0xFF);
                inner:
                while (true) {
                    j++;
                    while (true) {
                        int reverse;
                        try {
                            reverse = Integer.reverse(29167);
                        } catch (VirtualMachineError e) {
                            e.printStackTrace();
                            return null;
                        }
                        try {
                            // Integer.reverse(29167) is 0xF78E0000, so the XOR is 1 and the middle
                            // loop continues with the incremented j.
                            if ((reverse ^ 0xf78e0001) != 0) {
                                continue middle;
                            }
                            return null;
                        } catch (InternalError e) {
                            e.getCause().printStackTrace();
                            int countGuard;
                            try {
                                countGuard = Integer.bitCount(12812) ^ 5;
                            } catch (VirtualMachineError e1) {
                                e1.printStackTrace();
                                return null;
                            }
                            if (countGuard == 0) {
                                if (1 != 0) {
                                    int charGuard;
                                    try {
                                        charGuard = "\u7f3a".charAt(0) ^ 0x7f3b;
                                    } catch (VirtualMachineError e1) {
                                        e1.printStackTrace();
                                        return null;
                                    }
                                    if (charGuard != 0) {
                                        int nextCountGuard;
                                        try {
                                            nextCountGuard = Integer.bitCount(9782) ^ 6;
                                        } catch (VirtualMachineError e1) {
                                            e1.printStackTrace();
                                            return null;
                                        }
                                        if (nextCountGuard != 0) {
                                            int nextCharGuard;
                                            try {
                                                nextCharGuard = "\u63bb".charAt(0) ^ 0x63ba;
                                            } catch (VirtualMachineError e1) {
                                                e1.printStackTrace();
                                                return null;
                                            }
                                            if (nextCharGuard != 0) {
                                                return null;
                                            }
                                            break inner;
                                        }
                                        break;
                                    }
                                    return null;
                                }
                                continue middle;
                            }
                        }
                    }
                }
                break;
            }
            int bitCount;
            try {
                bitCount = Integer.bitCount(17939);
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
            try {
                // Integer.bitCount(17939) is 6 and 6 ^ 7 is 1, so the outer while moves on to the
                // next word. An empty words array never enters the loop and returns a zero-length
                // array.
                if ((bitCount ^ 7) != 0) {
                    continue;
                }
                return null;
            } catch (InternalError e) {
                e.getCause().printStackTrace();
                return null;
            }
        }

        return bytes;
    }

    /**
     * Returns the stream from createStream when its type matches the requested type; on a mismatch
     * it throws IOException instead of returning.
     */
    default Frame2 open(@NonNull Frame2.FrameType type) throws IOException {
        // An explicit check so that a null type raises a NullPointerException carrying the text
        // from buildNullMessage.
        if (type == null) throw new NullPointerException(buildNullMessage());
        // createStream is called once per open; the same stream is checked and returned.
        Frame2 stream = createStream();
        Frame2 current = stream;
        int loopGuard;
        do {
            // Types are compared with !=, by reference, so only the identical FrameType value
            // passes.
            if (current.getType() != type) {
                StringBuilder builder = new StringBuilder();
                outer:
                while (true) {
                    // Message layout: prefix, the requested type, suffix, then the type the
                    // created stream actually has.
                    builder = builder.append(buildPrefix());
                    middle:
                    while (true) {
                        builder = builder.append(type);
                        while (true) {
                            builder = builder.append(buildSuffix());
                            while (true) {
                                builder = builder.append(stream.getType());
                                if (1 == 0) {
                                    continue middle;
                                }
                                int reverseGuard;
                                try {
                                    // Integer.reverse(25440) is 0x06C60000, and the XOR with
                                    // 0x06C60001 is 1, so the outer loop is not restarted.
                                    reverseGuard = Integer.reverse(25440) ^ 0x6c60001;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (reverseGuard == 0) {
                                    continue outer;
                                }
                                int countGuard;
                                try {
                                    // Integer.bitCount(15244) is 8 and 8 ^ 8 is 0, so there is no
                                    // break.
                                    countGuard = Integer.bitCount(15244) ^ 8;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (countGuard != 0) {
                                    break;
                                }
                                int charGuard;
                                try {
                                    // 0x7A9 ^ 0x7A8 is 1, so every type mismatch ends in the
                                    // IOException carrying the assembled text.
                                    charGuard = "\u07a9".charAt(0) ^ 0x7a8;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (charGuard != 0) {
                                    throw new IOException(builder.toString());
                                }
                            }
                        }
                    }
                }
            }
            try {
                current = stream;
                // Integer.bitCount(16938) is 5 and 5 ^ 4 is 1, so the do-while runs once and
                // current is the stream from createStream.
                loopGuard = Integer.bitCount(16938) ^ 4;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
        } while (loopGuard == 0);
        return current;
    }

    /**
     * Called first by writeAll, with the frame it was given.
     */
    void attach(Frame2 frame) throws IOException;

    /**
     * Supplies the stream that open checks by type and then returns.
     */
    Frame2 createStream() throws IOException;

    /**
     * Builds the NullPointerException text for open: six words are filled, then unpacked with a
     * fixed key, and 43 of the 48 bytes are kept.
     */
    private static String buildNullMessage() {
        long[] words = new long[6];
        outer:
        while (true) {
            words[0] = 3084327999628266802L;
            words[1] = 7988161683554192387L;
            middle:
            while (true) {
                words[2] = 2344312719540245562L;
                inner:
                while (true) {
                    words[3] = 7981684688378878776L;
                    while (true) {
                        words[4] = 2344331358473961525L;
                        while (true) {
                            words[5] = 5668008391406934306L;
                            if (1 == 0) {
                                continue inner;
                            }
                            int reverseGuard;
                            try {
                                // Integer.reverse(20711) is 0xE70A0000, so the XOR is 0 and the
                                // nested branch is entered.
                                reverseGuard = Integer.reverse(20711) ^ 0xe70a0000;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (reverseGuard == 0) {
                                if (0 == 0) {
                                    int nextReverseGuard;
                                    try {
                                        // Integer.reverse(22735) is 0xF31A0000, so this XOR is
                                        // also 0.
                                        nextReverseGuard = Integer.reverse(22735) ^ 0xf31a0000;
                                    } catch (VirtualMachineError e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                    if (nextReverseGuard == 0) {
                                        int countGuard;
                                        try {
                                            // Integer.bitCount(29761) is 6 and 6 ^ 7 is 1, so the
                                            // string is returned rather than restarting the middle
                                            // loop.
                                            countGuard = Integer.bitCount(29761) ^ 7;
                                        } catch (VirtualMachineError e) {
                                            e.printStackTrace();
                                            return null;
                                        }
                                        if (countGuard != 0) {
                                            return new String(Arrays.copyOf(unpackBytes(words, 5668008391408235863L), 43), 0, 43);
                                        }
                                        continue middle;
                                    }
                                    break;
                                }
                                continue outer;
                            }
                        }
                    }
                }
            }
        }
    }
}
