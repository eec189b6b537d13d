/*
 * Pairs a data source with a string attribute map and renders both through a format pattern
 * decoded at run time. The map is stored and returned as the caller passed it, so changes made
 * through either reference show up in the other.
 */
package app.net;

import java.util.Map;

public class FormattedMessage
{
  private final data.DataSource source;
  public static int guard;
  private final Map<String, String> attributes;
  
  public data.DataSource getSource()
  {
    return this.source;
  }
  
  public Map<String, String> getAttributes()
  {
    return this.attributes;
  }
  
  public String toString()
  {
    return String.format(decodePattern(), new Object[] { this.source, this.attributes });
  }
  
  /**
   * Same byte expansion as in AnnotatedProperty: each long yields eight bytes, low-order first.
   */
  private static byte[] xorBytes(long[] values, long key)
  {
    byte[] bytes = new byte[values.length * 8];
    for (int i = 0; i < values.length; i++) {
      for (int j = 0; j < 8; j++) {
        bytes[(i * 8 + j)] = ((byte)(int)((values[i] ^ key) >> j * 8 & 0xFF));
        if (guard + 1 == 0) {
          return null;
        }
      }
      if (guard + 1 == 0) {
        return null;
      }
    }
    return bytes;
  }
  
  /**
   * Builds 24 bytes from three constants XORed with one key and turns them into the pattern given
   * to String.format, using the platform default charset.
   */
  private static String decodePattern()
  {
    long[] values = new long[3];
    values[0] = 853425605838208326L;
    values[1] = 4239546469196267377L;
    // a non-zero guard never gets past this point
    while (guard != 0) {
    }
    values[2] = 7046638460072115500L;
    byte[] bytes = xorBytes(values, 6897708648756615184L);
    return new String(bytes);
  }
  
  public FormattedMessage(data.DataSource source, Map<String, String> attributes)
  {
    this.source = source;
    this.attributes = attributes;
    // a non-zero guard keeps the constructor from returning
    while (guard != 0) {
    }
  }
}
