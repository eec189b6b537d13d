/*
 * Describes a named, typed property whose reads, writes, annotations and generic type arguments
 * come from subclasses for a given instance. Equality and hashing use the name and type together,
 * while natural ordering uses the name alone. The text form joins the name, a four-character
 * string decoded at run time from constants, and the type. The static guard is read by every loop
 * here; at its default of zero each loop body runs once.
 */
package app.net;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

public abstract class AnnotatedProperty implements Comparable<AnnotatedProperty> {
	/**
	 * Read but never written in this class; at its default of zero every method below finishes
	 * after a single pass.
	 */
	public static int guard;
	private final Class<?> type;
	private final String name;

	public abstract void setValue(final Object instance, final Object value) throws Exception;

	public Class<?> getType() {
		return this.type;
	}

	public abstract Object getValue(final Object instance);

	public abstract <A extends Annotation> A getAnnotation(final Class<A> annotationType);

	public boolean isReadable() {
		return true;
	}

	public abstract List<Annotation> getAnnotations();

	public String getName() {
		return this.name;
	}

	/**
	 * Puts one constant in a long array and XORs it with a second constant into eight bytes. It
	 * keeps the first four and builds a String from them with the platform default charset.
	 */
	private static String decodeName() {
		final long[] values = new long[1];
		int check;
		do {
			values[0] = 3036759222273214867L;
			try {
				check = AnnotatedProperty.guard + 1;
			} catch (VirtualMachineError virtualMachineError) {
				virtualMachineError.printStackTrace();
				return null;
			}
		} while (check == 0);
		byte[] bytes = xorBytes(values, 3036759222803687091L);
		do {
			bytes = Arrays.copyOf(bytes, 4);
			try {
				check = AnnotatedProperty.guard + 1;
			} catch (VirtualMachineError virtualMachineError) {
				virtualMachineError.printStackTrace();
				return null;
			}
		} while (check == 0);
		return new String(bytes, 0, 4);
	}

	/**
	 * Expands each long, after XOR with key, into eight bytes, lowest-order byte first; for a
	 * one-element array, byte j holds bits j*8 to j*8+7 of values[0]^key.
	 */
	private static byte[] xorBytes(final long[] values, final long key) {
		final byte[] bytes = new byte[values.length * 8];
		int i = 0;
		while (i < values.length) {
			int j = 0;
			while (j < 8) {
				bytes[i * 8 + j] = (byte) ((values[i] ^ key) >> j * 8 & 0xFF);
				++j;
				try {
					if (AnnotatedProperty.guard + 1 == 0) {
						return null;
					}
				} catch (VirtualMachineError virtualMachineError) {
					virtualMachineError.printStackTrace();
					return null;
				}
			}
			++i;
			try {
				if (AnnotatedProperty.guard + 1 == 0) {
					return null;
				}
			} catch (VirtualMachineError virtualMachineError) {
				virtualMachineError.printStackTrace();
				return null;
			}
		}
		return bytes;
	}

	public abstract Class<?>[] getTypeArguments();

	public boolean isWritable() {
		return true;
	}

	@Override
	public int hashCode() {
		// With guard at zero the loop adds the type hash once, giving name.hashCode() +
		// type.hashCode() with ordinary int wraparound.
		int n = this.getName().hashCode();
		int check;
		do {
			n += this.getType().hashCode();
			try {
				check = AnnotatedProperty.guard + 1;
			} catch (VirtualMachineError virtualMachineError) {
				virtualMachineError.printStackTrace();
				return AnnotatedProperty.guard + 15;
			}
		} while (check == 0);
		return n;
	}

	@Override
	public boolean equals(final Object object) {
		// Null or any object that is not an AnnotatedProperty yields false; otherwise both name
		// and type must be equal.
		if (!(object instanceof AnnotatedProperty)) {
			return false;
		}
		final AnnotatedProperty annotatedProperty = (AnnotatedProperty) object;
		boolean same = this.getName().equals(annotatedProperty.getName());
		if (same) {
			same = this.getType().equals(annotatedProperty.getType());
			if (same) {
				try {
					if (AnnotatedProperty.guard + 1 != 0) {
						return true;
					}
				} catch (VirtualMachineError virtualMachineError) {
					virtualMachineError.printStackTrace();
					return (AnnotatedProperty.guard + 1 & 1) != 0;
				}
				return false;
			}
		}
		return false;
	}

	public AnnotatedProperty(final String name, final Class<?> type) {
		this.name = name;
		this.type = type;
		// a non-zero guard keeps the constructor from returning
		int check;
		do {
			try {
				check = AnnotatedProperty.guard;
			} catch (VirtualMachineError virtualMachineError) {
				virtualMachineError.printStackTrace();
				throw new IllegalStateException();
			}
		} while (check != 0);
	}

	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(this.getName());
		stringBuilder.append(decodeName());
		// a non-zero guard keeps appending the type forever
		int check;
		do {
			stringBuilder.append(this.getType());
			try {
				check = AnnotatedProperty.guard;
			} catch (VirtualMachineError virtualMachineError) {
				virtualMachineError.printStackTrace();
				return null;
			}
		} while (check != 0);
		return stringBuilder.toString();
	}

	@Override
	public int compareTo(final AnnotatedProperty annotatedProperty) {
		return this.getName().compareTo(annotatedProperty.getName());
	}
}
