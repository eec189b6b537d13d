/*
 * A mutable int holder that is also a Number, can be copied and is ordered by its value. Every
 * method reads and writes the public value field directly. The increment and add methods work on a
 * local copy and store it once at the end. The do/while loops check the shared static flag, and
 * with flag at its default of 0 each loop body runs exactly once.
 */
package app.net;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class MutableInteger extends Number implements Copyable<MutableInteger>, Comparable<MutableInteger> {
    /**
     * This is public and has no locking, so callers may read or set it directly, and every Number
     * accessor simply widens it.
     */
    public int value;
    /**
     * This is static, so one flag is shared by all instances. Constructors, equals and the
     * arithmetic methods read it in their loops.
     */
    public static int flag;

    public MutableInteger(int value) {
        int current;
        // repeats for as long as flag is non-zero
        do {
            this.value = value;
            try {
                current = flag;
            }
            catch (InternalError internalError) {
                internalError.printStackTrace();
                throw new IllegalStateException();
            }
        } while (current != 0);
    }

    @Override
    public double doubleValue() {
        return this.value;
    }

    @Override
    public float floatValue() {
        return this.value;
    }

    @Override
    public int intValue() {
        return this.value;
    }

    @Override
    public long longValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Returning the value itself keeps hashCode consistent with equals, because equal objects
        // always hold equal values.
        return this.value;
    }

    @Override
    public MutableInteger copy() {
        // The copy is a new, separate instance, so later changes to one do not affect the other.
        return new MutableInteger(this.value);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Comparing exact classes means a subclass instance never equals a plain MutableInteger,
        // even when the values match.
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        MutableInteger other = (MutableInteger) object;
        if (this.value != other.value) {
            return false;
        }
        int check;
        // repeats for as long as flag is -1
        do {
            try {
                check = flag + 1;
            }
            catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return true;
            }
        } while (check == 0);
        return true;
    }

    public void reset() {
        this.value = 0;
    }

    public MutableInteger() {
        this(0);
    }

    /**
     * Returns the new value; for example, value 4 becomes 5 and 5 is returned. Integer.MAX_VALUE
     * wraps to Integer.MIN_VALUE.
     */
    public int incrementAndGet() {
        int result = this.value;
        int current;
        do {
            try {
                ++result;
                current = flag;
            }
            catch (InternalError internalError) {
                internalError.printStackTrace();
                return flag + 6;
            }
        } while (current != 0);
        this.value = result;
        return result;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Returns the old value; for example, value 4 becomes 5 and 4 is returned.
     */
    public int getAndIncrement() {
        int previous = this.value;
        int result = previous;
        int check;
        do {
            try {
                ++result;
                check = flag + 1;
            }
            catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return flag + 15;
            }
        } while (check == 0);
        this.value = result;
        return previous;
    }

    /**
     * The delta may be negative, and overflow wraps; for example, value 10 with delta -3 stores
     * and returns 7.
     */
    public int addAndGet(int delta) {
        int result = this.value;
        int current;
        do {
            try {
                result += delta;
                current = flag;
            }
            catch (InternalError internalError) {
                internalError.printStackTrace();
                return flag + 4;
            }
        } while (current != 0);
        this.value = result;
        return result;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    @Override
    public int compareTo(@NotNull MutableInteger mutableInteger) {
        int result = this.value;
        int check;
        do {
            result = Integer.compare(result, mutableInteger.value);
            try {
                check = flag + 1;
            }
            catch (VirtualMachineError virtualMachineError) {
                virtualMachineError.printStackTrace();
                return flag + 15;
            }
        } while (check == 0);
        return result;
    }
}
