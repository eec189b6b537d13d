package app.net;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

/**
 * Named tag values, kept in the order they were put.
 */
public class CompoundTag extends Element {
    /**
     * Insertion-ordered, so render and describe list entries in the order they were put.
     */
    protected final Map<String, Object> entries = new LinkedHashMap<>();

    public Object get(final String name) {
        return this.entries.get(name);
    }

    /**
     * Lombok rejects a null name or value with a NullPointerException; putting an existing name
     * replaces its value but keeps its place.
     */
    public void put(@NonNull final String name, @NonNull final Object value) {
        this.entries.put(name, value);
    }

    public int size() {
        return this.entries.size();
    }

    /**
     * Renders like ListTag.render, in braces with each entry as "name":value: -1 on one line, a
     * depth of 0 or more with each entry on its own line, indented depth + 1 tabs.
     */
    @Override
    public String render(final int depth) {
        final StringBuilder builder = new StringBuilder().append('{');
        final Iterator<Map.Entry<String, Object>> iterator = this.entries.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, Object> entry = iterator.next();
            if (depth > -1) {
                builder.append('\n');
                // Runs depth + 1 times: depth 0 gives one tab, depth 2 gives three.
                for (int i = -1; i < depth; ++i) {
                    builder.append('\t');
                }
            }
            builder.append('"').append(StringEscaper.escape(entry.getKey())).append("\":");
            final Object value = entry.getValue();
            // One-line rendering stays one-line for nested tags; otherwise nested tags indent one
            // level deeper.
            final int inner = (depth == -1) ? -1 : (depth + 1);
            // Arrays print by content, e.g. [1, 2, 3], rather than by identity.
            if (value instanceof byte[]) {
                builder.append(Arrays.toString((byte[]) value));
            } else if (value instanceof int[]) {
                builder.append(Arrays.toString((int[]) value));
            } else if (value instanceof String) {
                builder.append('"').append(StringEscaper.escape((String) value)).append('"');
            } else if (value instanceof Element) {
                builder.append(((Element) value).render(inner));
            } else {
                builder.append(value);
            }
            if (iterator.hasNext()) {
                // Compact output separates with a bare comma.
                builder.append(depth <= -1 ? "," : ", ");
            }
        }
        // The closing brace goes on its own line at the compound's own depth; an empty compound
        // renders as {} at any depth.
        if (depth > -1 && !this.entries.isEmpty()) {
            builder.append('\n');
            for (int j = 0; j < depth; ++j) {
                builder.append('\t');
            }
        }
        return builder.append('}').toString();
    }

    /**
     * A short summary: each entry's name and type, e.g. {@code {name: STRING, items: LIST}}.
     */
    public String describe() {
        final StringBuilder builder = new StringBuilder().append('{');
        for (final Map.Entry<String, Object> entry : this.entries.entrySet()) {
            // Only the opening brace has been written until the first entry, so a length above 1
            // means a separator is needed.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append(": ").append(TagType.of(entry.getValue()));
        }
        return builder.append('}').toString();
    }

    /**
     * One per entry, plus the weight of each nested list or compound.
     */
    @Override
    public int getWeight() {
        // E.g. two entries, one of them a compound of three plain entries, weigh 2 + 3 = 5.
        int weight = this.size();
        for (final Object value : this.entries.values()) {
            if (value instanceof Element) {
                weight += ((Element) value).getWeight();
            }
        }
        return weight;
    }

    /**
     * The sum of each value's rank as judged by its own tag type.
     */
    @Override
    public int getRank() {
        int rank = 0;
        for (final Object value : this.entries.values()) {
            // A value that is not a tag value makes TagType.of throw IllegalArgumentException.
            rank += TagType.of(value).rankOf(value);
        }
        return rank;
    }

    /**
     * A deep copy, made entry by entry through each value's tag type.
     */
    @Override
    public CompoundTag copy() {
        final CompoundTag copy = new CompoundTag();
        // The label is carried over along with the entries.
        copy.setLabel(this.label);
        for (final Map.Entry<String, Object> entry : this.entries.entrySet()) {
            copy.put(entry.getKey(), TagType.of(entry.getValue()).copyOf(entry.getValue()));
        }
        return copy;
    }

    @Override
    public boolean equals(final Object compareWith) {
        // Classes must match exactly, so an instance of a subclass never equals a plain
        // CompoundTag.
        if (compareWith == null || compareWith.getClass() != this.getClass()) {
            return false;
        }
        // Entry order and labels play no part in equality.
        final Map<String, Object> other = ((CompoundTag) compareWith).entries;
        if (other.size() != this.entries.size()) {
            return false;
        }
        for (final Map.Entry<String, Object> entry : this.entries.entrySet()) {
            // deepEquals compares array values by content, so equal byte[] or int[] values match.
            if (!other.containsKey(entry.getKey()) || !Objects.deepEquals(entry.getValue(), other.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
