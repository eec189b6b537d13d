/*
 * ParseFailure subtype whose constructor builds its two text arguments from packed long constants
 * rather than string literals. buildHeader and buildFooter each fill a small long array.
 * unpackBytes XORs every word with a key and spreads it into eight bytes, low byte first, and a
 * prefix of those bytes becomes a String. buildMessage puts the header in front of the caller's
 * message, and the footer and the combined message go to ParseFailure together with the two
 * positions. The static retries field is only read here, and the traced paths below assume it is
 * 0.
 */
package app.net;

import java.util.Arrays;

public class ConfigException extends ParseFailure {
    /**
     * Never written in this class; each guard evaluates either retries or retries + 1, and the
     * branches are traced with it at 0.
     */
    public static int retries;
    /**
     * Output length is words.length * 8, and byte i*8+j holds bits 8j to 8j+7 of words[i] ^ key.
     * For example, if words[i] ^ key is 0x0102, bytes i*8 and i*8+1 are 2 and 1 and the other six
     * are 0. An empty words array skips the loop and yields a zero-length array.
     */
    private static byte[] unpackBytes(long[] words, long key) {
        byte[] bytes = new byte[words.length * 8];
        int i = 0;
        outer:
        while (i < words.length) {
            int j = 0;
            middle:
            while (true) {
                // After the eighth byte the word is finished: i advances and, unless retries + 1
                // is zero, the outer loop resumes with j reset to 0.
                if (j >= 8) {
                    i++;
                    while (true) {
                        int guard;
                        try {
                            guard = ConfigException.retries + 1;
                        } catch (VirtualMachineError e) {
                            e.printStackTrace();
                            return null;
                        }
                        try {
                            if (guard != 0) {
                                continue outer;
                            }
                            return null;
                        } catch (InternalError e) {
                            e.getCause().printStackTrace();
                            int retryGuard;
                            try {
                                retryGuard = ConfigException.retries + 1;
                            } catch (VirtualMachineError e1) {
                                e1.printStackTrace();
                                return null;
                            }
                            if (retryGuard != 0) {
                                int current;
                                try {
                                    current = ConfigException.retries;
                                } catch (InternalError e1) {
                                    e1.printStackTrace();
                                    return null;
                                }
                                if (current == 0) {
                                    int nextGuard;
                                    try {
                                        nextGuard = ConfigException.retries + 1;
                                    } catch (VirtualMachineError e1) {
                                        e1.printStackTrace();
                                        return null;
                                    }
                                    if (nextGuard != 0) {
                                        int check;
                                        try {
                                            check = ConfigException.retries;
                                        } catch (InternalError e1) {
                                            e1.printStackTrace();
                                            return null;
                                        }
                                        if (check == 0) {
                                            int recheck;
                                            try {
                                                recheck = ConfigException.retries;
                                            } catch (InternalError e1) {
                                                e1.printStackTrace();
                                                return null;
                                            }
                                            if (recheck == 0) {
                                                return null;
                                            }
                                            break;
                                        }
                                        return null;
                                    }
                                    continue middle;
                                }
                                continue;
                            }
                            return null;
                        }
                    }
                } else {
                    // Masking with 0xFF drops the sign bits that the arithmetic shift brings in
                    // when words[i] ^ key is negative.
                    bytes[i * 8 + j] = (byte) ((words[i] ^ key) >> j * 8 & 0xFF);
                    j++;
                }
                // Runs after every byte. retries + 1 is nonzero unless retries is -1, so normally
                // the middle loop moves on to the next j; at -1 the method returns null.
                int guard;
                try {
                    guard = ConfigException.retries + 1;
                } catch (VirtualMachineError e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    if (guard != 0) {
                        continue;
                    }
                    return null;
                } catch (InternalError e) {
                    e.getCause().printStackTrace();
                    return null;
                }
            }
        }

        return bytes;
    }

    /**
     * Both helpers run before the ParseFailure constructor. The footer text is its first argument
     * and the header-plus-message text its third, with the start and end positions around them.
     */
    protected ConfigException(Position start, Object message, Position end) { super(buildFooter(), start, buildMessage(message), end); }

    /**
     * With retries at 0 each loop runs once: innerGuard is 1, so message is appended a single
     * time, and outerGuard is 0, so the header is not repeated. The result is the header followed
     * by String.valueOf(message), so a null message appears as "null".
     */
    private static String buildMessage(Object message) {
        StringBuilder builder = new StringBuilder();
        int outerGuard;
        do {
            builder = builder.append(buildHeader());
            int innerGuard;
            do {
                builder = builder.append(message);
                try {
                    innerGuard = ConfigException.retries + 1;
                } catch (VirtualMachineError e) {
                    e.printStackTrace();
                    throw new IllegalStateException();
                }
            } while (innerGuard == 0);
            try {
                outerGuard = ConfigException.retries;
            } catch (InternalError e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
        } while (outerGuard != 0);
        return builder.toString();
    }

    /**
     * Fills three words, unpacks them with a fixed key and keeps the first 20 of the 24 bytes. new
     * String(bytes, 0, 20) decodes those bytes with the platform default charset.
     */
    private static String buildHeader() {
        long[] words = new long[3];
        outer:
        while (true) {
            long[] view = words;
            middle:
            while (true) {
                // view always refers to the same array as words, so writes through it land in the
                // array that unpackBytes later reads; all three slots are set before that call.
                view[0] = -9135572994996326335L;
                inner:
                while (true) {
                    view = words;
                    while (true) {
                        view[1] = -3155131326763650217L;
                        while (true) {
                            int guard;
                            try {
                                view = words;
                                guard = ConfigException.retries + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (guard == 0) {
                                continue middle;
                            }
                            int nextGuard;
                            try {
                                nextGuard = ConfigException.retries + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (nextGuard == 0) {
                                break;
                            }
                            view[2] = -841103687159137716L;
                            int current;
                            try {
                                current = ConfigException.retries;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            // At retries 0, current is 0, and finalGuard and lastGuard both
                            // evaluate to 1, so control reaches the return of the 20-byte header.
                            if (current != 0) {
                                continue inner;
                            }
                            int finalGuard;
                            try {
                                finalGuard = ConfigException.retries + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (finalGuard != 0) {
                                int lastGuard;
                                try {
                                    lastGuard = ConfigException.retries + 1;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (lastGuard != 0) {
                                    return new String(Arrays.copyOf(unpackBytes(words, -841103687691346137L), 20), 0, 20);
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
     * Same pattern as buildHeader with four words: slot 3 is written last, and the 32 unpacked
     * bytes are cut to 28 for the returned string.
     */
    private static String buildFooter() {
        long[] words = new long[4];
        outer:
        while (true) {
            words[0] = -1710680999005194367L;
            middle:
            while (true) {
                long[] view = words;
                inner:
                while (true) {
                    view[1] = -1273054548980274024L;
                    while (true) {
                        words[2] = -630435825774888808L;
                        while (true) {
                            int guard;
                            try {
                                view = words;
                                guard = ConfigException.retries + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (guard == 0) {
                                continue inner;
                            }
                            view[3] = -8709591329114425722L;
                            int current;
                            try {
                                current = ConfigException.retries;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            // With retries at 0, current and recheck are both 0, so neither
                            // restarts a loop, and nextGuard and finalGuard are both 1, which
                            // reaches the return.
                            if (current != 0) {
                                continue middle;
                            }
                            int recheck;
                            try {
                                recheck = ConfigException.retries;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (recheck != 0) {
                                break;
                            }
                            int nextGuard;
                            try {
                                nextGuard = ConfigException.retries + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (nextGuard == 0) {
                                continue outer;
                            }
                            int finalGuard;
                            try {
                                finalGuard = ConfigException.retries + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (finalGuard != 0) {
                                return new String(Arrays.copyOf(unpackBytes(words, -8709591330644189194L), 28), 0, 28);
                            }
                        }
                    }
                }
            }
        }
    }
}
