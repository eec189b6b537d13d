/*
 * Callback that receives a byte array through a single accept method.
 */
package app.net;

@Deprecated
public abstract interface BufferConsumer
{
  public abstract void accept(byte[] data);
}
