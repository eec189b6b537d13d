package app.net;

import java.util.TreeMap;

/**
 * HTTP header fields by name; names match whatever their case.
 */
public class Headers extends TreeMap<String, String> {
    public Headers() {
        // "Upgrade" and "upgrade" are the same key, and iteration follows case-insensitive order.
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
