/*
 * Converter turns any object into a Binding through its single method.
 */
package app.net;

public interface Converter {
Binding convert(Object o);
}
