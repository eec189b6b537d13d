/*
 * Callback taking long values, alone or with a name, plus start, end and flush signals.
 */
package app.net;

public interface NumericSink
{
  public abstract void mark(long value);
  
  public abstract void mark(String name, long value);
  
  public abstract void end();
  
  public abstract void start();
  
  public abstract void flush();
}
