package app.net;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Holds a settings node's name and values. Subclasses need a no-argument constructor, through
 * which copyParent makes its copies.
 */
public abstract class BaseNode implements Settings {
    @Getter
    @Setter
    private String name;
    /**
     * Insertion-ordered, so a copy holds its values in the same order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public BaseNode() {
    }

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns the value this node itself holds under the key, or null.
     */
    public Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Returns a copy of this node, holding its name and values, to serve as another node's parent.
     * A deep copy also copies the parents above it; a shallow one shares them.
     */
    @Override
    public Attributed copyParent(boolean deep) {
        BaseNode copy;
        try {
            // Needs an accessible no-argument constructor; a missing or private one surfaces as
            // the IllegalStateException below.
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " cannot be copied", e);
        }
        copy.name = name;
        // The copy gets its own map, so later setValue calls on either node leave the other alone;
        // the values themselves are shared.
        copy.values.putAll(values);
        // This node must also be an Attributed, or the cast throws ClassCastException.
        Attributed above = ((Attributed) this).getParent();
        if (above != null) {
            ((Attributed) copy).setParent(deep ? above.copyParent(true) : above);
        }
        return (Attributed) copy;
    }
}
