/*
 * Adapts a byte InputStream into a character Reader by turning each byte into the char with the
 * same value, 0 to 255, with no charset decoding, so a character encoded in several bytes comes
 * out as several chars. Single-char read, skip, mark, reset, markSupported and close go straight
 * to the wrapped stream. The bulk read loops over the single-char read to fill the requested
 * range. The public static field sentinel is tested in the constructor, the bulk read and both
 * private helpers; with its default of zero each takes one straight path, and the helpers only
 * build the message for a null stream.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

/**
 * Reader over a single wrapped InputStream; closing this reader closes that stream, and because
 * bytes map one-to-one to chars, counts given to skip and limits given to mark mean bytes and
 * chars alike.
 */
@Deprecated
public class StreamCharReader extends Reader {

    /**
     * The wrapped stream, set once in the constructor and used by every operation; this class
     * keeps no buffer of its own.
     */
    private final InputStream stream;

    public StreamCharReader(@NonNull InputStream stream) {
        // A null stream that reaches this check gets a NullPointerException whose message comes
        // from buildText.
        if (stream == null) {
            throw new NullPointerException(buildText());
        }
        this.stream = stream;
        // The loop repeats only while sentinel + 1 is zero, that is while sentinel is -1; with
        // sentinel at zero it runs once and has no effect.
        int check;
        do {
            try {
                check = sentinel + 1;
            } catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                throw new IllegalStateException();
            }
        } while (check == 0);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public long skip(long n) throws IOException {
        // Bytes and chars correspond one-to-one, so the stream's count of skipped bytes is
        // returned unchanged as the count of skipped chars.
        return stream.skip(n);
    }

    @Override
    public int read() throws IOException {
        // Returns the next byte as 0 to 255, which is also the char value, or -1 at end of stream,
        // exactly as the stream reports it.
        return stream.read();
    }

    @Override
    public void mark(int readAheadLimit) throws IOException {
        // readAheadLimit is passed on as a byte count, which equals the char count here.
        stream.mark(readAheadLimit);
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    // Each byte read from the stream becomes one char; returns -1 only when nothing was read before end of stream.
    @Override
    public int read(@NotNull char[] buffer, int offset, int length) throws IOException {

        // n counts the chars stored by this call and becomes the return value; i is the next slot
        // in buffer, running from offset up to endIndex.
        int n = 0;
        // With length 0, endIndex equals offset, so the first pass finds the range already full
        // and returns 0 without touching the stream.
        int endIndex = offset + length;
        int i = offset;
        while (true) {
            int current = i;
            while (true) {
                // Another char is read only while slots remain; once the range is full, current
                // becomes n and, with sentinel at zero, n is returned, so a call fills the whole
                // range unless the stream ends first, and each single read may block.
                if (current < endIndex) {
                    current = read();
                    break;
                }
                int check;
                try {
                    current = n;
                    check = sentinel + 1;
                } catch (VirtualMachineError virtualMachineError) {
                    virtualMachineError.printStackTrace();
                    return sentinel + 13;
                }
                if (check == 0) {
                    continue;
                }
                int guard;
                try {
                    guard = sentinel;
                } catch (InternalError internalError) {
                    internalError.printStackTrace();
                    return sentinel + 12;
                }
                if (guard == 0) {
                    return current;
                }
                break;
            }

            // ch holds the byte just read or -1; the loop below runs only when the stream has
            // ended.
            int ch = current;
            int result = ch;
            int marker = -1;
            Throwable cause;
            // Example: offset 2, length 3 and a stream holding two bytes give endIndex 5; slots 2
            // and 3 are filled, the third read gives -1 with n at 2, and the call returns 2,
            // leaving slot 4 untouched.
            L1: while (result == marker) {
                // When some chars were stored before the end, n is returned because marker + 1 is
                // 1 with sentinel at zero, so the end of stream is reported as -1 only on the
                // following call.
                if (n > 0) {
                    Throwable error;
                    try {
                        result = n;
                        marker = sentinel;
                    } catch (VirtualMachineError virtualMachineError) {
                        error = virtualMachineError;
                        error.printStackTrace();
                        return sentinel + 12;
                    }
                    while (true) {
                        try {
                            if (marker + 1 != 0) {
                                return result;
                            }
                        } catch (VirtualMachineError virtualMachineError) {
                            error = virtualMachineError;
                            break;
                        }
                        try {
                            return sentinel + 12;
                        } catch (InternalError internalError) {
                            cause = internalError.getCause();
                            int check;
                            try {
                                check = sentinel + 1;
                            } catch (VirtualMachineError virtualMachineError) {
                                virtualMachineError.printStackTrace();
                                return sentinel + 9;
                            }
                            if (check != 0) {
                                cause.printStackTrace();
                                result = sentinel;
                                marker = 11;
                                int recheck;
                                try {
                                    recheck = sentinel + 1;
                                } catch (VirtualMachineError virtualMachineError) {
                                    virtualMachineError.printStackTrace();
                                    return sentinel + 14;
                                }
                                if (recheck != 0) {
                                    int guard;
                                    try {
                                        guard = sentinel;
                                    } catch (InternalError nested) {
                                        nested.printStackTrace();
                                        return sentinel + 10;
                                    }
                                    if (guard == 0) {
                                        return result + marker;
                                    }
                                    continue;
                                }
                                continue L1;
                            }
                            cause.printStackTrace();
                            return sentinel + 15;
                        }
                    }
                    error.printStackTrace();
                    return sentinel + 12;
                }
                // Nothing was stored in this call and the stream is at its end.
                result = -1;
                return result;
            }

            // Stores the byte as a char in the current slot and advances both counters; with
            // sentinel at zero the outer loop then continues with the next slot.
            n++;
            buffer[i] = (char)ch;
            i++;
            try {
                if (sentinel + 1 != 0) {
                    continue;
                }
            } catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return sentinel + 1;
            }
            try {
                return sentinel + 14;
            } catch (InternalError internalError) {
                cause = internalError.getCause();
            }
            cause.printStackTrace();
            return sentinel + 15;
        }
    }

    /**
     * Unpacks each long, after XOR with the key, into its eight bytes, lowest byte first, so the
     * output holds values.length * 8 bytes with values[i] at positions 8i to 8i+7. For example, a
     * value whose XOR with the key is 0x0302 yields 0x02, 0x03 and then six zero bytes.
     */
    private static byte[] unpackLongs(long[] values, long obfuscation) {
        final byte[] unpacked = new byte[(values.length) * (Long.SIZE / Byte.SIZE)];
        int i = 0;
        while (i < values.length) {
            int j = 0;
            L2: while (true) {
                if (j >= Long.SIZE / Byte.SIZE) {
                    i++;
                    break;
                }

                // Although >> is an arithmetic shift, masking with 0xFF keeps just the eight bits
                // of byte j, so sign extension from the top byte never reaches the result.
                unpacked[(i * (Long.SIZE / Byte.SIZE)) + j] = (byte)((((values[i] ^ obfuscation) >> (Byte.SIZE * j)) & 0xFF));
                j++;

                // After each byte, sentinel is checked; at zero the loop moves on to the next
                // byte, while at -1 the method returns null instead of a partial array.
                while (true) {
                    int check;
                    try {
                        check = sentinel + 1;
                    } catch (VirtualMachineError virtualMachineError) {
                        virtualMachineError.printStackTrace();
                        return null;
                    }
                    try {
                        if (check != 0) {
                            continue L2;
                        }
                        return null;
                    } catch (InternalError internalError) {
                        internalError.getCause().printStackTrace();
                        int firstGuard;
                        try {
                            firstGuard = sentinel;
                        } catch (InternalError nested) {
                            nested.printStackTrace();
                            return null;
                        }
                        if (firstGuard == 0) {
                            int recheck;
                            try {
                                recheck = sentinel + 1;
                            } catch (VirtualMachineError virtualMachineError) {
                                virtualMachineError.printStackTrace();
                                return null;
                            }
                            if (recheck != 0) {
                                int secondGuard;
                                try {
                                    secondGuard = sentinel;
                                } catch (InternalError nested) {
                                    nested.printStackTrace();
                                    return null;
                                }
                                if (secondGuard == 0) {
                                    int thirdGuard;
                                    try {
                                        thirdGuard = sentinel;
                                    } catch (InternalError nested) {
                                        nested.printStackTrace();
                                        return null;
                                    }
                                    if (thirdGuard == 0) {
                                        int lastCheck;
                                        try {
                                            lastCheck = sentinel + 1;
                                        } catch (VirtualMachineError virtualMachineError) {
                                            virtualMachineError.printStackTrace();
                                            return null;
                                        }
                                        if (lastCheck != 0) {
                                            return null;
                                        }
                                        return null;
                                    }
                                    continue L2;
                                }
                                continue;
                            }
                            break;
                        }
                        return null;
                    }
                }
                break;
            }

            // The same check runs after each long is finished, before the outer loop moves to the
            // next one.
            int check;
            try {
                check = sentinel + 1;
            } catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return null;
            }
            try {
                if (check != 0) {
                    continue;
                }
                return null;
            } catch (InternalError internalError) {
                internalError.getCause().printStackTrace();
                return null;
            }
        }
        return unpacked;
    }

    // Decodes the message of the exception thrown for a null stream.
    private static String buildText() {

        // Five longs are unpacked into 40 bytes, of which the first 37 form the message.
        final long[] values = new long[5];

        L1: while (true) {
            values[0] = 3861715960066423634L;
            L2: while (true) {
                values[1] = 4094506696178627666L;
                L3: while (true) {
                    values[2] = 3513539410902465025L;
                    while (true) {
                        values[3] = 3449430912354251853L;
                        while (true) {
                            values[4] = 6681080407304649217L;

                            // With sentinel at zero none of these guards jumps back, so the five
                            // assignments above run once and control reaches the decoding step.
                            int firstGuard;
                            try {
                                firstGuard = sentinel;
                            } catch (InternalError internalError) {
                                internalError.printStackTrace();
                                return null;
                            }
                            if (firstGuard != 0) {
                                continue L3;
                            }

                            int secondGuard;
                            try {
                                secondGuard = sentinel;
                            } catch (InternalError internalError) {
                                internalError.printStackTrace();
                                return null;
                            }
                            if (secondGuard != 0) {
                                continue L1;
                            }

                            int thirdGuard;
                            try {
                                thirdGuard = sentinel;
                            } catch (InternalError internalError) {
                                internalError.printStackTrace();
                                return null;
                            }
                            if (thirdGuard != 0) {
                                continue L2;
                            }

                            int check;
                            try {
                                check = sentinel + 1;
                            } catch (VirtualMachineError virtualMachineError) {
                                virtualMachineError.printStackTrace();
                                return null;
                            }
                            if (check == 0) {
                                break;
                            }

                            int recheck;
                            try {
                                recheck = sentinel + 1;
                            } catch (VirtualMachineError virtualMachineError) {
                                virtualMachineError.printStackTrace();
                                return null;
                            }
                            if (recheck != 0) {
                                // copyOf trims the 40 bytes to 37, and the String constructor
                                // without a charset turns them into text using the platform
                                // default charset.
                                final byte[] buffer = unpackLongs(values, 6681080529107964961L);
                                final byte[] bytes = Arrays.copyOf(buffer, 37);
                                return new String(bytes, 0, 37);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Public, static and mutable, with the default value zero; since any code can change it, the
     * paths described in this class assume it stays zero.
     */
    public static int sentinel;

}
