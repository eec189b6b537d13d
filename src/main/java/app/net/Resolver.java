package app.net;

/**
 * Turns a node of the kind it is registered for into a value.
 */
public abstract class Resolver {
    /**
     * Called only for nodes whose kind this resolver is registered under.
     */
    public abstract Object evaluate(Binding binding);
}
