/*
 * Single-method contract that turns a Binding node into a descriptive string.
 */
package app.net;

public interface Describer2 {
   String describe(Binding node);
}
