/*
 * Parses a brace-delimited text form of key/value entries through a private cursor class, and
 * reads a binary compound tag from a data stream with optional timing output. parseObject drives
 * TextReader: nextChar and skipWhitespace advance one shared position, stepBack and peekBack
 * rewind or inspect the character just consumed, and readToken collects keys and values up to a
 * set of delimiters. Nested braces recurse into parseObject with the same reader, so the outer
 * loop resumes where the inner call stopped. readDocument consumes a leading header before handing
 * the stream to readTimed, which delegates decoding to TagType.COMPOUND. Error and log text comes
 * from the decode helpers, each built through xorDecode.
 */
package app.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

@Deprecated
public class ConfigLoader {

	/**
	 * Gates the slow-read report in readTimed; as a public mutable static it applies to every
	 * caller at once.
	 */
	public static boolean verbose = false;

	// Reads a brace-delimited object; the collected entries are printed, not returned.
	public static CompoundTag parseObject(@NonNull String label, TextReader reader) {
		if(label == null) {
			throw new NullPointerException(decodeSymbols());
		}
		// The first non-whitespace character must open the object, otherwise throwSyntaxError
		// reports the source and position.
		if(reader.skipWhitespace() != '{') {
			throwSyntaxError(decodeTag(), reader);
		}
		Map<String, Object> data = new HashMap<>();
		// Each pass reads one key up to ':' and one value, then checks the last consumed
		// character: '}' ends the object, ',' starts the next entry, anything else is a syntax
		// error.
		do {
			String key = readToken(reader, ':');
			char ch = reader.skipWhitespace();
			if(ch == '{') {
				// stepBack puts the position back on the '{' so the recursive call's own
				// skipWhitespace finds it; the skipWhitespace after the call consumes the ',' or
				// '}' that peekBack then inspects.
				reader.stepBack();
				data.put(key, parseObject(label, reader));
				reader.skipWhitespace();
			} else if(ch == '['){
				// Stepping back and skipping again leaves the position just after the '[', so
				// peekBack in the loop first sees '[' rather than ']'.
				reader.stepBack();
				reader.skipWhitespace();
				// Elements are tokens up to ',' or ']'; an empty list or a trailing ',' ends at the ']'.
				List<String> items = new ArrayList<>();
				// The loop stops when readToken last consumed ']' or when the next non-whitespace
				// character is ']'; otherwise stepBack hands that character back to readToken.
				// Example: for [a, b] the first token ends at ',', the second at ']', and peekBack
				// then ends the loop.
				while(reader.peekBack() != ']' && reader.skipWhitespace() != ']') {
					reader.stepBack();
					items.add(readToken(reader, ',', ']'));
				}
				data.put(key, items);
				// Consumes the ',' or '}' after the list, so that peekBack below sees it.
				reader.skipWhitespace();
			} else {
				// readToken consumes the ',' or '}' that ends a scalar value, so peekBack below
				// sees it without another skip.
				reader.stepBack();
				data.put(key, readToken(reader,',','}'));
			}
			char endChar = reader.peekBack();
			if(endChar == '}') {
				// Because the map is printed and null returned, a nested object appears in its
				// parent's map as a null value.
				System.out.println(decodeMapLabel() + data);
				return null;
			} else if(endChar != ',') {
				throwSyntaxError(decodeHeader(), reader);
			}
		} while(true);
	}

	/**
	 * Returns the argument itself when it already is a DataInputStream, so repeated calls do not
	 * stack wrappers.
	 */
	public static DataInputStream wrap(InputStream in) {
		if(!(in instanceof DataInputStream)) {
			in = new DataInputStream(in);
		}
		return (DataInputStream)in;
	}

	/**
	 * The stream must start with an unsigned byte and a modified-UTF string; both are read and
	 * discarded before the compound body is decoded.
	 */
	public static CompoundTag readDocument(InputStream in) throws IOException {
		DataInputStream data = wrap(in);
		data.readUnsignedByte();
		data.readUTF();
		return readTimed(in);
	}

	public static CompoundTag readTimed(InputStream in) throws IOException {
		long start = System.nanoTime();
		CompoundTag tag = (CompoundTag) TagType.COMPOUND.read(wrap(in));
		// Converts nanoseconds to microseconds; the report divides again by 1000 to print
		// milliseconds. Example: 7,500,000 ns gives 7500, which passes the 5000 threshold and
		// prints as 7.5.
		long elapsed = (System.nanoTime() - start) / 1000;

		// Reports only reads slower than 5000 microseconds and only while verbose is set;
		// tag.size() is also printed divided by 1000.
		if(elapsed > 5000 && verbose) {
			StringBuilder builder = new StringBuilder()
					.append(decodeTimingLabel())
					.append(elapsed / 1000.0F)
					.append(decodeTimeSuffix())
					.append(tag.describe())
					.append(decodeSuffix())
					.append(tag.size() / 1000.0F)
					.append(decodeMarkerShort());
			System.err.println(builder.toString());
		}
		return tag;
	}

	/**
	 * A token opened by a double or single quote runs to the matching quote, with backslash
	 * escapes decoded by readEscapedChar, and the next non-whitespace character must then be a
	 * delimiter. An unquoted token runs from the first non-whitespace character to the first
	 * delimiter, with trailing whitespace trimmed. Either way the delimiter is consumed. Example:
	 * with ',' and '}' as delimiters, the input " abc ,x" yields "abc".
	 */
	private static String readToken(TextReader reader, char... delimiters) {
		StringBuilder b = new StringBuilder();
		char first = reader.skipWhitespace();
		// Zero marks an unquoted token; an opening quote is not appended to the result.
		char stringDelimit = (first == '"' || first == '\'' ? first : 0);
		if(stringDelimit == 0) {
			b.append(first);
		}
		do {
			char ch = reader.nextChar();

			if(stringDelimit != 0) {
				if(ch == '\\') {
					b.append(reader.readEscapedChar());
					continue;
				} else if(ch == stringDelimit) {
					// After the closing quote only whitespace may come before a delimiter, so
					// input such as "a"b is rejected.
					if(containsChar(reader.skipWhitespace(), delimiters)) {
						break;
					}
					throwSyntaxError(decodeKeyword() + Arrays.toString(delimiters), reader);
					break;
				}
				b.append(ch);
				continue;
			} else if(containsChar(ch, delimiters)) {
				// Only trailing whitespace needs trimming, since skipWhitespace already dropped
				// the leading whitespace.
				int i = b.length() - 1;
				while(i >= 0 && Character.isWhitespace(b.charAt(i))) {
					b.deleteCharAt(i--);
				}
				break;
			}
			b.append(ch);
		} while(true);
		return b.toString();
	}

	/**
	 * Always throws IllegalArgumentException; the message joins msg, the whole source text and the
	 * current position, each preceded by decoded separator text.
	 */
	private static void throwSyntaxError(String msg, TextReader reader) {
		StringBuilder b = new StringBuilder();

		b.append(msg)
				.append(decodeMarker())
				.append(TextReader.sourceOf(reader));
		b.append(decodeSeparator())
				.append(TextReader.positionOf(reader));

		throw new IllegalArgumentException(b.toString());
	}

	private static boolean containsChar(char ch, char... check) {
		for(char c : check) {
			if(ch == c) {
				return true;
			}
		}
		return false;
	}

	@Deprecated
	private static class TextReader {

		private TextReader(String source) {
			this.source = source;
		}

		/**
		 * Reading past the end throws IllegalArgumentException whose message carries the position
		 * and the source length.
		 */
		public char nextChar() {
			if(position >= source.length()) {
				StringBuilder b = new StringBuilder();
				b.append(decodeStructError())
						.append(position)
						.append(decodeShortString())
						.append(source.length());
				throw new IllegalArgumentException(b.toString());
			}
			return source.charAt(position++);
		}

		public boolean hasMore() {
			return position < source.length();
		}

		/**
		 * Returns the first non-whitespace character and leaves the position just after it. It
		 * throws when input runs out while still in whitespace, and nextChar throws when no
		 * character is left at all.
		 */
		public char skipWhitespace() {
			char ch;
			boolean isWS = Character.isWhitespace(ch = nextChar());
			while(isWS && hasMore()) {
				isWS = Character.isWhitespace(ch = nextChar());
			}
			if(isWS) {
				throw new IllegalArgumentException(decodeEofError());
			}
			return ch;
		}

		/**
		 * Requires position of at least 1; callers use it to see which delimiter ended the
		 * previous read.
		 */
		public char peekBack() {
			return source.charAt(position - 1);
		}

		// Returns the character at the current position, then steps back by one.
		private char stepBack() {
			return source.charAt(position--);
		}

		/**
		 * Handles the character after a backslash: single-letter escapes map to control characters
		 * or to themselves, x takes two hex digits and u takes four, most significant digit first,
		 * each shifted four bits further. Example: x41 gives 4*16+1 = 65.
		 */
		public char readEscapedChar() {
			char t, ch = nextChar();
			switch(ch) {
				case 'b': return '\b';
				case 'n': return '\n';
				case 't': return '\t';
				case 'f': return '\f';
				case 'r': return '\r';
				case '\\': return '\\';
				case '\'': return '\'';
				case '"': return '\"';
				case '/': return '/';
				case 'x': {
					t = (char) (readHexDigit());
					t = (char) ((t << 4) + (readHexDigit()));
					return t;
				}
				case 'u': {
					t = (char) (readHexDigit() << 12);
					t += (char)(readHexDigit() << 8);
					t += (char)(readHexDigit() << 4);
					t += readHexDigit();
					return t;
				}
			}

			throw new IllegalArgumentException(String.format(decodeBadCharError(), ch));
		}

		/**
		 * Digits map to 0-9 and letters A-F or a-f to 10-15; any other character throws with a
		 * decoded message.
		 */
		public int readHexDigit() {
			char ch = nextChar();
			if(ch < '0' || ch > '9'
					|| ch >= 'A' && ch <= 'F'
					|| ch >= 'a' && ch <= 'f') {

				if(ch >= 'a' && ch <= 'f') {
					return ch - 'a' + 10;
				} else if(ch >= 'A' && ch <= 'F') {
					return ch - 'A' + 10;
				}
				throw new IllegalArgumentException(String.format(decodeHexError(), ch));
			}

			return ch - '0';
		}

		public static String sourceOf(TextReader reader) {
			return reader.source;
		}

		public static int positionOf(TextReader reader) {
			return reader.position;
		}

		public static char stepBack(TextReader reader) {
			return reader.stepBack();
		}

		private int position;
		private final String source;
	}

	/**
	 * Each decode helper XORs its long array with one key through xorDecode and builds a String
	 * from a fixed number of leading bytes, or from all of them, using the platform default
	 * charset; if an InternalError is caught, the stack trace is printed and null is returned.
	 */
	private static String decodeTag() {
		long[] t = new long[2];
		try {
			t[0] = 6087581848617325053L;
			t[1] = 3467238533049667224L;
			return new String(Arrays.copyOf(xorDecode(t,3467238533662763448L), 12), 0, 12);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeBadCharError() {
		long[] t = new long[4];
		try {
			t[0] = 4130893945659549793L;
			t[1] = 2960735393892099660L;
			t[2] = 4112883124422010439L;
			t[3] = 5347675226801768200L;
			return new String(xorDecode(t, 5347675226801768239L), 0, 25);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeTimeSuffix() {
		long[] t = new long[3];
		try {
			t[0] = -4708225681831833045L;
			t[1] = -1534310248358489238L;
			t[2] = -3835253168758218954L;
			return new String(Arrays.copyOf(xorDecode(t,-3835253168758210805L), 18), 0, 18);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeStructError() {
		long[] t = new long[3];
		try {
			t[0] = -5092589435600956364L;
			t[1] = -5092657777070679543L;
			t[2] = -3730004430875124205L;
			return new String(Arrays.copyOf(xorDecode(t,-3730004567400809859L), 21), 0, 21);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeShortString() {
		long[] t = new long[1];
		try {
			t[0] = -7111310838249663144L;
			return new String(Arrays.copyOf(xorDecode(t,-7111310838249654924L), 2), 0, 2);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeHexError() {
		long[] t = new long[3];
		try {
			t[0] = -6631142808476596765L;
			t[1] = -1825329215134070059L;
			t[2] = -4138435466005672054L;
			return new String(Arrays.copyOf(xorDecode(t,-4138435466495415635L), 20), 0, 20);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeSeparator() {
		long[] t = new long[2];
		try {
			t[0] = -1531500536383174878L;
			t[1] = -7864868047460312027L;
			return new String(Arrays.copyOf(xorDecode(t,-7864868185152967931L), 13), 0, 13);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeTimingLabel() {
		long[] t = new long[3];
		try {
			t[0] = 1353638576298610668L;
			t[1] = 6467474736345345266L;
			t[2] = 3651989893644103324L;
			return new String(Arrays.copyOf(xorDecode(t,3651989893644103356L), 17), 0, 17);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeMapLabel() {
		long[] t = new long[2];
		try {
			t[0] = 2080338549611113660L;
			t[1] = 4372359217750434532L;
			return new String(Arrays.copyOf(xorDecode(t,4372359217750426329L), 10), 0, 10);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeSuffix() {
		long[] t = new long[3];
		try {
			t[0] = 5076551721496371848L;
			t[1] = 4784099215006574544L;
			t[2] = 2818938428206710660L;
			return new String(Arrays.copyOf(xorDecode(t,2818938428204597924L), 19), 0, 19);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeKeyword() {
		long[] t = new long[2];
		try {
			t[0] = 4725367179484729188L;
			t[1] = 401096528508491777L;
			return new String(xorDecode(t,2735536596543239969L));
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeEofError() {
		long[] t = new long[7];
		try {
			t[0] = 7280702243165086202L;
			t[1] = 7080587743530761950L;
			t[2] = 3553142261936202960L;
			t[3] = 7371906630720594645L;
			t[4] = 8215225537931945171L;
			t[5] = 8593811520720334302L;
			t[6] = 1252889560346310868L;
			return new String(Arrays.copyOf(xorDecode(t,1252889559877995963L), 52), 0, 52);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeMarkerShort() {
		long[] t = new long[1];
		try {
			t[0] = 1743260801829130888L;
			byte[] data = xorDecode(t,1743260801824790952L);
			data = Arrays.copyOf(data, 3);
			return new String(data, 0, 3);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeMarker() {
		long[] t = new long[2];
		try {
			t[0] = 1632452498779255212L;
			t[1] = 8199344854467995296L;
			byte[] data = xorDecode(t,8199308435034771840L);
			data = Arrays.copyOf(data, 14);
			return new String(data, 0, 14);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeHeader() {
		long[] t = new long[5];
		try {
			t[0] = 6883178965422334766L;
			t[1] = 546328451397019934L;
			t[2] = 5661852500373629019L;
			t[3] = 830912833909042463L;
			t[4] = 3163414532386553620L;
			byte[] data = xorDecode(t,3163378226606443899L);
			data = Arrays.copyOf(data, 38);
			return new String(data, 0, 38);
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	private static String decodeSymbols() {
		long[] t = new long[4];
		try {
			t[0] = -822236356354402752L;
			t[1] = -6081594329919859880L;
			t[2] = -971973347198844067L;
			t[3] = -1541413950693843181L;
			return new String(xorDecode(t,-8721298453390641613L));
		} catch (InternalError ie) {
			ie.printStackTrace();
		}
		return null;
	}

	// Each long yields eight bytes, lowest byte first, after XOR with the key.
	private static byte[] xorDecode(long[] buf, long xor) {
		// The output always holds eight bytes per long; callers cut it to the length they need.
		byte[] ret = new byte[buf.length * 8];
		for(int i = 0;i < buf.length;i++) {
			for(int k = 0;k < 8;k++) {
				// Example: for k = 1 the shift is 8, so bits 8 to 15 of the XORed long become byte
				// i*8+1; the mask keeps only that byte before the narrowing cast.
				long ch = ((buf[i] ^ xor) >> (k * 8)) & 0xffL;
				ret[i * 8 + k] = (byte)ch;
			}
		}
		return ret;
	}
}
