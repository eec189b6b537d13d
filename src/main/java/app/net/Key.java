package app.net;

import java.util.Objects;

/**
 * A node's kind, given by a tag name. Names starting with {@link #UNIVERSAL_PREFIX} are the
 * universal kinds every document shares, which name no Java class; any other name is the
 * application's own kind and names the class it accepts.
 */
public final class Key {
    /**
     * Any name with this prefix is universal; DEFAULT's single "!" is not.
     */
    public static final String UNIVERSAL_PREFIX = "!!";
    /**
     * The kind of a node whose kind was not written.
     */
    public static final Key DEFAULT = new Key("!");

    private final String name;

    public Key(String name) {
        this.name = name;
    }

    public boolean isUniversal() {
        return name.startsWith(UNIVERSAL_PREFIX);
    }

    /**
     * A kind accepts the class it names, by its fully qualified name.
     */
    public boolean accepts(Class<?> type) {
        // Compared with getName, so a nested class is named with '$', e.g. "a.B$C".
        return name.equals(type.getName());
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hashCode both go by name alone, so equal keys hash alike in the evaluators
        // map.
        return object instanceof Key && Objects.equals(name, ((Key) object).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
