/*
 * Declares a final Describer implementation that adds no members.
 */
package app.net;

@Deprecated
public final class NoOpHandler implements Describer {}
