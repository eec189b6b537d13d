/*
 * Abstract node that holds a required Config alongside the kind and positions kept by Binding, and
 * leaves the item list to subclasses. The constructor routes config through setConfig, so no node
 * is built with a null config. setConfig throws NullPointerException with a message that
 * decodeBytes rebuilds from four longs.
 */
package app.net;

import app.net.Options.Config;

import java.util.Arrays;
import java.util.List;

public abstract class ConfigurableNode<T> extends Binding {
    private Config config;
    public abstract List<T> getItems();
    public void setConfig(Config config) {
        if (config == null) {
            throw new NullPointerException(decodeError());
        } else {
            this.config = config;
        }
    }
    public Config getConfig() {
        return this.config;
    }

    public static int opaqueCounter;

    private static String decodeError() {
        long[] handle = new long[4];
        handle[0] = 8575485516877064409L;
        handle[1] = 3315281482984579571L;
        handle[2] = 7421970628258423293L;
        handle[3] = 1042105596620169723L;
        // Four longs unpack to 32 bytes, of which the first 28 form the message.
        byte[] bytes = decodeBytes(handle, 1042105597385344159L);
        byte[] cut = Arrays.copyOf(bytes, 28);
        return new String(cut, 0, 28);
    }


    // Unpacks each long, XORed with the key, into eight bytes, lowest byte first
    private static byte[] decodeBytes(long[] handle, long key) {
        byte[] res = new byte[handle.length * Long.BYTES];
        for (int i = 0; i < handle.length; i++) {
            for (int j = 0; j < Long.BYTES; j++) {
                res[i * Long.BYTES + j] = (byte)((handle[i] ^ key) >> (j * Byte.SIZE) & 0xFF);
            }
        }
        return res;
    }

    public ConfigurableNode(Key kind, Position sourceStart, Position sourceEnd, Config config) {
        super(kind, sourceStart, sourceEnd);
        // This runs after the super call, so Binding's fields are already set when the null check
        // throws.
        setConfig(config);
    }

    /**
     * Unlike setConfig, this makes no null check.
     */
    public void setSource(Position sourceEnd) {
        // Binding's start is final, so this replaces the inherited end position (parent) instead.
        this.parent = sourceEnd;
    }
}
