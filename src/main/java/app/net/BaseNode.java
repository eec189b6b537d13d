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
     * Returns a copy of this node's parent, which holds the values put through this node, or null
     * when there is no parent yet. A deep copy also copies the parents above it; a shallow one
     * shares them.
     */
    @Override
    public Attributed copyParent(boolean deep) {
        Attributed parent = ((Attributed) this).getParent();
        if (parent == null) {
            return null;
        }
        BaseNode original = (BaseNode) parent;
        BaseNode copy;
        try {
            copy = original.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(original.getClass().getName() + " cannot be copied", e);
        }
        copy.name = original.name;
        copy.values.putAll(original.values);
        Attributed above = deep ? parent.copyParent(true) : parent.getParent();
        if (above != null) {
            ((Attributed) copy).setParent(above);
        }
        return (Attributed) copy;
    }
}
