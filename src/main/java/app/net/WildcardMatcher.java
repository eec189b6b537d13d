/*
 * Decides whether a string matches a predicate. matches2 checks both arguments for null and
 * settles an empty predicate, or one exact single-character predicate, directly. Otherwise it
 * hands off to matchesRegex, which rewrites token strings into a regular expression that must
 * match all of str. Every token and error message is rebuilt on each call by unpackString, which
 * XORs packed longs with a key through unpackBytes and trims the bytes to a given length.
 * matchesAt is a separate matcher that walks the predicate character by character, with '*' and
 * '?' as wildcards.
 */
package app.net;

import java.util.Arrays;
import java.util.regex.Pattern;

import lombok.NonNull;

@Deprecated
public class WildcardMatcher {
    public static int guard;

    /**
     * Verifies whether given string matches predicate.
     *
     * An empty predicate matches only an empty string; otherwise the
     * predicate is converted to a regular expression and validated
     * with {@link Pattern}.
     */
    public static boolean matches2(@NonNull String predicate, @NonNull String str) {
        if (predicate == null) {
            // A null predicate is reported with the nullTextMessage text and a null str with
            // nullPatternMessage, each built only when thrown.
            throw new NullPointerException(nullTextMessage());
        }
        if (str == null) {
            throw new NullPointerException(nullPatternMessage());
        }
        // This runs before the regex path, so an empty predicate returns true against "" and false
        // against "x" without compiling anything.
        if (predicate.length() == 0) {
            return str.length() == 0;
        } else if (predicate.equals(escapeChar())) {
            return true;
        } else {
            return matchesRegex(predicate, str);
        }
    }

    private static boolean matchesRegex(@NonNull String predicate, @NonNull String str) {
        if (predicate == null) {
            throw new NullPointerException(nullTextMessage());
        }
        if (str == null) {
            throw new NullPointerException(nullPatternMessage());
        }
        // The replacements run in sequence, so text inserted by one replace is seen by the later
        // ones. Characters not covered by any token pass into the regex unchanged and keep any
        // regex meaning they have.
        String regex = new StringBuilder()
                .append(prefixToken()).append(predicate.replace(suffixToken(), sevenCharToken())
                .replace(singleCharToken(), fiveCharToken())
                .replace(escapeChar(), escapeSequence())).append(suffixToken()).toString();

        // The pattern is compiled on every call, and matches() must consume all of str, not just a
        // prefix. A malformed result makes Pattern.compile throw PatternSyntaxException.
        return Pattern.compile(regex).matcher(str).matches();
    }

    // Recursive match: '*' in the predicate spans any run of characters, '?' any single one.
    private static boolean matchesAt(@NonNull String predicate, @NonNull String str, int predicateIndex, int strIndex) {
        if (predicate == null) {
            throw new NullPointerException(nullTextMessage());
        }
        if (str == null) {
            throw new NullPointerException(nullPatternMessage());
        }
        while (predicateIndex < predicate.length()) {
            char predicateCurrent = predicate.charAt(predicateIndex);

            // On '*', each later start position in str is tried recursively with the rest of the
            // predicate. For example, "a*c" on "abc" matches 'a', then tries i=1 ('c' vs 'b'
            // fails) and i=2 ('c' matches, str consumed), giving true.
            if (predicateCurrent == '*') {
                predicateIndex++;

                for (int i = strIndex; i < str.length(); i++) {
                    if (matchesAt(predicate, str, predicateIndex, i)) {
                        return true;
                    }
                }

                return false;
            } else {
                // A literal or '?' needs one remaining character, so running out of str fails
                // here.
                if (strIndex >= str.length()) {
                    return false;
                }

                if (predicateCurrent == '?' || predicateCurrent == str.charAt(strIndex)) {
                    strIndex++;
                    predicateIndex++;
                } else {
                    return false;
                }
            }
        }

        return strIndex >= str.length() || predicate.charAt(predicate.length() - 1) == '*';
    }

    private static String prefixToken() {
        return unpackString(
                new long[]{-3692699164661981766L},
                -3692699164662002458L,
                2
        );
    }

    private static String singleCharToken() {
        return unpackString(
                new long[]{-8254794721043716880L},
                -8254794721043716913L,
                1
        );
    }

    private static String escapeChar() {
        return unpackString(
                new long[]{-8597668247916736L},
                -8597668247916694L,
                1
        );
    }

    private static String suffixToken() {
        return unpackString(
                new long[]{13536370176139055L},
                13536370176154227L,
                2
        );
    }

    private static String sevenCharToken() {
        return unpackString(
                new long[]{6533244372349094452L},
                6556083688334708584L,
                7
        );
    }

    private static String fiveCharToken() {
        return unpackString(new long[]{8688282827375641260L},
                8688283036689909744L,
                5
        );
    }

    private static String escapeSequence() {
        return unpackString(
                new long[]{823247811033559179L},
                823194295038883287L,
                6
        );
    }

    /**
     * A size of 0 keeps all 32 bytes of the four packed longs, while nullTextMessage keeps 39 of
     * its 40.
     */
    private static String nullPatternMessage() {
        return unpackString(new long[]{6678135176472984048L,
                261915497417358568L,
                6537414180942851309L,
                4801005161108222115L},
                3372331561044105603L,
                0
        );
    }

    private static String nullTextMessage() {
        return unpackString(
                new long[]{-2474855641725629797L,
                        -3267489168694080820L,
                        -2884409412336842871L,
                        -7376438901368254567L,
                        -5063867932214390651L},
                -5055877151430089748L,
                39
        );
    }

    // A size of 0 keeps every unpacked byte.
    private static String unpackString(long[] packed, long key, int size) {
        byte[] bytes = unpackBytes(packed, key);
        // A positive size cuts the bytes to that length, or zero-pads them if it is longer. Both
        // String constructors decode with the platform default charset.
        if (size > 0) {
            bytes = Arrays.copyOf(bytes, size);
            return new String(bytes, 0, size);
        }
        return new String(bytes);
    }

    private static byte[] unpackBytes(long[] packed, long key) {
        byte[] bytes = new byte[packed.length * 8];

        for (int i = 0; i < packed.length; i++) {
            for (int j = 0; j < 8; j++) {
                // Byte j is bits j*8 to j*8+7 of packed[i] XOR key, lowest byte first. The 0xFF
                // mask drops the sign bits brought in by the arithmetic shift.
                bytes[i * 8 + j] = (byte) (((packed[i] ^ key) >> (j * 8)) & 0xFF);
            }
        }

        return bytes;
    }
}
