/*
 * Resolves variable references by reading environment variables and applying shell-style operators
 * to unset or empty values. Each constructor stores an EnvironmentEvaluator in the inherited
 * evaluators map under defaultKey. That evaluator takes a binding's text and matches it against
 * variablePattern, then pulls out named groups for the name, operator and operand. It passes
 * these, with the getEnv value for the name, to expand. The static initializer builds defaultKey
 * and variablePattern once, from strings that private helpers assemble by XOR-unpacking long
 * constants through unpackBytes, and with guard at zero every helper loop body runs exactly once.
 */
package app.net;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableExpander extends Base2
{
	/**
	 * Public and non-final, so a subclass can supply another source. System.getenv returns null
	 * for an undefined name, and expand treats null differently from an empty value.
	 */
	public String getEnv(final String name) {
		return System.getenv(name);
	}
	
	/**
	 * Static bridge that lets the inner evaluator reach the inherited getText for a given expander
	 * instance.
	 */
	public static String getEnvFor(final VariableExpander variableExpander, final Variable variable) {
		return variableExpander.getText(variable);
	}
	
	/**
	 * Both constructors register the same kind of evaluator under defaultKey. This one passes the
	 * node arguments to the superclass, and the no-argument one below uses a fresh BufferSettings
	 * instead.
	 */
	public VariableExpander(final Node node, final Collection<Node> nodes, final BufferSettings bufferSettings) {
		super(node, nodes, bufferSettings);
		int n;
		do {
			// The evaluator is an inner instance, so it captures this expander and later calls
			// this object's getEnv and expand.
			this.evaluators.put(VariableExpander.defaultKey, new EnvironmentEvaluator(null));
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				throw new IllegalStateException();
			}
		} while (n == 0);
	}
	
	public VariableExpander() {
		super(new BufferSettings());
		int n;
		do {
			this.evaluators.put(VariableExpander.defaultKey, new EnvironmentEvaluator(null));
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				throw new IllegalStateException();
			}
		} while (n != 0);
	}
	
	/**
	 * The operand is never null when called from evaluate; the value is the environment value.
	 */
	public String expand(final String name, final String operator, final String operand, final String value) {
		// A non-empty environment value always wins, whatever the operator: value "abc" with
		// operand "x" returns "abc". Only a null or empty value reaches the operator checks below.
		if (value != null && !value.isEmpty()) {
			return value;
		}
		// With no operator, both a null and an empty value yield an empty string.
		if (operator != null) {
			// The one-character operator fails only on an unset variable; an empty value falls
			// through to the later checks.
			if (operator.equals(decodeSingle()) && value == null) {
				throw new ExpansionException(decodeSuffix() + name + decodePrefix() + operand);
			}
			// The two-character operator fails on both unset and empty values, with a different
			// message prefix for each case.
			if (operator.equals(decodeMarker())) {
				if (value == null) {
					throw new ExpansionException(new StringBuilder().append(decodeSuffix()).append(name).append(decodePrefix()).append(operand).toString());
				}
				if (value.isEmpty()) {
					throw new ExpansionException(decodeStart() + name + decodePrefix() + operand);
				}
			}
			// An operator beginning with the separator character substitutes the operand for both
			// null and empty values.
			if (operator.startsWith(decodeSeparator())) {
				return operand;
			}
			// Any other operator substitutes the operand only when the variable is unset: value
			// null with operand "x" gives "x", while value "" gives the empty string below.
			if (value == null) {
				return operand;
			}
		}
		return emptyString();
	}
	
	/**
	 * Returns a new empty string instance; callers only use its contents.
	 */
	private static String emptyString() {
		return new String();
	}
	
	static {
		// defaultKey must be set before any constructor runs, since both constructors use it as
		// the map key, and the static initializer guarantees that order.
		defaultKey = new Key(decodeKey());

		Pattern pattern;
		int n;
		do {
			// The pattern is compiled once and shared by every evaluator. Pattern.compile throws
			// PatternSyntaxException if the assembled text is not a valid expression.
			pattern = Pattern.compile(decodeFormat());
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				break;
			}
		} while (n != 0);
		variablePattern = pattern;
	}
	
	/**
	 * Unpacks one long into eight bytes and keeps the first two, giving the two-character operator
	 * that expand compares against.
	 */
	private static String decodeMarker() {
		final long[] longs = new long[1];
		int n;
		do {
			longs[0] = 3007567891998056772L;
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (n != 0);
		byte[] byteArray = unpackBytes(longs, 3007567891998056062L);
		do {
			byteArray = Arrays.copyOf(byteArray, 2);
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (n != 0);
		// This String constructor decodes with the platform default charset, so bytes above 0x7F
		// could read differently across platforms.
		return new String(byteArray, 0, 2);
	}

	/**
	 * Keeps the first byte of one unpacked long; expand tests whether an operator starts with this
	 * character.
	 */
	private static String decodeSeparator() {
		final long[] longs = new long[1];
		int n;
		do {
			longs[0] = -359124215761800541L;
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (n != 0);
		byte[] byteArray = unpackBytes(longs, -359124215761800551L);
		do {
			byteArray = Arrays.copyOf(byteArray, 1);
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (n != 0);
		return new String(byteArray, 0, 1);
	}

	/**
	 * Builds the message text that precedes the variable name in both unset-variable exceptions.
	 * Four longs give 32 bytes, and the first 27 are kept.
	 */
	private static String decodeSuffix() {
		final long[] longs = new long[4];
		while (true) {
			longs[0] = 4771530018840391936L;
			longs[1] = 1170930738804373792L;
			longs[2] = 14045567711541300L;
			int n;
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				continue;
			}
			longs[3] = 7084319637076917537L;
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				continue;
			}
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				continue;
			}
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				try {
					n = VariableExpander.guard + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (n != 0) {
					final byte[] copy = Arrays.copyOf(unpackBytes(longs, 7084319637079021645L), 27);
					return new String(copy, 0, 27);
				}
			}
		}
	}

	/**
	 * Keeps one byte; expand compares the whole operator against this character for the unset-only
	 * failure.
	 */
	private static String decodeSingle() {
		final long[] longs = new long[1];
		int n;
		do {
			longs[0] = 4262053348327613219L;
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
		} while (n == 0);
		byte[] byteArray = unpackBytes(longs, 4262053348327613212L);
		do {
			byteArray = Arrays.copyOf(byteArray, 1);
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
		} while (n == 0);
		return new String(byteArray, 0, 1);
	}

	/**
	 * Two-character text placed between the variable name and the operand in every exception
	 * message.
	 */
	private static String decodePrefix() {
		final long[] longs = new long[1];
		int n;
		do {
			longs[0] = -1974316615731208787L;
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (n != 0);
		byte[] byteArray = unpackBytes(longs, -1974316615731200617L);
		do {
			byteArray = Arrays.copyOf(byteArray, 2);
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
		} while (n == 0);
		return new String(byteArray, 0, 2);
	}

	/**
	 * Message prefix used only for the empty-value failure of the two-character operator; 32
	 * unpacked bytes are cut to 25.
	 */
	private static String decodeStart() {
		final long[] longs = new long[4];
		while (true) {
			longs[0] = 6921939392573224090L;
			longs[1] = 2385774352500866481L;
			longs[2] = 7209956428757219497L;
			int n;
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				continue;
			}
			longs[3] = 99795306453686783L;
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
			if (n != 0) {
				continue;
			}
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				continue;
			}
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				continue;
			}
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n != 0) {
				final byte[] copy = Arrays.copyOf(unpackBytes(longs, 99795306453686751L), 25);
				return new String(copy, 0, 25);
			}
		}
	}

	/**
	 * Four bytes taken from one long form the key under which both constructors register the
	 * evaluator.
	 */
	private static String decodeKey() {
		final long[] longs = new long[1];
		int n;
		do {
			longs[0] = 8322072985798895562L;
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (n != 0);
		byte[] byteArray = unpackBytes(longs, 8322072984552776427L);
		do {
			byteArray = Arrays.copyOf(byteArray, 4);
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
		} while (n != 0);
		return new String(byteArray, 0, 4);
	}

	// XORs each long with the key and splits it into its eight bytes, lowest first
	private static byte[] unpackBytes(final long[] array, final long n) {
		// The output is sized at eight bytes per long, so callers trim it with Arrays.copyOf. For
		// example, one long trimmed to 2 keeps bytes 0 and 1, the lowest-order bytes of the XORed
		// value.
		final byte[] array2 = new byte[array.length * 8];
		int i = 0;
		while (i < array.length) {
			for (int j = 0; j < 8; j++) {
				// The mask after the shift keeps exactly one byte, even when the signed shift
				// pulls in sign bits from a negative long.
				array2[i * 8 + j] = (byte)((array[i] ^ n) >> j * 8 & 0xFFL);
				try {
					if (VariableExpander.guard + 1 == 0) {
						return null;
					}
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
			}
			++i;
			try {
				if (VariableExpander.guard + 1 == 0) {
					return null;
				}
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
		}
		return array2;
	}

	/**
	 * Nine longs give 72 bytes, trimmed to the 67-character expression that the static initializer
	 * compiles. Its named groups must match the names that evaluate asks for.
	 */
	private static String decodeFormat() {
		final long[] array = new long[9];
		array[0] = 70629632494415841L;
		array[1] = 5756955281463008151L;
		while (true) {
			array[2] = 1558695260381589377L;
			array[3] = 6838930837945385091L;
			array[4] = 6243283220220608976L;
			array[5] = 6680401846315470051L;
			array[6] = 133679740163923934L;
			int n;
			do {
				array[7] = 70629417159707798L;
				array[8] = 3065175899494289123L;
				try {
					n = VariableExpander.guard;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
			} while (n != 0);
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
			if (n != 0) {
				continue;
			}
			try {
				n = VariableExpander.guard + 1;
			} catch (VirtualMachineError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				continue;
			}
			try {
				n = VariableExpander.guard;
			} catch (InternalError e) {
				e.printStackTrace();
				return null;
			}
			if (n == 0) {
				try {
					n = VariableExpander.guard + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (n != 0) {
					final byte[] copy = Arrays.copyOf(unpackBytes(array, 3065175899492479935L), 67);
					return new String(copy, 0, 67);
				}
			}
		}
	}
	
	/**
	 * Key under which the evaluator is registered; it is set once in the static initializer.
	 */
	public static final Key defaultKey;
	/**
	 * Shared compiled pattern; Pattern is immutable, and each evaluate call creates its own
	 * Matcher from it.
	 */
	public static final Pattern variablePattern;
	/**
	 * At its default of zero, each helper loop exits after its first pass. The nested class reads
	 * its own separate guard.
	 */
	public static int guard;
	
	/**
	 * Resolver that turns a variable binding into its expanded text. Because it is an inner class,
	 * every instance is tied to the expander that created it.
	 */
	private class EnvironmentEvaluator extends Resolver
	{
		/**
		 * Two longs give 16 bytes, and nine of them form the group name that evaluate uses for the
		 * operator.
		 */
		private static String decodeOpen() {
			final long[] longs = new long[2];
			while (true) {
				longs[0] = 5306324147532166408L;
				int n;
				try {
					n = EnvironmentEvaluator.guard + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (n == 0) {
					continue;
				}
				try {
					n = EnvironmentEvaluator.guard + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (n == 0) {
					continue;
				}
				try {
					n = EnvironmentEvaluator.guard + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (n == 0) {
					continue;
				}
				longs[1] = 2798908831794139145L;
				try {
					n = EnvironmentEvaluator.guard + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (n == 0) {
					continue;
				}
				try {
					n = EnvironmentEvaluator.guard;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
				if (n != 0) {
					continue;
				}
				final byte[] copy = Arrays.copyOf(unpackBytes(longs, 2798908831794139259L), 9);
				return new String(copy, 0, 9);
			}
		}

		/**
		 * The sentinel argument is ignored; the call delegates to the private no-argument
		 * constructor.
		 */
		EnvironmentEvaluator(final Sentinel sentinel) {
			this();
		}

		// XORs each long with the key and splits it into its eight bytes, lowest first
		private static byte[] unpackBytes(final long[] array, final long n) {
			final byte[] array2 = new byte[array.length * 8];
			int i = 0;
			while (i < array.length) {
				for (int j = 0; j < 8; j++) {
					array2[i * 8 + j] = (byte)((array[i] ^ n) >> j * 8 & 0xFFL);
					try {
						if (EnvironmentEvaluator.guard + 1 == 0) {
							return null;
						}
					} catch (VirtualMachineError e) {
						e.printStackTrace();
						return null;
					}
				}
				++i;
				try {
					if (EnvironmentEvaluator.guard + 1 == 0) {
						return null;
					}
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
			}
			return array2;
		}

		@Override
		public Object evaluate(final Binding binding) {
			// The binding is cast to Variable, so a binding of another type throws
			// ClassCastException here.
			final String text = VariableExpander.getEnvFor(VariableExpander.this, (Variable)binding);
			final Matcher matcher = VariableExpander.variablePattern.matcher(text);
			int n;
			do {
				// The boolean from matches is ignored; if the text does not match, the group calls
				// below throw IllegalStateException.
				matcher.matches();
				try {
					n = EnvironmentEvaluator.guard;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
			} while (n != 0);
			// Groups are looked up by name. A name absent from variablePattern makes group throw
			// IllegalArgumentException, while an optional group that took no part in the match
			// returns null.
			final String name = matcher.group(decodeDefault());
			final String matchedOperand = matcher.group(decodeClose());
			// The operator stays null when its group did not participate, which expand treats as
			// the no-operator case.
			final String operator = matcher.group(decodeOpen());
			final String operand;
			// A missing operand group becomes an empty string, so expand() never receives a null
			// operand.
			if (matchedOperand != null) {
				try {
					n = EnvironmentEvaluator.guard + 1;
				} catch (VirtualMachineError e) {
					e.printStackTrace();
					return null;
				}
				if (n == 0) {
					return null;
				}
				operand = matchedOperand;
			}
			else {
				operand = decodeEmpty();
			}
			// The lookup uses only the extracted name, not the full text: if the name group
			// captures HOME, getEnv("HOME") supplies the value.
			return VariableExpander.this.expand(name, operator, operand, VariableExpander.this.getEnv(name));
		}

		/**
		 * Fresh empty string used as the operand when the operand group did not participate.
		 */
		private static String decodeEmpty() {
			return new String();
		}

		private EnvironmentEvaluator() {

		}

		/**
		 * Five bytes form the name of the operand group.
		 */
		private static String decodeClose() {
			final long[] longs = new long[1];
			int n;
			do {
				longs[0] = 7724426274349583915L;
				try {
					n = EnvironmentEvaluator.guard;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
			} while (n != 0);
			byte[] byteArray = unpackBytes(longs, 7724426114711514973L);
			do {
				byteArray = Arrays.copyOf(byteArray, 5);
				try {
					n = EnvironmentEvaluator.guard;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
			} while (n != 0);
			return new String(byteArray, 0, 5);
		}

		/**
		 * Four bytes form the name of the variable-name group.
		 */
		private static String decodeDefault() {
			final long[] longs = new long[1];
			int n;
			do {
				longs[0] = -4267247797423130429L;
				try {
					n = EnvironmentEvaluator.guard;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
			} while (n != 0);
			byte[] byteArray = unpackBytes(longs, -4267247796795745875L);
			do {
				byteArray = Arrays.copyOf(byteArray, 4);
				try {
					n = EnvironmentEvaluator.guard;
				} catch (InternalError e) {
					e.printStackTrace();
					return null;
				}
			} while (n != 0);
			return new String(byteArray, 0, 4);
		}

		/**
		 * Separate from the outer guard; only this class's helpers read it.
		 */
		public static int guard;

	}
}
