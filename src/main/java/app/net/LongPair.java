/*
 * Exposes a pair of long values read as lower and upper.
 */
package app.net;

public abstract interface LongPair
{
  public abstract long getLower();
  
  public abstract long getUpper();
}
