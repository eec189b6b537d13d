/*
 * Unit tests for a group of small helpers: precondition checks with formatted messages, a
 * glob-style matcher, a named-placeholder template that both fills and parses strings, read-only
 * list views over arrays, an insertion-ordered list multimap and a mutable counter. Each test
 * builds its own objects, so the tests share no state and can run in any order. The assertions pin
 * exact messages, orders and identities, so a change to any helper's formatting, ordering or
 * copying shows up here.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class TextUtilsTest {

    // Preconditions

    @Test
    void preconditionsFormatTheirMessages() {
        Object value = new Object();
        // checkNotNull returns the very object it was given, so it can be used inline; assertSame
        // checks identity, not just equality.
        assertSame(value, Preconditions.checkNotNull(value, "%s missing", "key"));
        assertSame(value, Preconditions.checkNotNull(value));
        // A passing check returns normally, so its message is never seen.
        Preconditions.checkArgument(true, "never %s", "shown");

        // The message is the format with the arguments substituted, here "%s missing" with "key".
        assertEquals("key missing", assertThrows(NullPointerException.class,
                () -> Preconditions.checkNotNull(null, "%s missing", "key")).getMessage());
        // %s with a String and %d with an Integer mix in one message.
        assertEquals("a and 3", assertThrows(IllegalArgumentException.class,
                () -> Preconditions.checkArgument(false, "%s and %d", "a", 3)).getMessage());
        // A long argument for %d prints as plain 5, with no suffix.
        assertEquals("size 5", assertThrows(IllegalArgumentException.class,
                () -> Preconditions.checkArgument(false, "size %d", 5L)).getMessage());
        assertEquals("ratio 0.5", assertThrows(IllegalArgumentException.class,
                () -> Preconditions.checkArgument(false, "ratio %s", 0.5)).getMessage());
    }

    /**
     * Without a message the exceptions still have these types; their messages are not checked.
     */
    @Test
    void preconditionsWithoutMessageThrowTheirTypes() {
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkArgument(false));
    }

    // WildcardMatcher

    @Test
    void wildcardStarAndQuestionMark() {
        // A star spans any run of characters and a question mark exactly one, so "a?c" fails on
        // "abbc", which has two characters between a and c.
        assertTrue(WildcardMatcher.matches2("a*c", "abbbc"));
        assertTrue(WildcardMatcher.matches2("a?c", "abc"));
        assertFalse(WildcardMatcher.matches2("a?c", "abbc"));
        assertTrue(WildcardMatcher.matches2("*", "anything"));
        // A dot is literal rather than a regex wildcard, so "a.c" does not match "abc".
        assertFalse(WildcardMatcher.matches2("a.c", "abc"));
        // Backslash followed by E is matched as two literal characters and the star after it still
        // works, covering "end".
        assertTrue(WildcardMatcher.matches2("\\E*", "\\Eend"));
    }

    @Test
    void wildcardEmptyPatternAndNulls() {
        // An empty pattern matches only the empty string, and a null pattern or text throws rather
        // than returning false.
        assertTrue(WildcardMatcher.matches2("", ""));
        assertFalse(WildcardMatcher.matches2("", "a"));
        assertThrows(NullPointerException.class, () -> WildcardMatcher.matches2(null, "a"));
        assertThrows(NullPointerException.class, () -> WildcardMatcher.matches2("a", null));
    }

    // Template

    @Test
    void templateFillsAndMatchesNamedPlaceholders() {
        // Both {name} and %name% mark placeholders; the set lists the names allowed.
        Template template = new Template("user={user}, id=%id%", Set.of("user", "id"));
        // fill asks the function for each placeholder's value by name: user gives "ann" and any
        // other name "7".
        assertEquals("user=ann, id=7", template.fill(name -> name.equals("user") ? "ann" : "7"));
        // matchOne parses a whole string back into a map from name to captured text, and gives
        // null when the string does not fit.
        assertEquals(Map.of("user", "bob", "id", "9"), template.matchOne("user=bob, id=9"));
        assertNull(template.matchOne("other"));
        // requireNames returns the template itself when every given name is present, so it can be
        // chained.
        assertSame(template, template.requireNames("user", "id"));
    }

    @Test
    void templateMatchFindsEveryOccurrence() {
        // This constructor takes a function giving the regex for each name; here every value is
        // one or more word characters.
        Template template = new Template("{k}=({v});", name -> "\\w+");
        // match collects every occurrence in order instead of demanding a whole-string fit, so the
        // trailing "x" is skipped; the parentheses and semicolon in the pattern are literal.
        assertEquals(List.of(Map.of("k", "a", "v", "1"), Map.of("k", "b", "v", "2")),
                template.match("a=(1);b=(2);x"));
        assertEquals(List.of(), template.match(""));
    }

    @Test
    void templateGroupsInValueRegexesKeepPlaceholdersApart() {
        // Each value regex has capturing groups of its own, yet p and q still get their whole
        // values "xy" and "xyy", not the group contents.
        Template template = new Template("{p}-{q}", name -> "(x)(y+)");
        assertEquals(Map.of("p", "xy", "q", "xyy"), template.matchOne("xy-xyy"));
    }

    @Test
    void templateErrorsHoldTheCallersValues() {
        // A placeholder whose name is not allowed fails at construction, and the message names it.
        IllegalArgumentException unresolved = assertThrows(IllegalArgumentException.class,
                () -> new Template("{a} {unknown}", Set.of("a")));
        assertTrue(unresolved.getMessage().contains("unknown"));

        Template template = new Template("id={id}", name -> "\\d+");
        // parseOrThrow is the throwing form of the whole-string parse, and its message quotes the
        // input.
        IllegalArgumentException noMatch = assertThrows(IllegalArgumentException.class,
                () -> template.parseOrThrow("id=x1"));
        assertTrue(noMatch.getMessage().contains("id=x1"));
        assertEquals(Map.of("id", "12"), template.parseOrThrow("id=12"));

        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
                () -> template.requireNames("id", "absent"));
        assertTrue(missing.getMessage().contains("absent"));

        // fill checks each value against its placeholder's regex; "abc" is not digits, so the
        // message names both value and placeholder.
        IllegalArgumentException badValue = assertThrows(IllegalArgumentException.class,
                () -> template.fill(name -> "abc"));
        assertTrue(badValue.getMessage().contains("abc") && badValue.getMessage().contains("id"));

        // A null value is refused with the placeholder's name instead of being written out as
        // text.
        IllegalArgumentException nullValue = assertThrows(IllegalArgumentException.class,
                () -> new Template("{slot}", Set.of("slot")).fill(name -> null));
        assertTrue(nullValue.getMessage().contains("slot"));
    }

    // Lists2 and ListMultimap

    @Test
    void listViewsAreBackedByTheArraysAndReadOnly() {
        String[] a = {"a", "b"};
        String[] b = {"c", "d", "e"};
        // concat and asList are live views: writes to the arrays after the views exist show
        // through them.
        List<String> joined = Lists2.concat(a, b);
        List<String> view = Lists2.asList(a);
        assertEquals(List.of("a", "b", "c", "d", "e"), joined);
        b[1] = "D";
        a[0] = "A";
        assertEquals("D", joined.get(3));
        assertEquals(List.of("A", "b"), view);
        // With an empty first array, concat yields just the second array.
        assertEquals(List.of("c", "D", "e"), Lists2.concat(new String[0], b));
        // Both views refuse writes, set as well as add.
        assertThrows(UnsupportedOperationException.class, () -> joined.set(0, "x"));
        assertThrows(UnsupportedOperationException.class, () -> view.add("x"));
    }

    @Test
    void listViewIndexErrors() {
        List<String> joined = Lists2.concat(new String[] {"a"}, new String[] {"b"});
        List<String> view = Lists2.asList(new String[] {"a"});
        // Index errors carry the bad index in their message, and negative indices throw instead of
        // counting from the end.
        IndexOutOfBoundsException past = assertThrows(IndexOutOfBoundsException.class, () -> joined.get(7));
        assertTrue(past.getMessage().contains("7"));
        assertTrue(assertThrows(IndexOutOfBoundsException.class, () -> view.get(5)).getMessage().contains("5"));
        assertThrows(IndexOutOfBoundsException.class, () -> joined.get(-1));
        assertThrows(IndexOutOfBoundsException.class, () -> view.get(-1));
    }

    @Test
    void multimapKeepsKeyOrderValueOrderAndDuplicates() {
        ListMultimap<String, Integer> map = new ListMultimap<>();
        map.addValue("z", 1);
        map.addValue("a", 2);
        map.addValue("z", 1);
        map.addValue("z", 3);
        // Keys keep first-insertion order, so z comes before a, and each key keeps its values in
        // order with duplicates: z holds 1, 1, 3.
        assertEquals(List.of("z", "a"), List.copyOf(map.keySet()));
        assertEquals(List.of(1, 1, 3), map.get("z"));
    }

    // MutableInteger

    @Test
    void mutableIntegerCountsComparesAndCopies() {
        MutableInteger counter = new MutableInteger(4);
        // Trace: 4 is returned and the value becomes 5, incrementing gives 6, adding -3 gives 3.
        assertEquals(4, counter.getAndIncrement());
        assertEquals(6, counter.incrementAndGet());
        assertEquals(3, counter.addAndGet(-3));
        // copy is a distinct object, equal in value and hash; bumping the copy to 4 leaves the
        // original at 3.
        MutableInteger copy = counter.copy();
        assertNotSame(counter, copy);
        assertEquals(counter, copy);
        assertEquals(counter.hashCode(), copy.hashCode());
        copy.incrementAndGet();
        assertEquals(3, counter.intValue());
        assertNotEquals(counter, copy);
        // Ordering follows the current value: 3 against 4, and equal values compare as 0.
        assertTrue(counter.compareTo(copy) < 0 && copy.compareTo(counter) > 0);
        assertEquals(0, counter.compareTo(new MutableInteger(3)));
    }
}
