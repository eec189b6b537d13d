/*
 * Abstract, non-opaque Swing panel that holds a required AppFrame in the public final field parent
 * and offers an empty refresh hook for subclasses. The constructor rejects a null parent with a
 * NullPointerException whose message decodeLabel produces. decodeLabel fills five long words and
 * passes them to xorLongsToBytes, then converts the bytes to a string. After the check the
 * constructor calls setOpaque(false), and every loop reads the shared static decodeGuard,
 * finishing its work on the first pass only while that field is zero.
 */
package app.net;

import java.util.Arrays;

import javax.swing.JPanel;

import lombok.NonNull;

public abstract class ParentedPanel extends JPanel {
   // Always zero; the guard loops below only proceed while it stays zero.
   public static int decodeGuard = 0;
   /**
    * Assigned once in the constructor, and it cannot be null afterwards, because a null argument
    * throws first.
    */
   public final AppFrame parent;

   public ParentedPanel(@NonNull AppFrame parent) {
      // A null parent throws before the field is assigned or setOpaque runs, and only this path
      // calls decodeLabel.
      if (parent == null) {
         throw new NullPointerException(decodeLabel());
      }
      this.parent = parent;

      // While decodeGuard is zero, guard, guard1 and guard2 all read 0, so setOpaque(false) runs
      // once and the constructor returns. A nonzero value keeps the loop restarting before
      // setOpaque is reached.
      while (true) {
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

         // With opacity off, Swing does not paint the panel's own background, so whatever lies
         // behind the panel shows through.
         this.setOpaque(false);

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
               return;
            }
         }
      }
   }

   /**
    * Does nothing here; subclasses can override it to update their contents.
    */
   public void refresh() {
   }

   /**
    * Writes the five words in order before any check. With decodeGuard zero, guard and guard1 read
    * 0 and next, next1 and next2 are 1, so the first pass returns the decoded string.
    */
   private static String decodeLabel() {
      long[] words = new long[5];
      outer:
      while (true) {
         words[0] = 7688897428954719687L;
         second:
         while (true) {
            words[1] = 7489886837874222276L;
            third:
            while (true) {
               words[2] = 8061840507214473879L;
               while (true) {
                  words[3] = 8141707008841802971L;
                  while (true) {
                     words[4] = 257839304976738967L;
                     int guard;
                     try {
                        guard = decodeGuard;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        // Every caught error ends in null, and the constructor's
                        // NullPointerException then carries a null message.
                        return null;
                     }
                     if (guard != 0) {
                        break;
                     }
                     int guard1;
                     try {
                        guard1 = decodeGuard;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (guard1 == 0) {
                        int next;
                        try {
                           next = decodeGuard + 1;
                        } catch (VirtualMachineError e) {
                           e.printStackTrace();
                           return null;
                        }
                        if (next != 0) {
                           int next1;
                           try {
                              next1 = decodeGuard + 1;
                           } catch (VirtualMachineError e) {
                              e.printStackTrace();
                              return null;
                           }
                           if (next1 != 0) {
                              int next2;
                              try {
                                 next2 = decodeGuard + 1;
                              } catch (VirtualMachineError e) {
                                 e.printStackTrace();
                                 return null;
                              }
                              if (next2 != 0) {
                                 // Five words give 40 bytes. copyOf keeps the first 37, dropping
                                 // the top three bytes of the fifth word, and new String decodes
                                 // the rest with the platform default charset.
                                 byte[] decoded = Arrays.copyOf(xorLongsToBytes(words, 257838875008877751L), 37);
                                 return new String(decoded, 0, decoded.length);
                              }
                              continue second;
                           }
                           continue third;
                        }
                        continue outer;
                     }
                  }
               }
            }
         }
      }
   }

   // Unpacks each word, xored with the key, into eight bytes, lowest byte first.
   private static byte[] xorLongsToBytes(long[] words, long key) {
      // The buffer holds eight bytes per word, so five words give 40, and each byte goes to index
      // word*8+i.
      byte[] buf = new byte[words.length * 8];
      int word = 0;

      while (word < words.length) {
         int i = 0;
         // The loop tests i < 8 at its head, so when continue bytes arrives with i equal to 8 it
         // exits, and word advances below.
         bytes:
         while (i < 8) {
            // Byte i takes bits 8i to 8i+7 of the xored word, lowest first. For i = 3 the shift is
            // 24, so bits 24 to 31 are stored.
            long v = words[word] ^ key;
            buf[word * 8 + i] = (byte)((int)(v >> i * 8 & 255L));

            // i is incremented first. A nonzero decodeGuard+1, which is 1 while the guard is zero,
            // returns to the head test for the next byte, and a zero returns null.
            while (true) {
               ++i;
               while (true) {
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
                        int guard;
                        try {
                           guard = decodeGuard;
                        } catch (InternalError e1) {
                           e1.printStackTrace();
                           return null;
                        }
                        if (guard == 0) {
                           int guard1;
                           try {
                              guard1 = decodeGuard;
                           } catch (InternalError e1) {
                              e1.printStackTrace();
                              return null;
                           }
                           if (guard1 == 0) {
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
                                    return null;
                                 }
                                 continue;
                              }
                              return null;
                           }
                           return null;
                        }
                        return null;
                     }
                     break;
                  }
               }
            }
         }

         // After all eight bytes of a word, word advances, and the outer loop continues while
         // decodeGuard+1 is nonzero, returning null otherwise.
         ++word;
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

      // Returned untrimmed; decodeLabel cuts it to 37 bytes.
      return buf;
   }
}
