/*
 * Deprecated functional contract that builds a RuntimeException from a message string.
 */
package app.net;

@FunctionalInterface
@Deprecated
public interface ExceptionFactory {
   RuntimeException create(String message);
}
