/*
 * Checks the node model, token and event kinds, positioned parse and config errors, and the
 * expansion of environment variables inside scalar text. Small subclasses make abstract or
 * constructor-restricted types buildable here. The shared START and END objects let assertSame
 * show where positions end up. The expansion tests read the real environment and are skipped
 * unless PATH is set and non-empty and the UNSET name is absent.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Node model, token kinds, positioned parse errors, environment variables in values. */
class ModelTest {
    /**
     * Shared as objects: assertSame checks rely on these exact instances being passed through.
     */
    private static final Position START = new Position(3, 7);
    private static final Position END = new Position(3, 19);
    /**
     * An environment name the expansion tests need to be unset; they are skipped if it is set.
     */
    private static final String UNSET = "MODEL_TEST_NEVER_SET_4711";

    /**
     * A minimal ConfigurableNode with an empty item list, used to test the required config and
     * moving the end.
     */
    static class Items extends ConfigurableNode<String> {
        Items(Options.Config config) {
            super(new Key("java.util.List"), START, END, config);
        }

        @Override
        public List<String> getItems() {
            return List.of();
        }

        @Override
        public Handler2 buildHandler() {
            return Handler2.anchor;
        }
    }

    /**
     * Subclass so the test can build a ParseFailure from a message, a position, a value and the
     * value's position.
     */
    static class Failure extends ParseFailure {
        Failure(String message, Position position, String value, Position valuePosition) {
            super(message, position, value, valuePosition);
        }
    }

    /**
     * Subclass so the test can build a ConfigException from a start, a message and an end.
     */
    static class ConfigFailure extends ConfigException {
        ConfigFailure(Position start, Object message, Position end) {
            super(start, message, end);
        }
    }

    // Node model
    @Test
    void delegatingLayoutTakesOverItsDelegatesKindAndPositions() {
        Variable variable = new Variable(new Key("app.Custom"), "text", START, END);
        DelegatingLayout layout = new DelegatingLayout(variable);
        assertSame(variable, layout.getDelegate());
        assertEquals(new Key("app.Custom"), layout.getKind());
        // The layout's owner and parent are the delegate's start and end positions.
        assertSame(START, layout.getOwner());
        assertSame(END, layout.getParent());
        // The layout builds the anchor handler, while the variable itself builds the scalar one.
        assertEquals(Handler2.anchor, layout.buildHandler());
        assertEquals(Handler2.scalar, variable.buildHandler());
    }

    @Test
    void targetClassIsOnlyNarrowedAndKindIsRequired() {
        // The target class changes only when it narrows: Object to Number to Integer takes effect,
        // but the later Number and Object calls are ignored.
        Variable variable = new Variable(Key.DEFAULT, "1", START, END);
        assertEquals(Object.class, variable.getTargetClass());
        variable.setTargetClass(Number.class);
        variable.setTargetClass(Integer.class);
        variable.setTargetClass(Number.class);
        variable.setTargetClass(Object.class);
        assertEquals(Integer.class, variable.getTargetClass());
        // setKind(null) throws and leaves the kind unchanged.
        assertThrows(NullPointerException.class, () -> variable.setKind(null));
        assertEquals(Key.DEFAULT, variable.getKind());
    }

    @Test
    void matchesTargetRules() {
        Variable custom = new Variable(new Key("app.Custom"), "x", START, END);
        assertFalse(custom.matchesTarget(), "target not narrowed: the kind decides");
        custom.setTargetClass(Integer.class);
        assertTrue(custom.matchesTarget(), "resolved, non-universal, non-default, narrowed");
        custom.setOverride(false);
        assertFalse(custom.matchesTarget(), "an override wins");
        custom.setOverride(null);
        // The resolved field is written directly to switch the node to the unresolved case.
        custom.resolved = false;
        assertFalse(custom.matchesTarget(), "unresolved: the kind decides");

        Variable named = new Variable(new Key("java.lang.Integer"), "1", START, END);
        named.resolved = false;
        named.setTargetClass(Integer.class);
        assertTrue(named.matchesTarget(), "the kind accepts the class it names");

        // A kind under the universal prefix does not match on its own; only an override of true
        // makes it match.
        Variable universal = new Variable(new Key(Key.UNIVERSAL_PREFIX + "int"), "1", START, END);
        universal.setTargetClass(Integer.class);
        assertFalse(universal.matchesTarget());
        universal.setOverride(true);
        assertTrue(universal.matchesTarget());

        // The default kind with a narrowed target does not match either.
        Variable plain = new Variable(Key.DEFAULT, "1", START, END);
        plain.setTargetClass(Integer.class);
        assertFalse(plain.matchesTarget());
    }

    @Test
    void configurableNodeRequiresAConfigAndMovesItsEnd() {
        Items items = new Items(Options.Config.FLOW);
        assertEquals(Options.Config.FLOW, items.getConfig());
        assertThrows(NullPointerException.class, () -> items.setConfig(null));
        assertEquals(Options.Config.FLOW, items.getConfig());
        // A null config is refused at construction, as with setConfig(null), which keeps the old
        // value.
        assertThrows(NullPointerException.class, () -> new Items(null));
        Position moved = new Position(9, 1);
        // setSource moves only the end: getParent returns the new position, while getOwner stays
        // START.
        items.setSource(moved);
        assertSame(moved, items.getParent());
        assertSame(START, items.getOwner());
    }

    // Token kinds
    @Test
    void tokensKeepTheirDataAndReportTheirKind() {
        Document document = new Document();
        Tag tag = new Tag();
        CommentToken comment = new CommentToken(document, "# note", START, END);
        assertSame(document, comment.getOwner());
        assertEquals("# note", comment.getText());
        TagNode tagNode = new TagNode(tag, START, END);
        assertSame(tag, tagNode.getTag());
        assertEquals("anchor1", new NamedAliasNode("anchor1", START, END).getName());
        DecodedNameSpec scalar = new DecodedNameSpec("value", START, END, true);
        assertEquals("value", scalar.getName());
        assertTrue(scalar.isCached());
        assertEquals(OutputOptions.ScalarStyle.PLAIN, scalar.getMode());
        // The five-argument constructor accepts a null value, and its false flag is what isCached
        // reports.
        assertFalse(new DecodedNameSpec(null, false, START, END, OutputOptions.ScalarStyle.PLAIN).isCached());

        // The two arrays are paired by index; each event must report its kind and hold START and
        // END as the same objects.
        Event[] events = {new KeyToken(START, END), comment, tagNode, new NamedAliasNode("a", START, END),
                scalar, new FlowMappingEndEvent(START, END)};
        Event.EventType[] kinds = {Event.EventType.Key, Event.EventType.Comment, Event.EventType.Tag,
                Event.EventType.Alias, Event.EventType.Scalar, Event.EventType.FlowMappingEnd};
        for (int i = 0; i < events.length; i++) {
            assertEquals(kinds[i], events[i].getKind());
            assertSame(START, events[i].getStart());
            assertSame(END, events[i].getEnd());
        }
        // The stream end token reports its kind as a Base.Kind rather than an Event.EventType, so
        // it is checked separately.
        StreamEndToken streamEnd = new StreamEndToken(START, END);
        assertEquals(Base.Kind.StreamEnd, streamEnd.getKind());
        assertSame(START, streamEnd.getStart());
        assertSame(END, streamEnd.getEnd());
    }

    @Test
    void tokensRefuseNulls() {
        assertThrows(NullPointerException.class, () -> new CommentToken(null, "text", START, END));
        assertThrows(NullPointerException.class, () -> new CommentToken(new Document(), null, START, END));
        assertThrows(NullPointerException.class, () -> new NamedAliasNode(null, START, END));
        assertThrows(NullPointerException.class, () -> new DecodedNameSpec("n", false, START, END, null));
    }

    // Positioned parse errors
    @Test
    void parseErrorsCarryMessageValueAndPositions() {
        Failure failure = new Failure("bad number", START, "12x", END);
        assertSame(START, failure.getPosition());
        assertEquals("12x", failure.getValueString());
        assertSame(END, failure.getValuePosition());
        // The message must contain the text, the bad value, and the string forms of both
        // positions.
        for (String part : new String[] {"bad number", "12x", START.toString(), END.toString()}) {
            assertTrue(failure.getMessage().contains(part), part);
        }

        ConfigFailure config = new ConfigFailure(START, "no such section", END);
        assertSame(START, config.getPosition());
        assertSame(END, config.getValuePosition());
        // A ConfigException's value string ends with its message.
        assertTrue(config.getValueString().endsWith("no such section"));
        assertTrue(config.getMessage().contains("no such section"));
        assertTrue(config.getMessage().contains(START.toString()));
        assertTrue(config.getMessage().contains(END.toString()));
    }

    // Environment variables in values
    @Test
    void variableExpanderExpandsEnvironmentThroughBase2() {
        String path = System.getenv("PATH");
        // Skips rather than fails when the environment does not match what the test needs.
        assumeTrue(path != null && !path.isEmpty() && System.getenv(UNSET) == null);
        Base2 expander = new VariableExpander();
        // A reference to PATH expands to its value whether it has surrounding spaces, a default or
        // a required suffix.
        assertEquals(path, expander.evaluate(variable("${PATH}")));
        assertEquals(path, expander.evaluate(variable("${ PATH:-fallback }")));
        assertEquals(path, expander.evaluate(variable("${PATH:?required}")));
        // For an unset name both :- and - give the fallback, and a bare reference gives the empty
        // string.
        assertEquals("fallback", expander.evaluate(variable("${" + UNSET + ":-fallback}")));
        assertEquals("fallback", expander.evaluate(variable("${" + UNSET + "-fallback}")));
        assertEquals("", expander.evaluate(variable("${" + UNSET + "}")));
        // Both required operators fail on an unset name, with a message naming the variable and
        // the given text.
        for (String operator : new String[] {"?", ":?"}) {
            ExpansionException e = assertThrows(ExpansionException.class,
                    () -> expander.evaluate(variable("${" + UNSET + operator + "required}")));
            assertTrue(e.getMessage().contains(UNSET) && e.getMessage().contains("required"), e.getMessage());
        }
        // The three-argument constructor expands in the same way.
        Base2 other = new VariableExpander(new Node(), List.of(), new BufferSettings());
        assertEquals(path, other.evaluate(variable("${PATH}")));
        // A node whose kind is not the expander's default key is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> expander.evaluate(new Variable(new Key("other"), "${PATH}", START, END)));
    }

    @Test
    void emptyValueFailsOnlyTheStrictRequiredOperator() {
        VariableExpander expander = new VariableExpander();
        // expand takes a name, an operator, a word and the current value; with an empty value only
        // :? fails, ? and - return the empty value, and :- gives the word.
        ExpansionException e = assertThrows(ExpansionException.class, () -> expander.expand("NAME", ":?", "why", ""));
        assertTrue(e.getMessage().contains("NAME") && e.getMessage().contains("why"));
        assertEquals("", expander.expand("NAME", "?", "why", ""));
        assertEquals("alt", expander.expand("NAME", ":-", "alt", ""));
        assertEquals("", expander.expand("NAME", "-", "alt", ""));
    }

    private static Variable variable(String text) {
        // Uses the expander's default key so that evaluate accepts the node.
        return new Variable(VariableExpander.defaultKey, text, START, END);
    }
}
