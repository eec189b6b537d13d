package app.net;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The kinds of tag value. A constant's ordinal is its id in the binary form: END (0) closes a
 * compound, and the others hold the value kinds a ListTag or CompoundTag may contain.
 */
public enum TagType {
    /**
     * Order is fixed: each ordinal is the id in the binary form, so reordering or inserting
     * constants changes how data is read.
     */
    END, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, BYTE_ARRAY, STRING, LIST, COMPOUND, INT_ARRAY;

    /**
     * The type of a raw tag value, e.g. INT for an Integer and BYTE_ARRAY for a byte[].
     */
    public static TagType of(final Object value) {
        // Boxed numbers map by their wrapper class; null reaches the throw below.
        if (value instanceof Byte) return BYTE;
        if (value instanceof Short) return SHORT;
        if (value instanceof Integer) return INT;
        if (value instanceof Long) return LONG;
        if (value instanceof Float) return FLOAT;
        if (value instanceof Double) return DOUBLE;
        if (value instanceof byte[]) return BYTE_ARRAY;
        if (value instanceof String) return STRING;
        if (value instanceof ListTag) return LIST;
        if (value instanceof CompoundTag) return COMPOUND;
        if (value instanceof int[]) return INT_ARRAY;
        throw new IllegalArgumentException("Not a tag value: " + (value == null ? null : value.getClass().getName()));
    }

    /**
     * The rank of a value of this type: a list or compound ranks as its own getRank, any other
     * value as 1.
     */
    public int rankOf(final Object value) {
        // A list or compound value must be an Element, or the cast throws ClassCastException.
        return (this == LIST || this == COMPOUND) ? ((Element) value).getRank() : 1;
    }

    /**
     * A deep copy of a value of this type: arrays, lists and compounds are copied, immutable values
     * returned as they are.
     */
    public Object copyOf(final Object value) {
        switch (this) {
            case BYTE_ARRAY:
                // Arrays are mutable, so the copy gets its own.
                return ((byte[]) value).clone();
            case INT_ARRAY:
                return ((int[]) value).clone();
            case LIST:
                final ListTag list = (ListTag) value;
                final List<Object> elements = new ArrayList<>(list.size());
                for (final Object element : list) {
                    // Each element is copied through its own type, so nested lists and compounds
                    // are copied all the way down.
                    elements.add(of(element).copyOf(element));
                }
                final ListTag copy = new ListTag(list.getType(), elements);
                copy.setLabel(list.getLabel());
                return copy;
            case COMPOUND:
                return ((CompoundTag) value).copy();
            default:
                // Boxed numbers and strings are immutable and can be shared.
                return value;
        }
    }

    /**
     * Reads the payload of a value of this type in the binary form. A list is its element type's id
     * (one byte), an int count and the elements; a compound is a run of entries (type id, UTF name,
     * payload) closed by an END id; arrays are an int length and the items.
     */
    public Object read(final DataInput in) throws IOException {
        switch (this) {
            case END:
                // END carries no payload.
                return null;
            case BYTE:
                return in.readByte();
            case SHORT:
                return in.readShort();
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case FLOAT:
                return in.readFloat();
            case DOUBLE:
                return in.readDouble();
            case BYTE_ARRAY:
                final byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            case STRING:
                // readUTF reads a two-byte length, then modified UTF-8.
                return in.readUTF();
            case LIST:
                // The element type id comes before the count, and every element has that one type.
                final TagType type = byId(in.readUnsignedByte());
                final int count = in.readInt();
                final List<Object> elements = new ArrayList<>();
                for (int i = 0; i < count; ++i) {
                    // A list of END type holds nulls.
                    elements.add(type.read(in));
                }
                return new ListTag(type, elements);
            case COMPOUND:
                final CompoundTag compound = new CompoundTag();
                // Each entry is a type id, a UTF name and a payload; the END id closes the
                // compound.
                for (TagType entry; (entry = byId(in.readUnsignedByte())) != END; ) {
                    compound.put(in.readUTF(), entry.read(in));
                }
                return compound;
            // Reached only by INT_ARRAY, since every other constant has its own case.
            default:
                final int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; ++i) {
                    ints[i] = in.readInt();
                }
                return ints;
        }
    }

    private static TagType byId(final int id) throws IOException {
        final TagType[] types = values();
        // readUnsignedByte gives 0 to 255, so only the upper bound can be exceeded.
        if (id >= types.length) {
            throw new IOException("Unknown tag type id " + id + ", expected one of " + Arrays.toString(types));
        }
        return types[id];
    }
}
