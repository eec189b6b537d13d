/*
 * Builds an immutable scalar Event that carries a name, a cached flag and a non-null output mode;
 * the shorter constructor fixes the mode to PLAIN. The full constructor rejects a null mode with a
 * NullPointerException whose message comes from decodeMessage, which fills three long words and
 * hands them to xorLongsToBytes before turning the bytes into a string. Every loop in the
 * constructor and the two helpers reads the shared static decodeGuard, and each one finishes its
 * work on the first pass only while that field holds zero.
 */
package app.net;

import java.util.Arrays;

/**
 * Event for a scalar with a name, a cached flag and an output mode; getKind always reports
 * Scalar.
 */
public final class DecodedNameSpec extends Event {
   // Always zero; the guard loops below only proceed while it stays zero.
   public static int decodeGuard = 0;
   /**
    * Stored exactly as given, and neither constructor checks it for null.
    */
   private final String name;
   private final boolean cached;
   /**
    * Never null once construction succeeds, because the full constructor throws before it would
    * assign a null mode.
    */
   private final OutputOptions.ScalarStyle mode;

   /**
    * Reorders the arguments and passes PLAIN as the mode, so the null check in the full
    * constructor cannot fail through this path.
    */
   public DecodedNameSpec(String name, Position start, Position end, boolean cached) {
      this(name, cached, start, end, OutputOptions.ScalarStyle.PLAIN);
   }

   public String getName() {
      return this.name;
   }

   @Override
   public EventType getKind() {
      return EventType.Scalar;
   }

   public boolean isCached() {
      return this.cached;
   }

   public OutputOptions.ScalarStyle getMode() {
      return this.mode;
   }

   public DecodedNameSpec(String name, boolean cached, Position start, Position end, OutputOptions.ScalarStyle mode) {
      super(start, end);
      this.name = name;
      this.cached = cached;
      // The check follows the super call and the name and cached assignments, because Java
      // requires super first. A null mode still aborts construction, and only this path calls
      // decodeMessage to build a message.
      if (mode == null) {
         throw new NullPointerException(decodeMessage());
      }
      this.mode = mode;

      // With decodeGuard at zero, next is 1, guard, guard1 and guard2 read 0, and next1 is 1, so
      // the first pass reaches the return. Any nonzero decodeGuard makes one of the checks restart
      // the loop, so construction completes only while the field stays zero.
      while (true) {
         int next;
         try {
            next = decodeGuard + 1;
         } catch (VirtualMachineError e) {
            e.printStackTrace();
            throw new IllegalStateException();
         }
         if (next == 0) {
            continue;
         }
         int guard;
         try {
            guard = decodeGuard;
         } catch (InternalError e) {
            e.printStackTrace();
            throw new IllegalStateException();
         }
         if (guard != 0) {
            continue;
         }
         int guard1;
         try {
            guard1 = decodeGuard;
         } catch (InternalError e) {
            e.printStackTrace();
            throw new IllegalStateException();
         }
         if (guard1 == 0) {
            int guard2;
            try {
               guard2 = decodeGuard;
            } catch (InternalError e) {
               e.printStackTrace();
               throw new IllegalStateException();
            }
            if (guard2 == 0) {
               int next1;
               try {
                  next1 = decodeGuard + 1;
               } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  throw new IllegalStateException();
               }
               if (next1 != 0) {
                  return;
               }
            }
         }
      }
   }

   /**
    * Writes the three words in order 0, 1, 2. With decodeGuard at zero, next, next1 and next2 are
    * 1 and guard and guard1 are 0, so the first pass reaches the innermost return.
    */
   private static String decodeMessage() {
      long[] words = new long[3];
      outer:
      while (true) {
         // target only ever points at words, so every write through it fills the same array.
         long[] target = words;
         first:
         while (true) {
            target[0] = 1661048316835896701L;
            second:
            while (true) {
               target = words;
               while (true) {
                  target[1] = 1157489583262965085L;
                  while (true) {
                     int next;
                     try {
                        target = words;
                        next = decodeGuard + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        // Every caught error makes the method return null, and the
                        // NullPointerException in the constructor then carries a null message.
                        return null;
                     }
                     if (next == 0) {
                        continue first;
                     }
                     int next1;
                     try {
                        next1 = decodeGuard + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (next1 == 0) {
                        break;
                     }
                     target[2] = 7083738509824204609L;
                     int next2;
                     try {
                        next2 = decodeGuard + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (next2 == 0) {
                        continue outer;
                     }
                     int guard;
                     try {
                        guard = decodeGuard;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (guard != 0) {
                        continue second;
                     }
                     int guard1;
                     try {
                        guard1 = decodeGuard;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (guard1 == 0) {
                        // Three words give 24 bytes. copyOf keeps the first 23, dropping the top
                        // byte of the third word, and new String decodes them with the platform
                        // default charset.
                        byte[] decoded = Arrays.copyOf(xorLongsToBytes(words, 7088695233264412974L), 23);
                        return new String(decoded, 0, decoded.length);
                     }
                  }
               }
            }
         }
      }
   }

   // Unpacks each word, xored with the key, into eight bytes, lowest byte first.
   private static byte[] xorLongsToBytes(long[] words, long key) {
      // The buffer holds eight bytes per word, so three words give 24, and each byte goes to index
      // word*8+i.
      byte[] buf = new byte[words.length * 8];
      int word = 0;

      while (word < words.length) {
         int i = 0;
         bytes:
         while (true) {
            if (i >= 8) {
               ++word;
               break;
            }

            // Byte i is bits 8i to 8i+7 of the xored word, lowest first. For i = 2 the shift is
            // 16, and the mask keeps bits 16 to 23.
            long v = words[word] ^ key;
            buf[word * 8 + i] = (byte)((int)(v >> i * 8 & 255L));

            // i is incremented before the check. A nonzero decodeGuard+1, which is 1 while the
            // guard is zero, continues with the next byte, and a zero returns null. Once i reaches
            // 8, the test at the top of the loop advances word and breaks out.
            while (true) {
               ++i;
               int next;
               try {
                  next = decodeGuard + 1;
               } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
               }
               try {
                  if (next != 0) {
                     continue bytes;
                  }
                  return null;
               } catch (InternalError e) {
                  e.getCause().printStackTrace();
                  int guard;
                  try {
                     guard = decodeGuard;
                  } catch (InternalError e1) {
                     e1.printStackTrace();
                     return null;
                  }
                  if (guard == 0) {
                     int next1;
                     try {
                        next1 = decodeGuard + 1;
                     } catch (VirtualMachineError e1) {
                        e1.printStackTrace();
                        return null;
                     }
                     if (next1 != 0) {
                        int guard1;
                        try {
                           guard1 = decodeGuard;
                        } catch (InternalError e1) {
                           e1.printStackTrace();
                           return null;
                        }
                        if (guard1 == 0) {
                           int guard2;
                           try {
                              guard2 = decodeGuard;
                           } catch (InternalError e1) {
                              e1.printStackTrace();
                              return null;
                           }
                           if (guard2 == 0) {
                              int next2;
                              try {
                                 next2 = decodeGuard + 1;
                              } catch (VirtualMachineError e1) {
                                 e1.printStackTrace();
                                 return null;
                              }
                              if (next2 != 0) {
                                 return null;
                              }
                              return null;
                           }
                           continue;
                        }
                        break;
                     }
                     return null;
                  }
                  continue bytes;
               }
            }
            break;
         }

         // After a word's eight bytes, the outer loop moves on to the next word while
         // decodeGuard+1 is nonzero, and it returns null otherwise.
         int next;
         try {
            next = decodeGuard + 1;
         } catch (VirtualMachineError e) {
            e.printStackTrace();
            return null;
         }
         try {
            if (next != 0) {
               continue;
            }
            return null;
         } catch (InternalError e) {
            e.getCause().printStackTrace();
            return null;
         }
      }

      // Returned at full length; decodeMessage trims it to the message size.
      return buf;
   }
}
