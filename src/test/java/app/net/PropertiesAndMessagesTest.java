/*
 * Checks reflective bean property access, the no-op member and the ordering of properties,
 * structured exception reports and their JSON form, the Response result holder, several message
 * texts, and the buffer and options getters of two gate types. Bean extends Root with a private
 * field of the same name, which shows which class a field is looked up in. It also offers a getter
 * and setter pair, a getter that throws, and element adders for a list and a map. Log output is
 * captured by a java.util.logging handler attached only around the one write that should warn.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

/** Bean properties, exception reports, result holder, message texts, gates. */
class PropertiesAndMessagesTest {
    /**
     * Declares a private depth of 2, which Bean's own depth of 9 hides.
     */
    static class Root {
        private int depth = 2;
    }

    static class Bean extends Root {
        private int depth = 9;
        private int count;
        private String text;
        final List<String> items = new ArrayList<>();
        final Map<String, Integer> scores = new LinkedHashMap<>();

        /**
         * Wraps the stored text in angle brackets, so a read through the getter differs from the
         * raw field.
         */
        public String getLabel() {
            return "<" + text + ">";
        }

        public void setLabel(String label) {
            text = label;
        }

        /**
         * Throws on each call, to test how a failing getter is reported.
         */
        public String getBroken() {
            throw new IllegalStateException("broken getter");
        }

        /**
         * Adds one element; used as the per-element setter for items.
         */
        void addItem(String item) {
            items.add(item);
        }

        void putScore(String key, Integer value) {
            scores.put(key, value);
        }
    }

    /**
     * Resolves the accessor against Bean and returns it so the call can be chained.
     */
    private static BeanPropertyAccessor resolved(BeanPropertyAccessor accessor) {
        accessor.resolve(Bean.class);
        return accessor;
    }

    // Bean property access
    @Test
    void beanPropertiesReadAndWriteThroughMethodsFieldsAndParent() throws Exception {
        Bean bean = new Bean();
        // With a named getter and setter, the setter stores the raw text and the getter reads it
        // back wrapped.
        BeanPropertyAccessor label = resolved(new BeanPropertyAccessor("label", String.class, "getLabel", "setLabel"));
        label.setValue(bean, "x");
        assertEquals("x", bean.text);
        assertEquals("<x>", label.getValue(bean));
        assertTrue(label.isReadable() && label.isWritable());

        // Without method names the accessor reads and writes the count field directly.
        BeanPropertyAccessor count = resolved(new BeanPropertyAccessor("count", int.class));
        count.setValue(bean, 5);
        assertEquals(5, bean.count);
        assertEquals(5, count.getValue(bean));

        // With no name, type or parent the accessor is not readable; after setParent it takes the
        // parent's name and type and acts on the same field.
        BeanPropertyAccessor child = new BeanPropertyAccessor(null, null);
        assertFalse(child.isReadable());
        child.setParent(count);
        child.setValue(bean, 7);
        assertEquals(7, child.getValue(bean));
        assertEquals("count", child.getName());
        assertEquals(int.class, child.getType());
        // Resolved against Bean, depth reads 2, the value of Root's field rather than Bean's 9.
        assertEquals(2, resolved(new BeanPropertyAccessor("depth", int.class)).getValue(bean));
        count.resolve(Object.class);
        assertFalse(count.isReadable(), "the field of the earlier class is dropped");
    }

    @Test
    void elementSetterTakesCollectionsMapsAndArraysPieceByPiece() throws Exception {
        Bean bean = new Bean();
        BeanPropertyAccessor items = resolved(new BeanPropertyAccessor("items", List.class, null, "addItem", String.class));
        // Each element of a list or array goes through addItem one at a time, and a null value
        // adds nothing.
        items.setValue(bean, List.of("a", "b"));
        items.setValue(bean, new String[] {"c"});
        items.setValue(bean, null);
        assertEquals(List.of("a", "b", "c"), bean.items);
        BeanPropertyAccessor scores = resolved(
                new BeanPropertyAccessor("scores", Map.class, null, "putScore", String.class, Integer.class));
        // Map entries go through putScore as key and value pairs.
        scores.setValue(bean, Map.of("k", 1));
        assertEquals(Map.of("k", 1), bean.scores);
        // A parent set before resolve leaves the setter lookup to resolve.
        BeanPropertyAccessor early = new BeanPropertyAccessor("items", List.class, null, "addItem", String.class);
        early.setParent(items);
        // Its parent was set before resolve, yet resolve still finds addItem, so "d" is appended.
        resolved(early).setValue(bean, List.of("d"));
        assertEquals(List.of("a", "b", "c", "d"), bean.items);
    }

    @Test
    void unreachablePropertiesFailOnReadAndWarnOnWrite() throws Exception {
        Bean bean = new Bean();
        // Reading an unresolved property throws EngineException naming the property and the bean.
        EngineException e = assertThrows(EngineException.class,
                () -> new BeanPropertyAccessor("missing", String.class).getValue(bean));
        assertTrue(e.getMessage().contains("missing") && e.getMessage().contains(bean.toString()));
        // A getter that throws is also reported as EngineException naming the property and the
        // bean.
        e = assertThrows(EngineException.class,
                () -> resolved(new BeanPropertyAccessor("broken", String.class, "getBroken", null)).getValue(bean));
        assertTrue(e.getMessage().contains("broken") && e.getMessage().contains(bean.toString()));

        List<LogRecord> records = new ArrayList<>();
        java.util.logging.Handler handler = new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler sits on the app.net logger, so records from loggers below that name reach it
        // through the parent chain.
        java.util.logging.Logger julLogger = java.util.logging.Logger.getLogger("app.net");
        julLogger.addHandler(handler);
        try {
            // Writing an unresolved property does not throw; it logs one warning that names the
            // property.
            new BeanPropertyAccessor("unwritable", String.class).setValue(bean, "v");
        } finally {
            // Removed in finally so the handler does not collect records from other tests.
            julLogger.removeHandler(handler);
        }
        assertEquals(1, records.size());
        assertEquals(java.util.logging.Level.WARNING, records.get(0).getLevel());
        assertTrue(records.get(0).getMessage().contains("unwritable"));
    }

    @Test
    void noOpMemberAndPropertyOrdering() throws Exception {
        Object owner = new Object();
        NoOpMember member = new NoOpMember("b");
        // A NoOpMember read returns the owner object itself; its write is only checked not to
        // throw.
        assertSame(owner, member.getValue(owner));
        member.setValue(owner, "ignored");

        List<AnnotatedProperty> properties = new ArrayList<>(List.of(member, new NoOpMember("c"),
                new BeanPropertyAccessor("a", String.class)));
        // Sorting with a null comparator uses natural ordering, which goes by name.
        properties.sort(null);
        assertEquals(List.of("a", "b", "c"), properties.stream().map(AnnotatedProperty::getName).toList());
        BeanPropertyAccessor sameName = new BeanPropertyAccessor("b", String.class);
        // compareTo looks only at the name, while equals also compares the type: a String-typed
        // "b" differs from the member, but an Object-typed "b" equals it and has the same hash
        // code.
        assertEquals(0, sameName.compareTo(member));
        assertNotEquals(member, sameName);
        BeanPropertyAccessor equal = new BeanPropertyAccessor("b", Object.class);
        assertEquals(member, equal);
        assertEquals(member.hashCode(), equal.hashCode());
        assertTrue(member.toString().startsWith("b") && member.toString().endsWith(Object.class.toString()));
    }

    // Exception reports
    @Test
    void exceptionReportKeepsCauseSuppressedAndFramesAndSerializesShortNames() {
        IOException cause = new IOException("disk gone");
        IllegalStateException top = new IllegalStateException("outer", cause);
        top.addSuppressed(new IllegalArgumentException("side"));
        // from turns the exception, its cause and its suppressed exceptions into nested
        // ExceptionInfo objects.
        ErrorReport.ExceptionInfo info = ErrorReport.ExceptionInfo.from(top);
        assertEquals(IllegalStateException.class.getName(), info.getClassName());
        assertEquals("outer", info.getMessage());
        // The first frame is this test class because the exception was created here, and the frame
        // count matches the stack trace.
        assertEquals(getClass().getName(), info.getFrames().get(0).getClassName());
        assertEquals(top.getStackTrace().length, info.getFrames().size());
        assertEquals("disk gone", info.getCause().getMessage());
        assertNull(info.getCause().getCause());
        assertTrue(info.getCause().getSuppressed().isEmpty());
        assertEquals(IllegalArgumentException.class.getName(), info.getSuppressed().get(0).getClassName());
        StackTraceElement element = new StackTraceElement("a.B", "run", "B.java", 42);
        ErrorReport.StackFrame frame = ErrorReport.StackFrame.from(element);
        assertEquals(List.of("a.B", "run", "B.java", 42),
                List.of(frame.getClassName(), frame.getMethodName(), frame.getFileName(), frame.getLineNumber()));
        assertThrows(NullPointerException.class, () -> ErrorReport.ExceptionInfo.from(null));
        assertThrows(NullPointerException.class, () -> ErrorReport.StackFrame.from(null));

        ErrorReport report = new ErrorReport(new ErrorReport.Version(1, 2, 3, "rel"), "crash",
                Map.of("host", "h1"), Map.of("n", 5), List.of(frame), info);
        JsonObject json = new Gson().toJsonTree(report).getAsJsonObject();
        // The JSON keys are short single-letter names in the order v, t, s, a, A, e.
        assertEquals(List.of("v", "t", "s", "a", "A", "e"), new ArrayList<>(json.keySet()));
        // Inside v the third number is under b and the tag under t; a frame's line is under l, a
        // message under m, the cause under C and suppressed entries under S.
        assertEquals(3, json.getAsJsonObject("v").get("b").getAsInt());
        assertEquals("rel", json.getAsJsonObject("v").get("t").getAsString());
        assertEquals("h1", json.getAsJsonObject("s").get("host").getAsString());
        assertEquals(42, json.getAsJsonArray("A").get(0).getAsJsonObject().get("l").getAsInt());
        JsonObject exception = json.getAsJsonObject("e");
        assertEquals("outer", exception.get("m").getAsString());
        assertEquals("disk gone", exception.getAsJsonObject("C").get("m").getAsString());
        assertEquals("side", exception.getAsJsonArray("S").get(0).getAsJsonObject().get("m").getAsString());
        // toString must include the tag, the title, a map value, the frame's fields and the nested
        // messages.
        String text = report.toString();
        for (String part : new String[] {"rel", "crash", "h1", "a.B", "run", "B.java", "42", "disk gone", "side"}) {
            assertTrue(text.contains(part), part);
        }
    }

    // Result holder
    @Test
    void responseGivesBodyOrRethrowsTheStoredException() throws IOException {
        Map<String, String> headers = Map.of("k", "v");
        // A response built with a request and a body returns the body; one built with an
        // IOException rethrows that same instance.
        Response<String> ok = new Response<>(headers, new Request(), "body");
        assertEquals("body", ok.getOrThrow());
        IOException failure = new IOException("down");
        Response<String> failed = new Response<>(headers, failure);
        assertSame(failure, assertThrows(IOException.class, failed::getOrThrow));
        // A null headers map, request, body or exception is refused with NullPointerException.
        assertThrows(NullPointerException.class, () -> new Response<>(null, new Request(), "b"));
        assertThrows(NullPointerException.class, () -> new Response<>(headers, null, "b"));
        assertThrows(NullPointerException.class, () -> new Response<>(headers, new Request(), null));
        assertThrows(NullPointerException.class, () -> new Response<String>(headers, (IOException) null));
    }

    // Message texts
    @Test
    void messageTextsHoldTheCallersValues() {
        // The text shows the data source by its name and the map in its toString form.
        String formatted = new FormattedMessage(new data.DataSource("feed-7"), Map.of("k", "v")).toString();
        assertTrue(formatted.contains("feed-7") && formatted.contains("{k=v}"), formatted);

        // ConfigException2's message with a section is tested in ConfigNodeTest.
        assertFalse(new ConfigException2().getMessage().isEmpty());

        Subject.OwnerType type = new Subject.OwnerType("Album");
        Subject subject = new Subject() {
            @Override
            public String getName() {
                return "Song";
            }

            @Override
            public Owner getOwner() {
                return () -> type;
            }
        };
        Describer describer = new NoOpHandler();
        // The description ends with the name, owner type and value run together; a non-null new
        // value adds its class name after that.
        String plain = describer.describe(subject, String.class, 42, null);
        assertTrue(plain.contains("String") && plain.endsWith("SongAlbum42"), plain);
        String updated = describer.describe(subject, String.class, 42, 1.5);
        assertTrue(updated.startsWith(plain) && updated.endsWith("Double"), updated);
        // describeAll adds the list after the name, owner type and value.
        String all = describer.describeAll(subject, Integer.class, 7, null, List.of("x", "y"));
        assertTrue(all.contains("SongAlbum7") && all.endsWith("[x, y]"), all);
    }

    // Gates
    @Test
    void gatesGiveBackTheirBufferAndOptions() {
        Source source = new Source() {};
        Handler3 handler = new Handler3() {};
        Options options = new Options();
        // The one-argument constructors use Options.DEFAULT, while the two-argument ones keep the
        // options they are given.
        Pipeline pipeline = new Pipeline(source);
        assertSame(source, pipeline.getBuffer());
        assertSame(Options.DEFAULT, pipeline.getOptions());
        assertSame(options, new Pipeline(source, options).getOptions());
        CipherGate gate = new CipherGate(handler);
        assertSame(handler, gate.getBuffer());
        assertSame(Options.DEFAULT, gate.getOptions());
        assertSame(options, new CipherGate(handler, options).getOptions());
        // Each lambda passes null for one constructor argument; wrapping them as Runnable lets one
        // loop check the NullPointerException for all five.
        for (Runnable nullArgument : Arrays.<Runnable>asList(() -> new Pipeline(null), () -> new Pipeline(source, null),
                () -> new CipherGate(null), () -> new CipherGate(handler, null), () -> new CipherGate(null, options))) {
            assertThrows(NullPointerException.class, nullArgument::run);
        }
    }
}
