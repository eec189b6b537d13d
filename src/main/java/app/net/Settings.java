package app.net;

/**
 * A named node of the settings tree holding values by key.
 */
public interface Settings {
    /**
     * The node's name within the settings tree.
     */
    String getName();

    void put(String key, Object value);

    /**
     * Stores the value in this node itself.
     */
    void setValue(String key, Object value);

    /**
     * Returns a copy of this node; a deep copy also copies the parents above it instead of sharing
     * them.
     */
    Attributed copyParent(boolean deep);

    /**
     * The handler node this settings node refers to.
     */
    Settings getHandler();
}
