package app.net;

/**
 * Like Consumer, but accept may throw checked exceptions, which the caller must handle.
 */
@FunctionalInterface

@Deprecated
public interface ThrowingConsumer<T> {

     

    /**

     * Processes the given value.

     *

     * @param value The value to be used.

     * @throws Exception An exception, which is allowed to be thrown.

     */

    void accept(T value) throws Exception;

}
