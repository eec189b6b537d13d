/*
 * Checks how ConfigNode stores values in a parent node, its bulk and copy setters, its refusal of
 * nulls, its chainable options store, and the text of ConfigException2's message. Each test builds
 * its own nodes, so no state is shared between tests. Stored values are read back through valueOf,
 * which reaches getValue through a BaseNode cast.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** ConfigNode and ConfigException2's message. */
@SuppressWarnings("deprecation")
class ConfigNodeTest {

    /**
     * Reads a stored value from an Attributed node; the cast throws ClassCastException if the node
     * is not a BaseNode.
     */
    static Object valueOf(Attributed node, String key) {
        return ((BaseNode) node).getValue(key);
    }

    @Test
    void putMakesAParentOnFirstUseAndForwardsToIt() {
        ConfigNode node = new ConfigNode();
        assertNull(node.getParent());
        node.put("a", 1);
        Attributed parent = node.getParent();
        assertNotNull(parent);
        node.put("b", 2);
        assertSame(parent, node.getParent());
        assertEquals(1, valueOf(parent, "a"));
        assertEquals(2, valueOf(parent, "b"));
        // The key is stored only in the parent, not in the node that received the put.
        assertNull(node.getValue("a"));

        // A parent passed to the constructor is used as given, so put writes straight into it.
        ConfigNode given = new ConfigNode();
        new ConfigNode(given).put("c", 3);
        assertEquals(3, given.getValue("c"));
    }

    @Test
    void setAllPutsEveryEntry() {
        ConfigNode node = new ConfigNode();
        Map<String, Object> entries = new LinkedHashMap<>();
        entries.put("x", "one");
        entries.put("y", 2);
        node.setAll(entries);
        assertEquals("one", valueOf(node.getParent(), "x"));
        assertEquals(2, valueOf(node.getParent(), "y"));
    }

    @Test
    void copyFromMakesACopyOfTheOtherNodeTheParent() {
        ConfigNode other = new ConfigNode();
        other.put("k", "v");
        ConfigNode node = new ConfigNode();
        node.copyFrom(other);
        Attributed copy = node.getParent();
        // copyFrom copies two levels: the new parent is not the other node, and its own parent is
        // a separate copy too, so a later put on the other node leaves the copy unchanged.
        assertNotSame(other, copy);
        assertNotSame(other.getParent(), copy.getParent());
        assertEquals("v", valueOf(copy.getParent(), "k"));
        other.put("k", "changed");
        assertEquals("v", valueOf(copy.getParent(), "k"));
    }

    @Test
    void nullsAreRefused() {
        ConfigNode node = new ConfigNode(new ConfigNode());
        assertThrows(NullPointerException.class, () -> node.setParent(null));
        // A refused setParent must leave the earlier parent in place.
        assertNotNull(node.getParent());
        assertThrows(NullPointerException.class, () -> node.put(null, 1));
        assertThrows(NullPointerException.class, () -> node.setAll(null));
        assertThrows(NullPointerException.class, () -> node.copyFrom(null));
    }

    @Test
    void storeIsOneChainableOptionsBoundToTheNode() {
        ConfigNode node = new ConfigNode();
        FluentOptions store = node.getStore();
        assertSame(store, node.getStore());
        assertSame(store, node.getConfig());
        assertSame(node, store.getBase());
        // Each setter returns the same options object, so chained calls all act on one store.
        assertSame(store, store.setSymbol('#').setFlag(true));
        assertEquals('#', store.getSymbol());
        assertTrue(store.isFlag());
    }

    @Test
    void configException2MessageNamesSectionKeyAndMessage() {
        ConfigNode section = new ConfigNode();
        section.setName("server");
        String message = new ConfigException2(section, "port", "out of range").getMessage();
        assertTrue(message.contains("server"), message);
        // Checks order: the section name comes before the key, and the key comes before the
        // message.
        assertTrue(message.indexOf("server") < message.indexOf("port"), message);
        assertTrue(message.indexOf("port") < message.indexOf("out of range"), message);
    }
}
