/*
 * Tests ListTag's compact and indented rendering, its weight and rank counts, deep copy, equality
 * and null checks, and ConfigLoader's reading of binary tag documents written here with
 * DataOutputStream. document() produces a whole compound document followed by one spare byte. The
 * tests use it whole, cut short, and without its header. readTimed is expected to print a report
 * to System.err only while the static verbose flag is set. The test restores the flag and
 * System.err afterwards, because both are shared global state.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** ListTag and ConfigLoader's binary tag documents. */
@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
class TagsTest {

    static ListTag list(TagType type, Object... elements) {
        // Arrays.asList has a fixed size, so the elements are copied into an ArrayList that the
        // tests can add to and remove from.
        return new ListTag(type, new ArrayList<>(Arrays.asList(elements)));
    }

    /** A string needing escapes, a number, both arrays, a nested list and a compound. */
    static ListTag sample() {
        CompoundTag compound = new CompoundTag();
        compound.put("k", "v");
        return list(TagType.STRING, "a\"b", 5, new byte[] {1, 2}, new int[] {3}, list(TagType.INT, 7, 8), compound);
    }

    @Test
    void listRendersWeighsAndRanks() {
        ListTag tag = sample();
        // render(-1) gives the one-line form. Strings are quoted with inner quotes escaped, arrays
        // print as "[1, 2]", and nested lists and compounds print without spaces.
        assertEquals("[\"a\\\"b\",5,[1, 2],[3],[7,8],{\"k\":\"v\"}]", tag.render(-1));
        assertEquals(tag.render(-1), tag.toString());
        // render(0) puts each element on its own line, indented by one tab per nesting depth, and
        // ends every element but the last with ", ".
        assertEquals("[\n\t\"a\\\"b\", \n\t5, \n\t[1, 2], \n\t[3], \n\t[\n\t\t7, \n\t\t8\n\t], \n\t{\n\t\t\"k\":\"v\"\n\t}\n]",
                tag.render(0));
        // The expected weight is written as 6 outer elements + 2 in the nested list + 1 compound
        // entry = 9.
        assertEquals(6 + 2 + 1, tag.getWeight());
        assertEquals(4 + 2 + 1, tag.getRank());
    }

    @Test
    void copyIsEqualAndSeparate() {
        ListTag tag = sample();
        // The copy must be deep. Changing its byte array, nested list and compound, and removing
        // an element, must leave the original equal to a fresh sample().
        ListTag copy = (ListTag) tag.copy();
        assertNotSame(tag, copy);
        assertEquals(tag, copy);
        assertEquals(TagType.STRING, copy.getType());
        ((byte[]) copy.getElement(2))[0] = 9;
        ((ListTag) copy.getElement(4)).add(9);
        ((CompoundTag) copy.getElement(5)).put("k", "w");
        assertTrue(copy.remove("a\"b"));
        assertEquals(sample(), tag);
        assertNotEquals(tag, copy);
    }

    @Test
    void equalityComparesElementsAndArraysByContent() {
        // Two separate sample() calls hold different array objects, so equality must compare
        // arrays by content.
        assertEquals(sample(), sample());
        assertNotEquals(list(TagType.INT, 1, 2), list(TagType.INT, 2, 1));
        assertNotEquals(list(TagType.INT, 1), list(TagType.INT, 1, 1));
        assertNotEquals(list(TagType.INT_ARRAY, new int[] {1}), list(TagType.INT_ARRAY, new int[] {2}));
        // An anonymous subclass with the same type and elements is not equal, so equality also
        // depends on the exact class.
        assertNotEquals(list(TagType.INT, 1), new ListTag(TagType.INT, new ArrayList<>(List.of(1))) {});
    }

    @Test
    void nullAndOwnBackingListAreRefused() {
        assertThrows(NullPointerException.class, () -> list(TagType.INT).add(null));
        assertThrows(NullPointerException.class, () -> new ListTag(TagType.INT, null));
        // A raw list gets past the generic checks, so the list can be added to itself. Rendering
        // must detect this cycle and throw an exception whose message ends with the label. getRank
        // must throw as well.
        List raw = new ArrayList();
        ListTag tag = new ListTag(TagType.LIST, raw);
        tag.setLabel("mine");
        raw.add(raw);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> tag.render(-1));
        assertTrue(e.getMessage().endsWith("mine"));
        assertThrows(IllegalArgumentException.class, tag::getRank);
    }

    /** A document: header (type byte and name), then a compound of several types, a list and a nested compound. */
    static byte[] document() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: type 10 (read back as a CompoundTag) and the name "root". Each entry after it is
        // a type byte, a writeUTF name and the value.
        out.writeByte(10); out.writeUTF("root");
        out.writeByte(1); out.writeUTF("b"); out.writeByte(-3);
        out.writeByte(2); out.writeUTF("sh"); out.writeShort(300);
        out.writeByte(3); out.writeUTF("i"); out.writeInt(42);
        out.writeByte(4); out.writeUTF("l"); out.writeLong(1L << 40);
        out.writeByte(5); out.writeUTF("f"); out.writeFloat(0.5f);
        out.writeByte(6); out.writeUTF("d"); out.writeDouble(2.25);
        // A byte array is written as an int count followed by the raw bytes.
        out.writeByte(7); out.writeUTF("ba"); out.writeInt(2); out.write(new byte[] {4, 5});
        out.writeByte(8); out.writeUTF("s"); out.writeUTF("hé");
        // A list is written as its element type, 8 (strings here), an int count, and then unnamed
        // elements.
        out.writeByte(9); out.writeUTF("list"); out.writeByte(8); out.writeInt(2); out.writeUTF("x"); out.writeUTF("y");
        // The nested compound holds one int entry and is closed by its own 0 byte.
        out.writeByte(10); out.writeUTF("c"); out.writeByte(3); out.writeUTF("n"); out.writeInt(7); out.writeByte(0);
        out.writeByte(11); out.writeUTF("ia"); out.writeInt(1); out.writeInt(-1);
        // This 0 byte closes the root compound.
        out.writeByte(0);
        // A spare byte after the document, used to check that the reader stops right at the end
        // byte.
        out.writeByte(99);
        return bytes.toByteArray();
    }

    @Test
    void readDocumentReadsEveryEntry() throws IOException {
        InputStream in = new ByteArrayInputStream(document());
        CompoundTag tag = ConfigLoader.readDocument(in);
        CompoundTag nested = new CompoundTag();
        nested.put("n", 7);
        CompoundTag expected = new CompoundTag();
        // Name and value pairs. The values are cast to the exact boxed types expected, such as
        // (byte) -3, (short) 300 and a Long, because boxed equals also compares types.
        Object[] entries = {"b", (byte) -3, "sh", (short) 300, "i", 42, "l", 1L << 40, "f", 0.5f, "d", 2.25,
                "ba", new byte[] {4, 5}, "s", "hé", "list", list(TagType.STRING, "x", "y"), "c", nested, "ia", new int[] {-1}};
        for (int i = 0; i < entries.length; i += 2) {
            expected.put((String) entries[i], entries[i + 1]);
        }
        assertEquals(expected, tag);
        assertEquals(TagType.STRING, ((ListTag) tag.get("list")).getType());
        // The spare 99 is still unread, so readDocument consumed exactly the document.
        assertEquals(99, in.read());
    }

    @Test
    void truncatedOrUnknownInputIsAnIOException() throws IOException {
        byte[] doc = document();
        // Cuts after the first type byte, inside the root name, partway through the entries, and
        // just before the two last bytes so the root's end byte is missing. Each must fail with
        // IOException.
        for (int cut : new int[] {1, 4, 20, doc.length - 2}) {
            assertThrows(IOException.class, () -> ConfigLoader.readDocument(new ByteArrayInputStream(Arrays.copyOf(doc, cut))));
        }
        // A compound header with a zero-length name, followed by the entry type 42, which the
        // reader does not know.
        byte[] unknown = {10, 0, 0, 42};
        assertThrows(IOException.class, () -> ConfigLoader.readDocument(new ByteArrayInputStream(unknown)));
    }

    @Test
    void readTimedReportsASlowReadOnlyWhenVerbose() throws IOException {
        // Drops the 7-byte header (1 type byte + 2 length bytes + 4 for "root"), because readTimed
        // is given a compound body without a header.
        byte[] body = Arrays.copyOfRange(document(), 7, document().length);
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes the report visible in captured as soon as it is printed.
        System.setErr(new PrintStream(captured, true));
        try {
            ConfigLoader.verbose = false;
            ConfigLoader.readTimed(slow(body));
            assertEquals(0, captured.size());
            ConfigLoader.verbose = true;
            CompoundTag tag = ConfigLoader.readTimed(slow(body));
            String report = captured.toString();
            assertTrue(report.contains(tag.describe()), report);
            // The report is expected to show the tag's size divided by 1000 as a float.
            assertTrue(report.contains(String.valueOf(tag.size() / 1000.0F)), report);
            assertTrue(tag.describe().contains("list: LIST"));
        } finally {
            ConfigLoader.verbose = false;
            System.setErr(err);
        }
    }

    /** A stream whose first read takes 20 ms, well over the 5 ms the report waits for. */
    static InputStream slow(byte[] bytes) {
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            // Only the first read() sleeps, so the delay is paid once per stream.
            boolean waited;

            @Override
            public int read() throws IOException {
                if (!waited) {
                    waited = true;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // read() may only throw IOException, so an interruption is wrapped in one.
                        throw new IOException(e);
                    }
                }
                return super.read();
            }
        };
    }
}
