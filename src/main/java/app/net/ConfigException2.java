/*
 * Exception that carries a settings section, a key and a detail message, and whose getMessage
 * joins them with fixed text pieces rebuilt on each call from long constants. Each text helper
 * XORs its longs with a key through unpackLongs, cuts the bytes to the piece's length and decodes
 * them with the platform default charset. The no-argument constructor leaves all three fields
 * null, so getMessage returns one fixed text instead.
 */
package app.net;

import java.util.Arrays;

@Deprecated
public class ConfigException2 extends Exception {

    private final Settings section;
    private final String key;
    private final String message;
    public static int opaqueCounter = 0;

    private static String decryptText17() {
        long[] reference = new long[3];
        reference[0] = 4827657389418507551L;
        reference[1] = 1655637841403601408L;
        reference[2] = 7105309933559743318L;
        // Three longs unpack to 24 bytes, and copyOf keeps the first 17.
        byte[] bytes = Arrays.copyOf(unpackLongs(reference, 7105309933559743350L), 17);
        return (new String (bytes, 0, 17));
    }

    private static String decryptText15() {
        long[] reference = new long[2];
        reference[0] = 2757831914742495316L;
        reference[1] = 452553075416444494L;
        byte[] bytes = Arrays.copyOf(unpackLongs(reference, 444632515267091751L), 15);
        return (new String (bytes, 0, 15));
    }

    // Unpacks each long, XORed with the key, into eight bytes, lowest byte first
    private static byte[] unpackLongs(long[] ref, long key) {
        byte[] res = new byte[ref.length * Long.BYTES];
        for (int i = 0; i < ref.length; i++) {
            for (int j = 0; j < Long.BYTES; j++) {
                // For j = 1 the shift is 8, so the second-lowest byte of the XORed long lands at
                // index i*8+1.
                res[i * Long.BYTES + j] = (byte) (((ref[i] ^ key) >> (j * Byte.SIZE)) & 0xFF);
            }
        }
        return res;
    }

    private static String decryptText1() {
        long[] reference = new long[1];
        reference[0] = -3610463739922353033L;
        byte[] bytes = unpackLongs(reference, -3610463739922353063L);
        // One long yields eight bytes, and only the first is kept.
        bytes = Arrays.copyOf(bytes, 1);
        return (new String (bytes, 0, 1));
    }

    public ConfigException2(Settings section, String key, String message) {
        this.section = section;
        this.key = key;
        this.message = message;
    }

    public ConfigException2() {
        this.section = null;
        this.key = null;
        this.message = null;
    }

    private static String decryptText2() {
        long[] reference = new long[1];
        reference[0] = -4987164742917504758L;
        byte[] bytes = unpackLongs(reference, -4987164742917496528L);
        bytes = Arrays.copyOf(bytes, 2);
        return (new String(bytes, 0, 2));
    }

    @Override
    public String getMessage() {
        // Only a null section selects the fixed text, since key and message are not checked here.
        if (section == null) {
            return decryptText15();
        }
        StringBuilder msg = new StringBuilder();
        // The appends fix the layout: prefix text, section name, one-byte separator, key, two-byte
        // separator, then the message.
        msg.append(decryptText17());
        msg.append(section.getName());
        msg.append(decryptText1());
        msg.append(key);
        msg.append(decryptText2());
        msg.append(message);
        return msg.toString();
    }

}
