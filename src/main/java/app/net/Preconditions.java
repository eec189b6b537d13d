/*
 * Deprecated static checks that throw IllegalArgumentException or NullPointerException. The
 * message is either formatted with String.format from a caller's template, or built from xored
 * long words when the caller gives none. decodeHeader and decodeLabel each fill an array of words
 * and pass it with a key to xorLongsToBytes, which unpacks them into bytes that are trimmed and
 * turned into a string. Class initialisation stores one result of each in decodedHeader and
 * decodedLabel, while the overloads that take no message call the helpers afresh. Every loop reads
 * the shared static decodeGuard and finishes on its first pass while that field is zero.
 */
package app.net;

import java.util.Arrays;

@Deprecated
public class Preconditions {
   // Always zero; the guard loops below only proceed while it stays zero.
   public static int decodeGuard = 0;
   /**
    * Assigned in the static block below rather than inline.
    */
   private static final String decodedLabel;
   /**
    * Static initialisers run in textual order, so decodeGuard is already zero when this calls
    * decodeHeader, and decodeHeader runs before the static block calls decodeLabel.
    */
   private static final String decodedHeader = decodeHeader();

   static {
      decodedLabel = decodeLabel();
      // With decodeGuard zero the loop exits after one read. An InternalError during the read is
      // printed and breaks out instead of failing class initialisation.
      int guard;
      do {
         try {
            guard = decodeGuard;
         } catch (InternalError e) {
            e.printStackTrace();
            break;
         }
      } while (guard != 0);
   }

   public static <T> T checkNotNull(T object) {
      // The default message comes from decodeLabel on every call, even for a non-null object,
      // because Java evaluates the argument first. It then passes through the formatting overload
      // with an empty argument array.
      return checkNotNull(object, decodeLabel(), new Object[0]);
   }

   public static void checkArgument(boolean expression) {
      if (!expression) {
         // Calls decodeHeader again to build the fixed message instead of reading decodedHeader.
         throw new IllegalArgumentException(decodeHeader());
      }
   }

   /**
    * The message is formatted once, because the do-while repeats only when decodeGuard+1 is zero.
    * For example, "%s too big" with arguments {5} throws with "5 too big". A null template makes
    * String.format throw NullPointerException instead.
    */
   public static void checkArgument(boolean expression, String errorMessageFormat, Object... errorMessageArgs) {
      if (!expression) {
         String errMsg = errorMessageFormat;
         int next;
         do {
            errMsg = String.format(errMsg, errorMessageArgs);
            try {
               next = decodeGuard + 1;
            } catch (VirtualMachineError e) {
               e.printStackTrace();
               return;
            }
         } while (next == 0);

         throw new IllegalArgumentException(errMsg);
      }
   }

   /**
    * Returns the object unchanged when it is non-null, so the call can sit inline in an
    * assignment. The template and arguments are used only on the null path.
    */
   public static <T> T checkNotNull(T object, String errorMessageFormat, Object... args) {
      if (object == null) {
         String message = errorMessageFormat;
         int next;
         do {
            message = String.format(message, args);
            try {
               next = decodeGuard + 1;
            } catch (VirtualMachineError e) {
               e.printStackTrace();
               return null;
            }
         } while (next == 0);

         throw new NullPointerException(message);
      }

      return object;
   }

   /**
    * The long is boxed into a one-element array before formatting, so "size %d" with 42 gives
    * "size 42". A %f specifier would make String.format throw IllegalFormatConversionException
    * instead.
    */
   public static void checkArgument(boolean expression, String errorMessageTemplate, long errorMessageArg0) {
      if (!expression) {
         String message = errorMessageTemplate;
         int guard;
         do {
            Object[] formatArgs = new Object[1];
            int next;
            do {
               formatArgs[0] = errorMessageArg0;
               try {
                  next = decodeGuard + 1;
               } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return;
               }
            } while (next == 0);

            message = String.format(message, formatArgs);
            try {
               guard = decodeGuard;
            } catch (InternalError e) {
               e.printStackTrace();
               return;
            }
         } while (guard != 0);

         throw new IllegalArgumentException(message);
      }
   }

   /**
    * Works like the long overload but boxes a Double, so "ratio %.2f" with 0.5 gives "ratio 0.50".
    */
   public static void checkArgument(boolean expression, String errorMessageTemplate, double errorMessageArg0) {
      if (!expression) {
         String message = errorMessageTemplate;
         int next;
         do {
            Object[] formatArgs = new Object[1];
            int guard;
            do {
               formatArgs[0] = errorMessageArg0;
               try {
                  guard = decodeGuard;
               } catch (InternalError e) {
                  e.printStackTrace();
                  return;
               }
            } while (guard != 0);

            message = String.format(message, formatArgs);
            try {
               next = decodeGuard + 1;
            } catch (VirtualMachineError e) {
               e.printStackTrace();
               return;
            }
         } while (next == 0);

         throw new IllegalArgumentException(message);
      }
   }

   /**
    * Fills five words, the last inside a do-while that repeats only while decodeGuard is nonzero.
    * With the guard at zero, next, next1 and next2 are 1 and guard1 is 0, so the first pass
    * returns.
    */
   private static String decodeHeader() {
      long[] words = new long[5];
      outer:
      while (true) {
         words[0] = 3447804545754685059L;
         second:
         while (true) {
            words[1] = 4526204374480738227L;
            while (true) {
               words[2] = 2943674045753672871L;
               while (true) {
                  words[3] = 3880150041263431671L;
                  int guard;
                  do {
                     words[4] = 5095100056802571954L;
                     try {
                        guard = decodeGuard;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        // Every caught error returns null, so the field or exception that uses
                        // this result then holds null.
                        return null;
                     }
                  } while (guard != 0);

                  int next;
                  try {
                     next = decodeGuard + 1;
                  } catch (VirtualMachineError e) {
                     e.printStackTrace();
                     return null;
                  }
                  if (next == 0) {
                     continue second;
                  }
                  int guard1;
                  try {
                     guard1 = decodeGuard;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     return null;
                  }
                  if (guard1 != 0) {
                     break;
                  }
                  int next1;
                  try {
                     next1 = decodeGuard + 1;
                  } catch (VirtualMachineError e) {
                     e.printStackTrace();
                     return null;
                  }
                  if (next1 == 0) {
                     continue outer;
                  }
                  int next2;
                  try {
                     next2 = decodeGuard + 1;
                  } catch (VirtualMachineError e) {
                     e.printStackTrace();
                     return null;
                  }
                  if (next2 != 0) {
                     // Five words give 40 bytes, which copyOf trims to 33 before they are decoded
                     // with the platform default charset.
                     byte[] decoded = Arrays.copyOf(xorLongsToBytes(words, 5095100056802571991L), 33);
                     return new String(decoded, 0, decoded.length);
                  }
               }
            }
         }
      }
   }

   /**
    * Writes the first three words before the guard check and the fourth after it. With decodeGuard
    * zero, guard, guard1 and guard2 read 0 and next and next1 are 1, so the first pass returns.
    */
   private static String decodeLabel() {
      long[] words = new long[4];
      outer:
      while (true) {
         words[0] = 8213050001712783971L;
         second:
         while (true) {
            words[1] = 8861356064009726803L;
            third:
            while (true) {
               // target only ever points at words, so writes through it fill that same array.
               long[] target = words;
               while (true) {
                  target[2] = 4099847000841432925L;
                  while (true) {
                     int guard;
                     try {
                        target = words;
                        guard = decodeGuard;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (guard != 0) {
                        break;
                     }
                     target[3] = 1771880580591763289L;
                     int next;
                     try {
                        next = decodeGuard + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (next == 0) {
                        continue outer;
                     }
                     int next1;
                     try {
                        next1 = decodeGuard + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (next1 != 0) {
                        int guard1;
                        try {
                           guard1 = decodeGuard;
                        } catch (InternalError e) {
                           e.printStackTrace();
                           return null;
                        }
                        if (guard1 == 0) {
                           int guard2;
                           try {
                              guard2 = decodeGuard;
                           } catch (InternalError e) {
                              e.printStackTrace();
                              return null;
                           }
                           if (guard2 == 0) {
                              // Four words give 32 bytes, and copyOf keeps the first 28 of them.
                              byte[] decoded = Arrays.copyOf(xorLongsToBytes(words, 1771880582007605815L), 28);
                              return new String(decoded, 0, decoded.length);
                           }
                           continue second;
                        }
                        continue third;
                     }
                  }
               }
            }
         }
      }
   }

   // Unpacks each word, xored with the key, into eight bytes, lowest byte first.
   private static byte[] xorLongsToBytes(long[] words, long key) {
      // The buffer holds eight bytes per word, filled lowest byte first at index word*8+i, so four
      // words give 32 bytes.
      byte[] buf = new byte[words.length * 8];
      int word = 0;

      while (word < words.length) {
         int i = 0;
         bytes:
         while (true) {
            // Once a word's eight bytes are written, word advances and the inner loop breaks to
            // the outer check below.
            if (i >= 8) {
               ++word;
               break;
            }

            long v = words[word] ^ key;
            // For i = 1 the shift is 8, so this stores bits 8 to 15 of the xored word.
            buf[word * 8 + i] = (byte)((int)(v >> i * 8 & 255L));

            // i is incremented before the check. A nonzero decodeGuard+1 continues with the next
            // byte, and a zero returns null.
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
                  int next1;
                  try {
                     next1 = decodeGuard + 1;
                  } catch (VirtualMachineError e1) {
                     e1.printStackTrace();
                     return null;
                  }
                  if (next1 != 0) {
                     int next2;
                     try {
                        next2 = decodeGuard + 1;
                     } catch (VirtualMachineError e1) {
                        e1.printStackTrace();
                        return null;
                     }
                     if (next2 != 0) {
                        int next3;
                        try {
                           next3 = decodeGuard + 1;
                        } catch (VirtualMachineError e1) {
                           e1.printStackTrace();
                           return null;
                        }
                        if (next3 != 0) {
                           int guard;
                           try {
                              guard = decodeGuard;
                           } catch (InternalError e1) {
                              e1.printStackTrace();
                              return null;
                           }
                           if (guard == 0) {
                              int next4;
                              try {
                                 next4 = decodeGuard + 1;
                              } catch (VirtualMachineError e1) {
                                 e1.printStackTrace();
                                 return null;
                              }
                              if (next4 != 0) {
                                 return null;
                              }
                              break;
                           }
                           return null;
                        }
                        return null;
                     }
                     continue;
                  }
                  return null;
               }
            }
            break;
         }

         // The outer loop goes on to the next word while decodeGuard+1 is nonzero, and it returns
         // null otherwise.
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

      // Returned at full length; each caller trims it with copyOf to the length it needs.
      return buf;
   }
}
