/*
 * Holds a typed list of mixed objects for tagged data, storing the caller's list itself rather
 * than a copy, so changes through either side are shared. render turns the contents into bracketed
 * text, either compact or indented by depth, and recurses into nested ListTag and CompoundTag
 * values. Equality, weight and rank are computed from the elements. Copies come from TagType.LIST.
 * Exception and empty-list texts are assembled at runtime by unpacking arrays of longs.
 */
package app.net;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

@Deprecated
public class ListTag extends Element implements Iterable<Object>
{
    @Getter
    protected final TagType type;
    
    /**
     * Raw list shared with the constructor's caller; every mutator here delegates to it, and it
     * may hold arrays, strings, nested tags and other objects together.
     */
    protected final List elements;
    
    public Object getElement(final int index) {
        return this.elements.get(index);
    }
    
    @Override
    public String render(final int depth) {
        // An empty list returns the fixed text from emptyText instead of building brackets.
        final Iterator iterator = this.iterator();
        if (!iterator.hasNext()) {
            return emptyText();
        }
        final StringBuilder builder = new StringBuilder();
        builder.append('[');
        while (true) {
            final Object element = iterator.next();
            // Rejects, by reference, an element that is this tag's own backing list before
            // anything is appended for it.
            if (element == this.elements) {
                throw new IllegalStateException(buildCycleMessage() + this.label);
            }
            // A depth of -1 means compact output; any depth from 0 up puts each element on its own
            // line with depth+1 tabs, e.g. depth 0 gives one tab because the loop starts at -1.
            if (depth > -1) {
                builder.append('\n');
                for (int i = -1; i < depth; ++i) {
                    builder.append('\t');
                }
            }
            if (element instanceof byte[]) {
                builder.append(Arrays.toString((byte[])element));
            }
            else if (element instanceof int[]) {
                builder.append(Arrays.toString((int[])element));
            }
            else if (element instanceof String) {
                builder.append('\"').append(StringEscaper.escape((String)element)).append('\"');
            }
            else if (element instanceof ListTag) {
                final ListTag list = (ListTag)element;
                // Nested tags render one level deeper so their lines indent further, while compact
                // mode passes -1 all the way down.
                builder.append(list.render((depth == -1) ? -1 : (depth + 1)));
            }
            else if (element instanceof CompoundTag) {
                final CompoundTag compound = (CompoundTag)element;
                builder.append(compound.render((depth == -1) ? -1 : (depth + 1)));
            }
            else {
                builder.append(element);
            }
            if (!iterator.hasNext()) {
                break;
            }
            builder.append(',');
            // Compact mode separates elements with a bare comma; indented mode adds a space after
            // the comma before the next newline.
            if (depth <= -1) {
                continue;
            }
            builder.append(' ');
        }
        // The closing bracket goes on its own line with depth tabs, one fewer than the elements,
        // e.g. depth 0 with elements 1 and 2 gives "[", "\t1, ", "\t2", "]" on separate lines.
        if (depth > -1) {
            builder.append('\n');
            for (int j = 0; j < depth; ++j) {
                builder.append('\t');
            }
        }
        return builder.append(']').toString();
    }
    
    @Override
    public boolean equals(final Object compareWith) {
        // Requires the exact same runtime class and delegates element comparison to
        // Lists.areEqual; the type field is not compared.
        return compareWith != null && compareWith.getClass() == this.getClass() && Lists.areEqual(this.elements, ((ListTag)compareWith).elements);
    }
    
    @Override
    public Iterator<Object> iterator() {
        return this.elements.iterator();
    }
    
    public boolean remove(final Object object) {
        return this.elements.remove(object);
    }
    
    /**
     * Null is rejected with a NullPointerException carrying the built message before it can reach
     * the backing list.
     */
    public boolean add(@NonNull final Object object) {
        if (object == null) {
            throw new NullPointerException(buildNullMessage());
        }
        return this.elements.add(object);
    }
    
    public boolean isEmpty() {
        return this.elements.isEmpty();
    }
    
    public ListTag asList() {
        // The result of TagType.LIST.copyOf is cast back to ListTag; copy returns this same
        // result.
        return (ListTag) TagType.LIST.copyOf(this);
    }
    
    @Override
    public int getWeight() {
        // Each element counts one and nested Element values add their own weight, e.g. three
        // elements of which one nested tag weighs 2 give 5.
        int answer = this.size();
        for (final Object e : this.elements) {
            // Only nested elements add their own weight
            if (e instanceof Element) {
                answer += ((Element)e).getWeight();
            }
        }
        return answer;
    }
    
    @Override
    public Copyable copy() {
        return this.asList();
    }
    
    public void clear() {
        this.elements.clear();
    }
    
    public boolean contains(final Object object) {
        return this.elements.contains(object);
    }
    
    public int size() {
        return this.elements.size();
    }
    
    @Override
    public int getRank() {
        int rank = 0;
        for (final Object element : this.elements) {
            // Each element's rank comes from the TagType matched to it, summed over the list; an
            // empty list has rank 0.
            rank += TagType.of(element).rankOf(element);
        }
        return rank;
    }
    
    public ListTag(final TagType type, @NonNull final List elements) {
        super();
        // A null list fails here with the built message, while a null type is accepted unchecked.
        if (elements == null) {
            throw new NullPointerException(buildListNullMessage());
        }
        this.type = type;
        this.elements = elements;
    }
    
    private static String emptyText() {
        // One long unpacks to eight bytes, of which only the first two form the returned text.
        final long[] data = new long[1];
        data[0] = 4307878065239796028L;
        byte[] bytes = unpackBytes(data, 4307878065239815271L);
        bytes = Arrays.copyOf(bytes, 2);
        return new String(bytes, 0, 2);
    }
    
    private static String buildCycleMessage() {
        final long[] data = new long[6];
        data[0] = 4003083640308862227L;
        data[1] = 3935536230840377620L;
        data[2] = 8755216773127643258L;
        data[3] = 8180158992997597993L;
        data[4] = 3083222213828002678L;
        data[5] = 1723091061624005498L;
        // Six longs give 48 bytes; the message keeps the first 41.
        final byte[] bytes = Arrays.copyOf(unpackBytes(data, 1723091061624005466L), 41);
        return new String(bytes, 0, 41);
    }
    
    private static String buildNullMessage() {
        final long[] data = new long[4];
        data[0] = 7855554932848365315L;
        data[1] = 3606129691149453852L;
        data[2] = 7714814146310298137L;
        data[3] = 8289316950730131031L;
        // All 32 unpacked bytes are decoded with the platform default charset, without trimming to
        // a fixed length.
        final byte[] bytes = unpackBytes(data, 2262465863369600887L);
        return new String(bytes);
    }
    
    // XORs each long with the key and splits the result into eight bytes, lowest byte first
    private static byte[] unpackBytes(final long[] longs, final long n) {
        // Output holds eight bytes per long in order, so byte k of long i lands at index i*8+k.
        final byte[] array = new byte[longs.length * 8];
        for (int n2 = 0; n2 < longs.length; ++n2) {
            for (int n3 = 0; n3 < 8; ++n3) {
                // Shifting by n3*8 and masking with 0xFF picks one byte, e.g. n3 = 2 takes bits 16
                // to 23.
                array[n2 * 8 + n3] = (byte)((longs[n2] ^ n) >> n3 * 8 & 0xFFL);
            }
        }
        return array;
    }
    
    private static String buildListNullMessage() {
        final long[] data = new long[5];
        data[0] = 4328941124931298397L;
        data[1] = 8727801308970432086L;
        data[2] = 7573433907879699803L;
        data[3] = 8454495755344750931L;
        data[4] = 2050403374428415308L;
        // Five longs give 40 bytes, trimmed to 38 for the constructor's null-list message.
        final byte[] bytes = Arrays.copyOf(unpackBytes(data, 2050285089744438591L), 38);
        return new String(bytes, 0, 38);
    }
}
