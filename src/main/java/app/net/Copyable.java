package app.net;

/**
 * An object that can make a copy of itself.
 */
public interface Copyable<T> {
    /**
     * Implementations may narrow the return type to their own class.
     */
    Copyable<T> copy();
}
