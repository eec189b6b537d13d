package app.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns nodes into values through the Resolver registered under each node's Key.
 */
public class Base2 {
    /**
     * The resolvers by the kind of node they evaluate; subclasses register theirs here.
     */
    protected final Map<Key, Resolver> evaluators = new HashMap<>();
    protected final Node root;
    protected final Collection<Node> nodes;
    protected final BufferSettings settings;

    public Base2(Node root, Collection<Node> nodes, BufferSettings settings) {
        this.root = root;
        this.nodes = nodes;
        this.settings = settings;
    }

    public Base2(BufferSettings settings) {
        // Starts with a fresh root and an empty, growable node list.
        this(new Node(), new ArrayList<>(), settings);
    }

    /**
     * Evaluates the node with the resolver registered under its kind.
     *
     * @throws IllegalArgumentException if no resolver is registered for the node's kind
     */
    public Object evaluate(Binding node) {
        // The resolver is looked up by the node's kind alone; one resolver serves every node of
        // that kind.
        Resolver resolver = evaluators.get(node.getKind());
        if (resolver == null) {
            // A kind with no registered resolver fails here instead of evaluating to null.
            throw new IllegalArgumentException("No resolver for kind " + node.getKind());
        }
        return resolver.evaluate(node);
    }

    protected String getText(Variable variable) {
        return variable.getText();
    }
}
