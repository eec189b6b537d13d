/*
 * Decodes a chunked transfer body from a wrapped stream and hands back only the chunk data bytes.
 * Both read methods work from two fields: chunkLength, the size of the current chunk (-1 before
 * any header is read), and pos, the number of its bytes already consumed. When pos reaches
 * chunkLength, readChunkHeader consumes the line break after the previous chunk, parses the next
 * hex length and resets pos. A zero length sets ended, after which reads report -1. skip is built
 * on the bulk read, so it follows the same chunk boundaries, and three message builders supply
 * exception texts by unpacking long constants through unpack.
 */
package app.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import lombok.NonNull;

/**
 * Reads a chunked body: each chunk starts with a line holding its length in hex
 * and is followed by a line break; a zero-length chunk ends the stream.
 */
@Deprecated
public final class HexInputStream extends FilterInputStream {
   /**
    * Number of data bytes already handed out from the current chunk; reset to 0 by each header
    * that starts a chunk and advanced by both read methods.
    */
   private int pos;
   /**
    * Set once the zero-length chunk is seen; from then on readChunkHeader returns false without
    * touching the wrapped stream, so later reads report -1.
    */
   private boolean ended;
   /**
    * Size of the current chunk as parsed from its hex header. It starts at -1 for two reasons: the
    * first header read skips the line-break read that closes a previous chunk, and pos 0 already
    * counts as past the end.
    */
   private int chunkLength;
   // Zero in normal use; every flow check below depends on it.
   public static int sentinel;

   /**
    * Returns the next data byte, or -1 after the final chunk. When pos has reached chunkLength it
    * first calls readChunkHeader; a true result moves on to reading a byte and false yields -1.
    * Example: chunkLength 3 and pos 3, then a header of 2 gives pos 0, one byte is read and pos
    * becomes 1.
    */
   @Override
   public int read() throws IOException {
      // value starts as the position and is later reused for the byte read, so the test below
      // compares pos against chunkLength.
      int value = this.pos;
      while (true) {
         HexInputStream self = null;
         int state;
         // On the first call pos 0 is already at least the initial chunkLength of -1, so a header
         // is read before any data.
         if (value >= chunkLength) {
            self = this;
            state = 0;
         } else {
            state = 1;
         }
         while (true) {
            if (state != 0) {
               int guard;
               try {
                  self = this;
                  guard = sentinel;
               } catch (InternalError e) {
                  e.printStackTrace();
                  return sentinel;
               }
               if (guard != 0) {
                  state = 0;
                  continue;
               }
               // Reads one byte straight from the wrapped stream; the chunk bound is not checked
               // again because a header that returned true has just set a new length and reset
               // pos.
               value = self.in.read();
               int check;
               try {
                  check = sentinel;
               } catch (InternalError e) {
                  e.printStackTrace();
                  return sentinel;
               }
               if (check != 0) {
                  break;
               }
               int next;
               try {
                  next = sentinel + 1;
               } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return sentinel + 15;
               }
               if (next != 0) {
                  int readByte = value;
                  int result = readByte;
                  int loopGuard;
                  do {
                     // End of the wrapped stream inside a chunk is an error and not a normal end,
                     // because the chunk header promised more bytes.
                     if (result == -1) {
                        throw new IOException(eofMessage());
                     }
                     int newPos = this.pos;
                     int incrementGuard;
                     do {
                        try {
                           newPos++;
                           incrementGuard = sentinel;
                        } catch (InternalError e) {
                           e.printStackTrace();
                           return sentinel + 3;
                        }
                     } while (incrementGuard != 0);
                     // pos advances only after a byte was obtained, so a read that throws leaves
                     // the position unchanged.
                     this.pos = newPos;
                     result = readByte;
                     try {
                        loopGuard = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return sentinel + 1;
                     }
                  } while (loopGuard != 0);
                  return result;
               }
            } else {
               // After the zero-length chunk, or once ended is set, this returns false and the
               // method returns -1; otherwise a new chunk has begun.
               if (self.readChunkHeader()) {
                  state = 1;
                  continue;
               }
               value = -1;
            }
            return value;
         }
      }
   }

   /**
    * Builds the text of the IOException thrown when the wrapped stream ends inside a chunk. Six
    * longs are unpacked with a fixed key into 48 bytes, and the first 42 become a String in the
    * platform default charset. With sentinel at zero, the chain of checks falls straight through
    * to that return.
    */
   private static String eofMessage() {
      long[] parts = new long[6];
      fillFirst: while (true) {
         parts[0] = -4127734795780495215L;
         fillSecond: while (true) {
            parts[1] = -4344281402940523020L;
            fillThird: while (true) {
               parts[2] = -9032437359028211296L;
               while (true) {
                  parts[3] = -3390636189212281434L;
                  while (true) {
                     parts[4] = -9027951300880440143L;
                     parts[5] = -6714265122744065543L;
                     int guard;
                     try {
                        guard = sentinel + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (guard == 0) {
                        continue fillFirst;
                     }
                     int check;
                     try {
                        check = sentinel + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (check == 0) {
                        break;
                     }
                     int probe;
                     try {
                        probe = sentinel + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (probe == 0) {
                        continue fillThird;
                     }
                     int marker;
                     try {
                        marker = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (marker != 0) {
                        continue fillSecond;
                     }
                     int flag;
                     try {
                        flag = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (flag == 0) {
                        // Arrays.copyOf trims the 48 unpacked bytes to 42, dropping the last 6
                        // bytes of the final long.
                        byte[] bytes = Arrays.copyOf(unpack(parts, -6714265122744069932L), 42);
                        return new String(bytes, 0, 42);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Moves to the next chunk and reports whether it has data. Unless this is the first header
    * (chunkLength -1), it first consumes the line break after the previous chunk's data, then
    * parses the next line as a hex size. Size 0 sets ended, consumes one more line and returns
    * false; any other size becomes chunkLength with pos reset, and the method returns true.
    * Example: a header line of 1A gives chunkLength 26.
    */
   private boolean readChunkHeader() throws IOException {
      if (ended) {
         return false;
      }
      if (chunkLength != -1) {
         // line break that closes the previous chunk
         LineReader.readLine(in);
      }
      int size;
      try {
         // Integer.parseInt with radix 16 accepts only hex digits with an optional sign, so a line
         // carrying anything else fails here, such as a chunk extension after a semicolon.
         size = Integer.parseInt(LineReader.readLine(in), 16);
      } catch (NumberFormatException e) {
         // A malformed length surfaces as an IOException, the stream's usual failure type, instead
         // of a NumberFormatException.
         throw new IOException(invalidHeaderMessage());
      }
      int counter;
      Throwable failure;
      try {
         // With sentinel at zero, counter starts at 0 and the increment below makes it 1, which
         // routes control to the chunk-size handling after the inner loop.
         counter = sentinel;
      } catch (VirtualMachineError e) {
         failure = e;
         failure.printStackTrace();
         int current = sentinel;
         return (current & 1) != 0;
      }
      retry: while (true) {
         Throwable internal = null;
         int state;
         try {
            try {
               counter++;
            } catch (VirtualMachineError e) {
               failure = e;
               break;
            }
            state = 0;
         } catch (InternalError e) {
            internal = e;
            state = 1;
         }
         while (true) {
            if (state != 0) {
               internal.getCause().printStackTrace();
               counter = sentinel;
               while (true) {
                  int probe;
                  try {
                     counter++;
                     probe = sentinel + 1;
                  } catch (VirtualMachineError e) {
                     e.printStackTrace();
                     return (sentinel + 1 & 1) != 0;
                  }
                  if (probe == 0) {
                     break;
                  }
                  int check;
                  try {
                     check = sentinel;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     return sentinel != 0;
                  }
                  if (check != 0) {
                     return (counter & 1) != 0;
                  }
                  int verify;
                  try {
                     verify = sentinel;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     return (sentinel + 1 & 1) != 0;
                  }
                  if (verify != 0) {
                     return (counter & 1) != 0;
                  }
                  int marker;
                  try {
                     marker = sentinel;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     return (sentinel + 1 & 1) != 0;
                  }
                  if (marker == 0) {
                     int flag;
                     try {
                        flag = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return (sentinel + 1 & 1) != 0;
                     }
                     if (flag == 0) {
                        return (counter & 1) != 0;
                     }
                     continue retry;
                  }
               }
               state = 0;
               continue;
            }
            try {
               // counter is 1 here in normal use, so the break leads to the size check; a zero
               // counter would return false instead.
               if (counter != 0) {
                  break;
               }
               return sentinel != 0;
            } catch (InternalError e) {
               internal = e;
               state = 1;
            }
         }
         // The zero-length chunk ends the body. Only one further line is consumed, so any lines
         // after it stay in the wrapped stream, and ended keeps later calls from reading on.
         if (size == 0) {
            ended = true;
            LineReader.readLine(in);
            return false;
         }
         // Only a nonzero size reaches here; pos is reset so both read methods measure the new
         // chunk from its start.
         chunkLength = size;
         pos = 0;
         counter = 1;
         // counter is forced to 1, so this returns true.
         return (counter & 1) != 0;
      }
      failure.printStackTrace();
      counter = sentinel;
      return (counter & 1) != 0;
   }

   /**
    * Builds the text of the IOException for an unparsable chunk size. Four longs are unpacked into
    * 32 bytes, and the first 25 become a String in the platform default charset. In normal flow,
    * with sentinel at zero, all four parts are filled before the return is reached.
    */
   private static String invalidHeaderMessage() {
      long[] parts = new long[4];
      fillFirst: while (true) {
         parts[0] = -7728197876593505746L;
         fillSecond: while (true) {
            long[] target = parts;
            fillThird: while (true) {
               target[1] = -4488990733485379537L;
               while (true) {
                  parts[2] = -4558509293512339703L;
                  while (true) {
                     int guard;
                     try {
                        target = parts;
                        guard = sentinel + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (guard == 0) {
                        continue fillThird;
                     }
                     // parts[3] is assigned only here, after the first guard, so it must stay
                     // ahead of the branch that leads to the return; otherwise its eight bytes
                     // would be unpacked from 0.
                     target[3] = -5414587245631822833L;
                     int check;
                     try {
                        check = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (check == 0) {
                        int verify;
                        try {
                           verify = sentinel;
                        } catch (InternalError e) {
                           e.printStackTrace();
                           return null;
                        }
                        if (verify == 0) {
                           int probe;
                           try {
                              probe = sentinel + 1;
                           } catch (VirtualMachineError e) {
                              e.printStackTrace();
                              return null;
                           }
                           if (probe != 0) {
                              int marker;
                              try {
                                 marker = sentinel + 1;
                              } catch (VirtualMachineError e) {
                                 e.printStackTrace();
                                 return null;
                              }
                              if (marker != 0) {
                                 // Keeps 25 of the 32 unpacked bytes.
                                 byte[] bytes = Arrays.copyOf(unpack(parts, -5414587245631822745L), 25);
                                 return new String(bytes, 0, 25);
                              }
                              break;
                           }
                           continue fillSecond;
                        }
                        continue fillFirst;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Builds the message of the NullPointerException the constructor throws for a null stream. Five
    * longs are unpacked into 40 bytes, and the first 33 become a String in the platform default
    * charset.
    */
   private static String nullStreamMessage() {
      long[] parts = new long[5];
      fillFirst: while (true) {
         parts[0] = 2828825409839110106L;
         fillSecond: while (true) {
            parts[1] = 2900406034928112321L;
            fillThird: while (true) {
               parts[2] = 3696612689944647582L;
               while (true) {
                  parts[3] = 3051839572247206343L;
                  while (true) {
                     parts[4] = 5057298064942791135L;
                     int guard;
                     try {
                        guard = sentinel + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (guard == 0) {
                        continue fillThird;
                     }
                     int check;
                     try {
                        check = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (check != 0) {
                        continue fillSecond;
                     }
                     int probe;
                     try {
                        probe = sentinel + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (probe == 0) {
                        break;
                     }
                     int marker;
                     try {
                        marker = sentinel + 1;
                     } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (marker == 0) {
                        continue fillFirst;
                     }
                     int flag;
                     try {
                        flag = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return null;
                     }
                     if (flag == 0) {
                        byte[] bytes = Arrays.copyOf(unpack(parts, 5057298064942791091L), 33);
                        return new String(bytes, 0, 33);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Returns how many data bytes were actually passed over. This is less than count only when the
    * body ends first, and a zero or negative count returns 0 without reading.
    */
   @Override
   public long skip(long count) throws IOException {
      // Reads through the chunk decoding, so skipped bytes are counted in pos and chunk headers
      // are never skipped as body bytes.
      long skipped = 0;
      // The 2048-byte scratch buffer bounds each bulk read. Skipping 5000 bytes takes at least
      // three reads (2048, 2048 and 904), and more when chunk ends cut reads short.
      byte[] buffer = new byte[2048];
      while (skipped < count) {
         // Math.min keeps the request within the buffer length, so the long-to-int cast never
         // truncates.
         int read = read(buffer, 0, (int) Math.min(buffer.length, count - skipped));
         // A -1 from the read means the final chunk was reached; a body cut off mid-chunk throws
         // IOException instead of ending here.
         if (read < 0) {
            break;
         }
         skipped += read;
      }
      return skipped;
   }

   /**
    * The chunk state in pos and chunkLength is not saved anywhere a reset could restore it, and
    * this tells callers that mark and reset are unavailable.
    */
   @Override
   public boolean markSupported() {
      return false;
   }

   /**
    * Reads up to length data bytes but never past the end of the current chunk, so one call
    * returns at most the rest of one chunk. When the chunk is used up, it calls readChunkHeader
    * first and returns -1 if that reports the end. Example: chunkLength 10, pos 7 and length 8
    * give remaining 3, so at most 3 bytes are read and pos becomes 10 if all arrive.
    */
   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      // Only a negative length is checked here; offset and array bounds are left to the wrapped
      // stream's read.
      if (length < 0) {
         throw new ArrayIndexOutOfBoundsException();
      }
      // remaining is the unread part of the current chunk; before the first header it is -1 - 0 =
      // -1, which forces a header read.
      int remaining = chunkLength - pos;
      refill: while (true) {
         int available = remaining;
         int threshold = 1;
         while (true) {
            int result = 0;
            int state;
            // threshold 1 makes any remaining below one byte, including 0 and -1, trigger a header
            // read.
            if (available < threshold) {
               result = readChunkHeader() ? 1 : 0;
               state = 0;
            } else {
               state = 1;
            }
            while (true) {
               if (state != 0) {
                  InputStream source = this.in;
                  int toRead = length;
                  int guard;
                  do {
                     // Capping at remaining keeps the read from running into the line break and
                     // the next header.
                     toRead = Math.min(toRead, remaining);
                     try {
                        guard = sentinel;
                     } catch (InternalError e) {
                        e.printStackTrace();
                        return sentinel + 15;
                     }
                  } while (guard != 0);
                  // A length of 0 inside a chunk becomes a zero-byte request here, and its result
                  // is returned as is.
                  result = source.read(buffer, offset, toRead);
                  int check;
                  try {
                     check = sentinel + 1;
                  } catch (VirtualMachineError e) {
                     e.printStackTrace();
                     return sentinel + 3;
                  }
                  if (check != 0) {
                     int count = result;
                     int probe;
                     do {
                        // The wrapped stream ending mid-chunk is an error here too, as in the
                        // single-byte read.
                        if (count == -1) {
                           throw new IOException(eofMessage());
                        }
                        // pos advances by the bytes actually delivered, which may be fewer than
                        // requested; the next call reads the rest of the chunk.
                        pos += count;
                        try {
                           probe = sentinel + 1;
                        } catch (VirtualMachineError e) {
                           e.printStackTrace();
                           return sentinel + 11;
                        }
                     } while (probe == 0);
                     return count;
                  }
                  state = 0;
                  continue;
               }
               // A false header result means the body has ended.
               if (result == 0) {
                  return -1;
               }
               // After a new header, remaining is recomputed as chunkLength - pos, which is the
               // whole new chunk because pos was reset to 0; control then returns to the read
               // branch.
               available = chunkLength;
               threshold = pos;
               int marker;
               try {
                  marker = sentinel + 1;
               } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return sentinel + 11;
               }
               if (marker == 0) {
                  break;
               }
               remaining = available - threshold;
               int flag;
               try {
                  flag = sentinel;
               } catch (InternalError e) {
                  e.printStackTrace();
                  return sentinel + 4;
               }
               if (flag != 0) {
                  continue refill;
               }
               state = 1;
            }
         }
      }
   }

   /**
    * Expands each long into eight bytes, each XORed with key, taken from the lowest byte upward.
    * The output length is parts.length * 8; for two longs, byte 9 is bits 8 to 15 of parts[1] ^
    * key. With sentinel at zero, every guard continues the loops, so the full array is returned.
    */
   private static byte[] unpack(long[] parts, long key) {
      byte[] bytes = new byte[parts.length * 8];
      int index = 0;
      while (index < parts.length) {
         int byteIndex = 0;
         bytesLoop: while (true) {
            if (byteIndex >= 8) {
               index++;
               break;
            }
            // Shifting right by byteIndex * 8 moves the wanted byte to the bottom before the 0xff
            // mask keeps it.
            bytes[index * 8 + byteIndex] = (byte) (int) ((parts[index] ^ key) >> byteIndex * 8 & 0xffL);
            byteIndex++;
            while (true) {
               int guard;
               try {
                  guard = sentinel + 1;
               } catch (VirtualMachineError e) {
                  e.printStackTrace();
                  return null;
               }
               try {
                  if (guard != 0) {
                     continue bytesLoop;
                  }
                  return null;
               } catch (InternalError e) {
                  e.getCause().printStackTrace();
                  int check;
                  try {
                     check = sentinel + 1;
                  } catch (VirtualMachineError e1) {
                     e1.printStackTrace();
                     return null;
                  }
                  if (check != 0) {
                     int verify;
                     try {
                        verify = sentinel;
                     } catch (InternalError e1) {
                        e1.printStackTrace();
                        return null;
                     }
                     if (verify == 0) {
                        int probe;
                        try {
                           probe = sentinel + 1;
                        } catch (VirtualMachineError e1) {
                           e1.printStackTrace();
                           return null;
                        }
                        if (probe != 0) {
                           int marker;
                           try {
                              marker = sentinel;
                           } catch (InternalError e1) {
                              e1.printStackTrace();
                              return null;
                           }
                           if (marker == 0) {
                              int flag;
                              try {
                                 flag = sentinel + 1;
                              } catch (VirtualMachineError e1) {
                                 e1.printStackTrace();
                                 return null;
                              }
                              if (flag != 0) {
                                 return null;
                              }
                              continue;
                           }
                           return null;
                        }
                        break;
                     }
                     return null;
                  }
                  return null;
               }
            }
            break;
         }
         int next;
         try {
            next = sentinel + 1;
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
      return bytes;
   }

   /**
    * Wraps stream with chunkLength -1 and pos 0, the state in which the first read parses a chunk
    * header. A null stream is rejected with a NullPointerException carrying the text from
    * nullStreamMessage. With sentinel at zero, the loops pass once through to that check.
    */
   public HexInputStream(@NonNull InputStream stream) {
      super(stream);
      init: while (true) {
         HexInputStream self = this;
         assign: while (true) {
            int value = -1;
            while (true) {
               // -1 marks that no chunk header has been read yet, and readChunkHeader relies on it
               // to skip the closing line-break read.
               self.chunkLength = value;
               while (true) {
                  int guard;
                  try {
                     self = this;
                     guard = sentinel;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     throw new IllegalStateException();
                  }
                  if (guard != 0) {
                     continue assign;
                  }
                  int check;
                  try {
                     value = 0;
                     check = sentinel;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     throw new IllegalStateException();
                  }
                  if (check != 0) {
                     break;
                  }
                  self.pos = value;
                  int probe;
                  try {
                     probe = sentinel;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     throw new IllegalStateException();
                  }
                  if (probe != 0) {
                     continue init;
                  }
                  int marker;
                  try {
                     marker = sentinel;
                  } catch (InternalError e) {
                     e.printStackTrace();
                     throw new IllegalStateException();
                  }
                  if (marker == 0) {
                     // super(stream) must come first in a constructor, so the null check follows
                     // it and the fields are already set when it runs.
                     if (stream == null) {
                        throw new NullPointerException(nullStreamMessage());
                     }
                     return;
                  }
               }
            }
         }
      }
   }
}
