/*
 * Converts a boxed number to byte, short, int, long, float or double, and returns a
 * caller-supplied fallback when the input is null, of a class it does not handle, not a whole
 * number, or outside the target range; it can also check a value's class against a fixed set and
 * print a filled-in text template. isIntegerType and isDecimalType sort the input by exact class.
 * Long, Integer, Short and Byte then go through longValue and a range test, BigInteger and
 * BigDecimal are compared with the range constants, and Double and Float go through doubleValue
 * with a remainder test. The message pieces and template text are stored as long arrays, and
 * unpackLongs XORs them with a key on every call. The shared static probe is read at almost every
 * branch; the comments below trace the path taken when it is zero, and other values send control
 * down other branches.
 */
package app.net;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members. Each target type has four range constants, a BigInteger pair and a
 * BigDecimal pair, so the big-number branches can test a value's range without first narrowing it
 * and losing digits.
 */
@Deprecated
public final class NumberConverter {

    // Byte range constants
    private static final BigInteger BYTE_MIN_BIG = BigInteger.valueOf(Byte.MIN_VALUE);
    /**
     * The BigInteger bounds are used only by the BigInteger branch of toByte, where compareTo
     * tests the full value and not its low-order bits.
     */
    private static final BigInteger BYTE_MAX_BIG = BigInteger.valueOf(Byte.MAX_VALUE);
    /**
     * BigDecimal.valueOf(long) gives scale 0. compareTo ignores scale, so a value such as 127.00
     * still compares equal to this upper bound and passes the range test.
     */
    private static final BigDecimal BYTE_MIN_DEC = BigDecimal.valueOf(Byte.MIN_VALUE);
    private static final BigDecimal BYTE_MAX_DEC = BigDecimal.valueOf(Byte.MAX_VALUE);

    // Short range constants
    private static final BigInteger SHORT_MIN_BIG = BigInteger.valueOf(Short.MIN_VALUE);
    /**
     * Short bounds as BigInteger for the BigInteger branch of toShort: -32768 and 32767.
     */
    private static final BigInteger SHORT_MAX_BIG = BigInteger.valueOf(Short.MAX_VALUE);
    /**
     * BigDecimal short bounds; with the whole-number test they decide whether shortValue on a
     * BigDecimal is exact.
     */
    private static final BigDecimal SHORT_MIN_DEC = BigDecimal.valueOf(Short.MIN_VALUE);
    private static final BigDecimal SHORT_MAX_DEC = BigDecimal.valueOf(Short.MAX_VALUE);

    // Int range constants
    private static final BigInteger INT_MIN_BIG = BigInteger.valueOf(Integer.MIN_VALUE);
    /**
     * Int bounds as BigInteger, -2147483648 and 2147483647, used by the BigInteger branch of
     * toInt.
     */
    private static final BigInteger INT_MAX_BIG = BigInteger.valueOf(Integer.MAX_VALUE);
    /**
     * BigDecimal int bounds for the BigDecimal branch of toInt.
     */
    private static final BigDecimal INT_MIN_DEC = BigDecimal.valueOf(Integer.MIN_VALUE);
    private static final BigDecimal INT_MAX_DEC = BigDecimal.valueOf(Integer.MAX_VALUE);

    // Long range constants
    private static final BigInteger LONG_MIN_BIG = BigInteger.valueOf(Long.MIN_VALUE);
    /**
     * Long bounds as BigInteger; toLong needs them because BigInteger.longValue keeps only the low
     * 64 bits of larger values.
     */
    private static final BigInteger LONG_MAX_BIG = BigInteger.valueOf(Long.MAX_VALUE);
    /**
     * BigDecimal long bounds used by the BigDecimal branch of toLong.
     */
    private static final BigDecimal LONG_MIN_DEC = BigDecimal.valueOf(Long.MIN_VALUE);
    private static final BigDecimal LONG_MAX_DEC = BigDecimal.valueOf(Long.MAX_VALUE);
    /** Control-flow flag; zero unless changed from outside. */
    public static int probe = 0;

    /**
     * Blocks instances, since every member of the class is static.
     */
    private NumberConverter() {
    }

    /**
     * With probe at zero: a null input returns fallback. Long, Integer, Short and Byte are
     * narrowed after a -32768..32767 test on longValue, and BigInteger is compared exactly.
     * BigDecimal must be whole and in range, and Double and Float need a zero remainder by 1.0 and
     * the same range. Every other class returns fallback. Example: Integer 40000 gives fallback,
     * Double 12.0 gives 12, Double 12.5 gives fallback.
     */
    public static short toShort(Object v, short fallback) {
        if (v != null) {
            Class<?> type = v.getClass();
            Object value;
            int check;
            // The two labelled blocks route control: "break asLong" jumps to the longValue range
            // test at the end, while leaving asBigInteger normally drops into the BigInteger
            // comparison. The decimal branches return from inside.
            asLong:
            {
                asBigInteger:
                {
                    // The integer test comes first. Classes that are neither integer nor decimal
                    // reach the plain fallback at the end of this branch.
                    if (!isIntegerType(type)) {
                        if (isDecimalType(type)) {
                            // A BigDecimal skips the double path and goes straight to the
                            // scale-aware whole-number and range test after this block.
                            if (type == BigDecimal.class) {
                                value = v;
                            } else {
                                // Here the value is a Double or Float. With probe at zero the
                                // first two checks read zero and do not break out, and the third
                                // reads one and enters the double path.
                                try {
                                    value = v;
                                    check = probe;
                                } catch (InternalError e) {
                                    e.printStackTrace();
                                    return (short) (probe + 2);
                                }
                                if (check != 0) {
                                    break asLong;
                                }
                                try {
                                    check = probe;
                                } catch (InternalError e) {
                                    e.printStackTrace();
                                    return (short) (probe + 15);
                                }
                                if (check != 0) {
                                    break asBigInteger;
                                }
                                try {
                                    check = probe + 1;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return (short) (probe + 14);
                                }
                                if (check != 0) {
                                    // Widening a Float to double is exact, so the remainder and
                                    // bound tests below see the Float's own value.
                                    double doubleValue = ((Number) value).doubleValue();
                                    double number = doubleValue;
                                    double bound = 1.0;
                                    wholeCheck:
                                    while (number % bound == 0.0) {
                                        number = doubleValue;
                                        // Lower bound. The negated test also rejects NaN, although
                                        // NaN cannot get this far. Example: -40000.0 is below
                                        // -32768.0 and returns fallback at once.
                                        bound = -32768.0;
                                        do {
                                            if (!(number >= bound)) {
                                                return fallback;
                                            }
                                            try {
                                                number = doubleValue;
                                                // The upper bound is set here. With probe at zero
                                                // the do-while body runs exactly once: the first
                                                // check is zero, so there is no restart, and the
                                                // second is one, which ends the loop.
                                                bound = 32767.0;
                                                check = probe;
                                            } catch (InternalError e) {
                                                e.printStackTrace();
                                                return (short) (probe + 5);
                                            }
                                            if (check != 0) {
                                                continue wholeCheck;
                                            }
                                            try {
                                                check = probe + 1;
                                            } catch (VirtualMachineError e) {
                                                e.printStackTrace();
                                                return (short) (probe + 11);
                                            }
                                        } while (check == 0);
                                        // A whole value in -32768..32767 survives the cast to int
                                        // and then to short without change. Example: -300.0
                                        // becomes (int) -300 and then (short) -300.
                                        if (number <= bound) {
                                            return (short) (int) doubleValue;
                                        }
                                        return fallback;
                                    }
                                    // Reached when the remainder test fails, that is for
                                    // fractional, NaN or infinite values.
                                    return fallback;
                                }
                            }
                            // compareTo ignores scale and isWholeNumber rejects fractions, so
                            // shortValue is exact here. Example: 5.00 returns 5, while 5.5 or
                            // 40000 returns fallback.
                            BigDecimal decimal = (BigDecimal) value;
                            if (isWholeNumber(decimal) && decimal.compareTo(SHORT_MIN_DEC) >= 0 && decimal.compareTo(SHORT_MAX_DEC) <= 0) {
                                return decimal.shortValue();
                            }
                            // With probe at zero, probe + 1 is one and fallback is returned. Only
                            // a probe of -1 lets control reach the return below, which then gives
                            // probe + 10, that is 9.
                            try {
                                if (probe + 1 != 0) {
                                    return fallback;
                                }
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return (short) (probe + 14);
                            }
                            try {
                                return (short) (probe + 10);
                            } catch (InternalError e) {
                                e.getCause().printStackTrace();
                                return (short) (probe + 12);
                            }
                        }
                        return fallback;
                    }
                    // Long, Integer, Short and Byte leave through asLong to the longValue test. A
                    // BigInteger falls out of the inner block into the exact comparison.
                    if (type != BigInteger.class) {
                        value = v;
                        break asLong;
                    }
                    value = v;
                }
                // The BigInteger is compared in full before narrowing, because shortValue on a
                // value such as 2^40 would keep only its low bits.
                BigInteger integer = (BigInteger) value;
                if (integer.compareTo(SHORT_MIN_BIG) >= 0 && integer.compareTo(SHORT_MAX_BIG) <= 0) {
                    return integer.shortValue();
                }
                try {
                    // Out-of-range BigInteger: with probe at zero this returns fallback. Example:
                    // 70000 is above 32767.
                    if (probe + 1 != 0) {
                        return fallback;
                    }
                } catch (VirtualMachineError e) {
                    e.printStackTrace();
                    return (short) (probe + 10);
                }
                try {
                    return (short) (probe + 14);
                } catch (InternalError e) {
                    e.getCause().printStackTrace();
                    return (short) (probe + 9);
                }
            }
            // longValue is exact for the four fixed-size integer classes, so the range test sees
            // the real value. Example: Long -32769 fails the lower bound and returns fallback.
            long longValue = ((Number) value).longValue();
            if (longValue >= Short.MIN_VALUE && longValue <= Short.MAX_VALUE) {
                return (short) longValue;
            }
            try {
                // Same rule as above: fallback unless probe is -1.
                if (probe + 1 != 0) {
                    return fallback;
                }
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return (short) (probe + 13);
            }
            try {
                return (short) (probe + 3);
            } catch (InternalError e) {
                e.getCause().printStackTrace();
                return (short) probe;
            }
        }
        // Null input.
        return fallback;
    }

    /**
     * Decodes a single long with its key through unpackLongs, keeps the first 5 of the 8 bytes and
     * builds a String with the platform default charset. main stores it as the second entry. With
     * probe at zero each do-while runs once.
     */
    private static String secondEntry() {
        long[] data = new long[1];
        int check;
        do {
            // The do-while re-stores the same constant on every pass, so a nonzero probe only
            // repeats the work.
            data[0] = -2541879519732464118L;
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        // unpackLongs returns 8 bytes for this one-element array.
        byte[] bytes = unpackLongs(data, -2541879022280839591L);
        do {
            // Arrays.copyOf cuts the array down to the 5 meaningful bytes before the String is
            // built.
            bytes = Arrays.copyOf(bytes, 5);
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        // The byte-to-char mapping depends on the default charset, because none is given.
        return new String(bytes, 0, 5);
    }

    /**
     * With probe at zero: null gives fallback. Long, Integer, Short and Byte are narrowed after a
     * longValue range test, and BigInteger is compared exactly against the int range. BigDecimal
     * must be whole and in range, and Double and Float need a zero remainder by 1.0 and
     * -2147483648..2147483647. Any other class gives fallback. Example: Long 3000000000 gives
     * fallback, Double 2.147483647E9 gives 2147483647.
     */
    public static int toInt(Object v, int fallback) {
        if (v != null) {
            Class<?> type = v.getClass();
            Object value;
            int check;
            // Here the label roles are the reverse of toShort: "break asBigInteger" jumps to the
            // BigInteger comparison at the end, and leaving asLong drops into the longValue test.
            asBigInteger:
            {
                asLong:
                {
                    if (!isIntegerType(type)) {
                        if (isDecimalType(type)) {
                            if (type == BigDecimal.class) {
                                value = v;
                            } else {
                                // Double or Float. With probe at zero the first check is one, so
                                // there is no jump, the second is one, so the inner branch is
                                // entered, and the third is zero, so the double path runs.
                                try {
                                    value = v;
                                    check = probe + 1;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return probe + 7;
                                }
                                if (check == 0) {
                                    break asBigInteger;
                                }
                                try {
                                    check = probe + 1;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return probe + 6;
                                }
                                if (check != 0) {
                                    try {
                                        check = probe;
                                    } catch (InternalError e) {
                                        e.printStackTrace();
                                        return probe + 3;
                                    }
                                    if (check == 0) {
                                        // A Float widens exactly to double, so the tests below
                                        // apply to its true value.
                                        double doubleValue = ((Number) value).doubleValue();
                                        double number = doubleValue;
                                        double bound = 1.0;
                                        // Whole-number test: 3.25 % 1.0 is 0.25, so the loop is
                                        // skipped and fallback is returned. NaN and infinity give
                                        // a NaN remainder and fail too.
                                        while (number % bound == 0.0) {
                                            number = doubleValue;
                                            // -2^31 is exactly representable as a double, so the
                                            // lower bound has no rounding gap. Example:
                                            // -2147483649.0 returns fallback.
                                            bound = -2.147483648E9;
                                            do {
                                                if (!(number >= bound)) {
                                                    return fallback;
                                                }
                                                try {
                                                    number = doubleValue;
                                                    // 2147483647 is also exact in a double. With probe
                                                    // at zero the do-while ends after one pass, because
                                                    // check is one.
                                                    bound = 2.147483647E9;
                                                    check = probe + 1;
                                                } catch (VirtualMachineError e) {
                                                    e.printStackTrace();
                                                    return probe + 3;
                                                }
                                            } while (check == 0);
                                            try {
                                                check = probe + 1;
                                            } catch (VirtualMachineError e) {
                                                e.printStackTrace();
                                                return probe + 5;
                                            }
                                            if (check != 0) {
                                                // A whole value inside the int range converts
                                                // exactly. Example: 1.0E9 returns 1000000000.
                                                if (number <= bound) {
                                                    return (int) doubleValue;
                                                }
                                                return fallback;
                                            }
                                        }
                                        // Reached for fractional, NaN or infinite inputs.
                                        return fallback;
                                    }
                                    // Only a nonzero probe gets here, and it sends the Double or
                                    // Float to the longValue test instead of the double path.
                                    break asLong;
                                }
                            }
                            // compareTo ignores scale, so a value such as 42.000 passes. With
                            // isWholeNumber the intValue result is exact. Example: 1E+10 is whole
                            // but above the bound, so it returns fallback.
                            BigDecimal decimal = (BigDecimal) value;
                            if (isWholeNumber(decimal) && decimal.compareTo(INT_MIN_DEC) >= 0 && decimal.compareTo(INT_MAX_DEC) <= 0) {
                                return decimal.intValue();
                            }
                            try {
                                // With probe at zero the out-of-range or fractional BigDecimal
                                // returns fallback. A probe of -1 instead gives probe + 11, that
                                // is 10.
                                if (probe + 1 != 0) {
                                    return fallback;
                                }
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return probe + 12;
                            }
                            try {
                                return probe + 11;
                            } catch (InternalError e) {
                                e.getCause().printStackTrace();
                                return probe + 2;
                            }
                        }
                        return fallback;
                    }
                    // A BigInteger leaves straight for the exact comparison at the end. The other
                    // four integer classes fall through to the longValue test.
                    if (type == BigInteger.class) {
                        value = v;
                        break asBigInteger;
                    }
                    value = v;
                }
                // longValue is exact for Long, Integer, Short and Byte. Only a Long can fail this
                // range test. Example: Long -2147483649 returns fallback.
                long longValue = ((Number) value).longValue();
                if (longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE) {
                    return (int) longValue;
                }
                try {
                    if (probe + 1 != 0) {
                        return fallback;
                    }
                } catch (VirtualMachineError e) {
                    e.printStackTrace();
                    return probe + 10;
                }
                try {
                    return probe + 14;
                } catch (InternalError e) {
                    e.getCause().printStackTrace();
                    return probe + 7;
                }
            }
            // Comparing the whole BigInteger avoids intValue, which would keep only the low 32
            // bits of something like 2^33 + 5.
            BigInteger integer = (BigInteger) value;
            if (integer.compareTo(INT_MIN_BIG) >= 0 && integer.compareTo(INT_MAX_BIG) <= 0) {
                return integer.intValue();
            }
            try {
                // Out of range: fallback while probe is zero.
                if (probe + 1 != 0) {
                    return fallback;
                }
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return probe + 6;
            }
            try {
                return probe + 15;
            } catch (InternalError e) {
                e.getCause().printStackTrace();
                return probe + 5;
            }
        }
        // Null input.
        return fallback;
    }

    /**
     * Decodes the 6-byte text that main swaps for each entry exactly as written. The second loop
     * tests probe + 1, so with probe at zero it also runs once.
     */
    private static String placeholderName() {
        long[] data = new long[1];
        int check;
        do {
            data[0] = 7517217855879516894L;
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        byte[] bytes = unpackLongs(data, 7517344139991926437L);
        do {
            bytes = Arrays.copyOf(bytes, 6);
            try {
                check = probe + 1;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
        } while (check == 0);
        return new String(bytes, 0, 6);
    }

    /**
     * Decodes the 6-byte text that opens the IllegalArgumentException message built in
     * checkSupported. Because every call decodes afresh, each message gets its own new String.
     */
    private static String errorPrefix() {
        long[] data = new long[1];
        int check;
        // This loop tests probe + 1 rather than probe, so with probe at zero its body runs once
        // and the loop exits.
        do {
            data[0] = 1006922112207508241L;
            try {
                check = probe + 1;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
        } while (check == 0);
        byte[] bytes = unpackLongs(data, 1006957170101662279L);
        do {
            bytes = Arrays.copyOf(bytes, 6);
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        return new String(bytes, 0, 6);
    }

    /**
     * Decodes the 3-byte text that main uses as the lowercase form for the entry equal to
     * markerText(), in place of toLowerCase.
     */
    private static String markerReplacement() {
        long[] data = new long[1];
        int check;
        do {
            data[0] = 3928822291145379059L;
            try {
                check = probe + 1;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
        } while (check == 0);
        byte[] bytes = unpackLongs(data, 3928822291142484634L);
        do {
            // Keeps 3 of the 8 decoded bytes.
            bytes = Arrays.copyOf(bytes, 3);
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        return new String(bytes, 0, 3);
    }

    /**
     * With probe at zero: null gives fallback. Long, Integer, Short and Byte return longValue with
     * no range test, since they always fit. BigInteger and BigDecimal are checked against the Long
     * bounds, and BigDecimal must also be whole. Double and Float need a zero remainder and must
     * lie within plus or minus 9.223372036854776E18. Every other class gives fallback.
     */
    public static long toLong(Object v, long fallback) {
        if (v != null) {
            Class<?> type = v.getClass();
            int check;
            if (isIntegerType(type)) {
                if (type == BigInteger.class) {
                    // The loop condition is the lower-bound test and the body sets the upper
                    // bound. With probe at zero the body runs once and either returns or breaks.
                    // Example: 2^63 passes the lower bound, fails the upper bound, breaks out and
                    // returns fallback.
                    BigInteger integer = (BigInteger) v;
                    BigInteger current = integer;
                    BigInteger bound = LONG_MIN_BIG;
                    while (current.compareTo(bound) >= 0) {
                        current = integer;
                        bound = LONG_MAX_BIG;
                        try {
                            check = probe + 1;
                        } catch (VirtualMachineError e) {
                            e.printStackTrace();
                            return probe + 4;
                        }
                        if (check == 0) {
                            continue;
                        }
                        if (current.compareTo(bound) <= 0) {
                            // In range, so longValue is exact rather than the low 64 bits of a
                            // larger number.
                            return integer.longValue();
                        }
                        break;
                    }
                    try {
                        // Out of range: fallback while probe is zero. A probe of -1 would instead
                        // return probe + 5, that is 4.
                        if (probe + 1 != 0) {
                            return fallback;
                        }
                    } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return probe + 9;
                    }
                    try {
                        return probe + 5;
                    } catch (InternalError e) {
                        e.getCause().printStackTrace();
                        return probe + 1;
                    }
                }
                // Long, Integer, Short and Byte always fit in a long, so the value is returned as
                // it is.
                return ((Number) v).longValue();
            }
            if (isDecimalType(type)) {
                if (type == BigDecimal.class) {
                    // The nested loops apply, in order, the whole-number test, the lower bound and
                    // the upper bound. With probe at zero each loop is entered at most once.
                    // Example: 1E+3 has scale -3, is whole, lies between the bounds and returns
                    // 1000.
                    BigDecimal decimal = (BigDecimal) v;
                    BigDecimal current = decimal;
                    whole:
                    while (isWholeNumber(current)) {
                        current = decimal;
                        lowerBound:
                        while (true) {
                            BigDecimal bound = LONG_MIN_DEC;
                            inRange:
                            while (current.compareTo(bound) >= 0) {
                                current = decimal;
                                while (true) {
                                    bound = LONG_MAX_DEC;
                                    try {
                                        check = probe + 1;
                                    } catch (VirtualMachineError e) {
                                        e.printStackTrace();
                                        return probe + 7;
                                    }
                                    if (check == 0) {
                                        break;
                                    }
                                    // Above the upper bound: leaving inRange drops to the two
                                    // breaks that exit lowerBound and whole, and the method ends
                                    // with fallback.
                                    if (current.compareTo(bound) > 0) {
                                        break inRange;
                                    }
                                    try {
                                        current = decimal;
                                        check = probe;
                                    } catch (InternalError e) {
                                        e.printStackTrace();
                                        return probe + 12;
                                    }
                                    if (check == 0) {
                                        // With probe at zero the checks read zero, zero and then
                                        // one, so the value is returned. Other probe values
                                        // restart an outer loop, which repeats the same tests.
                                        try {
                                            check = probe;
                                        } catch (InternalError e) {
                                            e.printStackTrace();
                                            return probe + 4;
                                        }
                                        if (check == 0) {
                                            try {
                                                check = probe + 1;
                                            } catch (VirtualMachineError e) {
                                                e.printStackTrace();
                                                return probe;
                                            }
                                            if (check != 0) {
                                                // The value is whole and inside the Long range, so
                                                // longValue loses nothing.
                                                return current.longValue();
                                            }
                                            continue whole;
                                        }
                                        continue lowerBound;
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    }
                    // Reached by fractional BigDecimals and by values below the lower bound (the
                    // inRange loop never starts) or above the upper bound.
                    try {
                        if (probe + 1 != 0) {
                            return fallback;
                        }
                    } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return probe + 14;
                    }
                    try {
                        return probe + 11;
                    } catch (InternalError e) {
                        e.getCause().printStackTrace();
                        return probe + 10;
                    }
                }
                // The remainder test rejects fractions, NaN and infinities before the range test.
                // Example: -5.0E18 is whole and in range and returns -5000000000000000000.
                double doubleValue = ((Number) v).doubleValue();
                if (doubleValue % 1.0 == 0.0 && doubleValue >= -9.223372036854776E18
                        && doubleValue <= 9.223372036854776E18) {
                    return (long) doubleValue;
                }
            }
        }
        // Null, unsupported classes, and Double or Float values that fail the tests.
        return fallback;
    }

    /**
     * Builds the 1309-byte template that main fills in: 164 longs are XORed with one key into 1312
     * bytes and the first 1309 are kept. With probe at zero every nested loop body runs once and
     * the final checks all read zero, so the String is returned on the first pass.
     */
    private static String templateText() {
        long[] data = new long[164];
        data[0] = 1784503873531727493L;
        data[1] = 6761271741301706156L;
        data[2] = 1510277951079765994L;
        data[3] = 1140205388075300843L;
        data[4] = 352352761822706860L;
        data[5] = 3817621857835539452L;
        data[6] = 3805784562095988418L;
        data[7] = 835918843841727202L;
        data[8] = 477333080893149933L;
        data[9] = 3817534996737476568L;
        data[10] = 6121202144848568770L;
        data[11] = 2072180112619582647L;
        data[12] = 1496273505538857976L;
        data[13] = 6763233227231370991L;
        data[14] = 1932820260642084814L;
        data[15] = 497914864207449321L;
        data[16] = 2507033787740243928L;
        data[17] = 1510277739565875137L;
        data[18] = 1140205388075300843L;
        data[19] = 2015590435744499874L;
        int check;
        fillSecond:
        while (true) {
            // A nonzero probe makes the checks at the end continue one of these labelled loops.
            // Each restart writes the same constants again, so the array ends up the same.
            data[20] = 6037867874059339172L;
            data[21] = 2953223297870921665L;
            data[22] = 1137084882575661001L;
            data[23] = 703852103964674277L;
            data[24] = 1431814310206753517L;
            data[25] = 1798012459822928621L;
            fillThird:
            while (true) {
                data[26] = 3816120960293394415L;
                data[27] = 4394102444080816587L;
                data[28] = 2941631065093300672L;
                data[29] = 4654465741109052412L;
                data[30] = 1501054251146804396L;
                data[31] = 638337767343185889L;
                fillFourth:
                while (true) {
                    data[32] = 994980903698493929L;
                    data[33] = 3164055739433403369L;
                    data[34] = 8412036420978209485L;
                    data[35] = 6760679048481983740L;
                    data[36] = 1988293942490811135L;
                    data[37] = 1936257051143033061L;
                    data[38] = 6763233231526157256L;
                    data[39] = 3815939643315058638L;
                    data[40] = 994980903980957633L;
                    data[41] = 2735647569557908457L;
                    data[42] = 1798012459822908332L;
                    while (true) {
                        data[43] = 2072108601663936495L;
                        data[44] = 3011955704605821920L;
                        data[45] = 2735647092817907445L;
                        data[46] = 5088769552743524563L;
                        data[47] = 1503032199267595398L;
                        data[48] = 2224428323846201071L;
                        data[49] = 6758452571725677996L;
                        data[50] = 59327303576179192L;
                        data[51] = 6756479996731781540L;
                        data[52] = 1215628814860194531L;
                        data[53] = 475020640437182193L;
                        data[54] = 1341955872193099654L;
                        data[55] = 1286834088927666092L;
                        data[56] = 4521258531858652837L;
                        data[57] = 6740070717274709984L;
                        data[58] = 1788100336224149231L;
                        data[59] = 6097811036234382840L;
                        data[60] = 2008249939805779127L;
                        data[61] = 1784511694231410348L;
                        data[62] = 6746001658467769323L;
                        data[63] = 2008249939805713655L;
                        while (true) {
                            data[64] = 4582281341738653356L;
                            data[65] = 1788158658821085669L;
                            data[66] = 6108225550461669630L;
                            data[67] = 8412368609926628780L;
                            data[68] = 1932820260642084814L;
                            data[69] = 4654420524019535081L;
                            data[70] = 709876319900047020L;
                            data[71] = 5104994616373795305L;
                            data[72] = 2008249939805714310L;
                            data[73] = 1356880638732048044L;
                            data[74] = 6185942313164459745L;
                            data[75] = 994980903981676494L;
                            data[76] = 3746705685902584809L;
                            data[77] = 6599890594580307621L;
                            data[78] = 1356880638732050090L;
                            data[79] = 6185942313164459745L;
                            data[80] = 994980903981676494L;
                            data[81] = 2735647569557908457L;
                            data[82] = 6745976107493007013L;
                            data[83] = 8412368609926558967L;
                            data[84] = 2276529846247807998L;
                            data[85] = 1215628814860081637L;
                            data[86] = 6097822022979152113L;
                            data[87] = 53687701526918327L;
                            data[88] = 1772105628485007238L;
                            data[89] = 8412372106448063968L;
                            data[90] = 6760144694859118469L;
                            data[91] = 646721259872558816L;
                            data[92] = 6113800932904787169L;
                            data[93] = 1285465159534891682L;
                            data[94] = 8412371831690943481L;
                            data[95] = 1269898278155171717L;
                            data[96] = 994980903566803116L;
                            data[97] = 3164055739433403369L;
                            data[98] = 6742332326623965901L;
                            data[99] = 352352275859283680L;
                            data[100] = 2517500003608812540L;
                            data[101] = 475020781363199962L;
                            data[102] = 1134551612095838086L;
                            data[103] = 477264777675918057L;
                            data[104] = 1267654282362080476L;
                            data[105] = 53687701526918327L;
                            data[106] = 8412100329089382278L;
                            data[107] = 1784790780450551685L;
                            data[108] = 4306809651271227308L;
                            data[109] = 6097546856906740192L;
                            data[110] = 1494839582285546924L;
                            data[111] = 6740349907601759978L;
                            data[112] = 1215645079612413902L;
                            data[113] = 1064209382196564717L;
                            data[114] = 8412368609906761381L;
                            data[115] = 1501054251146804357L;
                            data[116] = 6760145780208885729L;
                            data[117] = 1798012459822390961L;
                            data[118] = 1339711811774437359L;
                            data[119] = 1494839582285477047L;
                            data[120] = 1360055014704324330L;
                            data[121] = 6746061075955899360L;
                            data[122] = 2205025276683393194L;
                            data[123] = 1361161127557911523L;
                            data[124] = 4535953823580159140L;
                            data[125] = 352352762007778245L;
                            data[126] = 3817621857835539452L;
                            data[127] = 6739519856803616706L;
                            data[128] = 2205025276683393194L;
                            data[129] = 1361161127557911523L;
                            data[130] = 4535953823580159140L;
                            data[131] = 352352762007778245L;
                            data[132] = 4394082610138962940L;
                            data[133] = 6091001510495819732L;
                            data[134] = 8412368609926628780L;
                            data[135] = 6762656021962673285L;
                            data[136] = 1496855185253717998L;
                            data[137] = 6184217218357576673L;
                            data[138] = 8412368609926612389L;
                            data[139] = 6758421646774744305L;
                            data[140] = 8412106760196444905L;
                            data[141] = 2288632092152674181L;
                            data[142] = 6167548330113555424L;
                            data[143] = 6108518016242020516L;
                            data[144] = 2288632092741980588L;
                            data[145] = 6184217218357582816L;
                            data[146] = 8412368609926612389L;
                            data[147] = 6742616257875990757L;
                            data[148] = 6599890594580242109L;
                            data[149] = 474998477281861290L;
                            data[150] = 3817534996737476568L;
                            data[151] = 6769720491189920194L;
                            data[152] = 6740351007231350954L;
                            data[153] = 3502050922469649143L;
                            data[154] = 4099113378256512717L;
                            data[155] = 8412368609906761381L;
                            data[156] = 1424756871585773445L;
                            data[157] = 61604353435473580L;
                            data[158] = 8412368605865090725L;
                            data[159] = 8412368609906898821L;
                            data[160] = 8412100329089381617L;
                            data[161] = 1785040283257455493L;
                            data[162] = 2004895163984038904L;
                            data[163] = 9058908931963860151L;
                            try {
                                // The five checks below decide between restarting the filling
                                // loops and decoding. Only zero, zero, zero, zero, zero leads to
                                // the decode.
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check != 0) {
                                continue fillSecond;
                            }
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check != 0) {
                                continue fillThird;
                            }
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check == 0) {
                                try {
                                    check = probe;
                                } catch (InternalError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (check == 0) {
                                    try {
                                        check = probe;
                                    } catch (InternalError e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                    if (check == 0) {
                                        // The decoded bytes become a String through the default
                                        // charset. The copy to 1309 bytes drops the last three
                                        // bytes of the final long.
                                        byte[] bytes = Arrays.copyOf(unpackLongs(data, 9058908904667790988L), 1309);
                                        return new String(bytes, 0, 1309);
                                    }
                                    break;
                                }
                                continue fillFourth;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any Number subclass is accepted through doubleValue, not only the eight classes the other
     * converters handle, and the result may be rounded. Example: Long.MAX_VALUE becomes
     * 9.223372036854776E18. Null and non-numbers give fallback.
     */
    public static double toDouble(Object v, double fallback) {
        double doubleValue;
        if (v instanceof Number) {
            doubleValue = ((Number) v).doubleValue();
        } else {
            int check;
            try {
                // With probe at zero fallback is returned here. With a nonzero probe the final
                // return gives the same fallback, held in doubleValue.
                doubleValue = fallback;
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return probe + 5;
            }
            if (check == 0) {
                return doubleValue;
            }
        }
        return doubleValue;
    }

    /**
     * With probe at zero: null gives fallback. Long, Integer, Short and Byte are narrowed after a
     * -128..127 test on longValue, and BigInteger is compared exactly. BigDecimal must be whole
     * and in range, and Double and Float need a zero remainder and -128.0..127.0. Every other
     * class gives fallback. Example: Short 200 gives fallback, BigDecimal -128.0 gives -128.
     */
    public static byte toByte(Object v, byte fallback) {
        if (v != null) {
            Class<?> type = v.getClass();
            Object value;
            int check;
            // As in toInt, "break asBigInteger" leads to the exact BigInteger comparison at the
            // end, and leaving asLong leads to the longValue test.
            asBigInteger:
            {
                asLong:
                {
                    if (!isIntegerType(type)) {
                        if (isDecimalType(type)) {
                            if (type == BigDecimal.class) {
                                value = v;
                            } else {
                                // Double or Float. With probe at zero the checks read zero, one
                                // and one, which leads into the double path.
                                try {
                                    value = v;
                                    check = probe;
                                } catch (InternalError e) {
                                    e.printStackTrace();
                                    return (byte) (probe + 7);
                                }
                                if (check == 0) {
                                    try {
                                        check = probe + 1;
                                    } catch (VirtualMachineError e) {
                                        e.printStackTrace();
                                        return (byte) (probe + 13);
                                    }
                                    if (check != 0) {
                                        try {
                                            check = probe + 1;
                                        } catch (VirtualMachineError e) {
                                            e.printStackTrace();
                                            return (byte) probe;
                                        }
                                        if (check != 0) {
                                            double doubleValue = ((Number) value).doubleValue();
                                            double number = doubleValue;
                                            double bound = 1.0;
                                            // Whole-number test: 0.5 % 1.0 is 0.5, so the loop is
                                            // skipped and fallback is returned. NaN and infinities
                                            // fail the same way.
                                            wholeCheck:
                                            while (number % bound == 0.0) {
                                                number = doubleValue;
                                                // Lower bound. Example: -129.0 returns fallback.
                                                bound = -128.0;
                                                do {
                                                    if (!(number >= bound)) {
                                                        return fallback;
                                                    }
                                                    try {
                                                        number = doubleValue;
                                                        // Upper bound. With probe at zero the first check is
                                                        // one, so there is no restart, and the second is
                                                        // one, so the do-while ends after one pass.
                                                        bound = 127.0;
                                                        check = probe + 1;
                                                    } catch (VirtualMachineError e) {
                                                        e.printStackTrace();
                                                        return (byte) (probe + 5);
                                                    }
                                                    if (check == 0) {
                                                        continue wholeCheck;
                                                    }
                                                    try {
                                                        check = probe + 1;
                                                    } catch (VirtualMachineError e) {
                                                        e.printStackTrace();
                                                        return (byte) (probe + 13);
                                                    }
                                                } while (check == 0);
                                                // A whole value in -128..127 passes through int to
                                                // byte unchanged. Example: 100.0 returns 100.
                                                if (number <= bound) {
                                                    return (byte) (int) doubleValue;
                                                }
                                                return fallback;
                                            }
                                            return fallback;
                                        }
                                        break asLong;
                                    }
                                    break asBigInteger;
                                }
                            }
                            // compareTo ignores scale and isWholeNumber rejects fractions, so
                            // byteValue is exact. Example: 127.000 returns 127, 127.5 returns
                            // fallback.
                            BigDecimal decimal = (BigDecimal) value;
                            if (isWholeNumber(decimal) && decimal.compareTo(BYTE_MIN_DEC) >= 0 && decimal.compareTo(BYTE_MAX_DEC) <= 0) {
                                return decimal.byteValue();
                            }
                            try {
                                if (probe + 1 != 0) {
                                    return fallback;
                                }
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return (byte) (probe + 6);
                            }
                            try {
                                return (byte) (probe + 14);
                            } catch (InternalError e) {
                                e.getCause().printStackTrace();
                                return (byte) (probe + 6);
                            }
                        }
                        return fallback;
                    }
                    // BigInteger goes to the exact comparison. The four fixed-size integer classes
                    // fall through to the longValue test.
                    if (type == BigInteger.class) {
                        value = v;
                        break asBigInteger;
                    }
                    value = v;
                }
                // Example: Integer 300 gives longValue 300, which is above 127, so fallback is
                // returned while probe is zero.
                long longValue = ((Number) value).longValue();
                if (longValue >= Byte.MIN_VALUE && longValue <= Byte.MAX_VALUE) {
                    return (byte) longValue;
                }
                try {
                    if (probe + 1 != 0) {
                        return fallback;
                    }
                } catch (VirtualMachineError e) {
                    e.printStackTrace();
                    return (byte) (probe + 5);
                }
                try {
                    return (byte) (probe + 7);
                } catch (InternalError e) {
                    e.getCause().printStackTrace();
                    return (byte) (probe + 4);
                }
            }
            BigInteger integer = (BigInteger) value;
            // The full BigInteger is compared first, because byteValue alone would keep only the
            // lowest 8 bits.
            if (integer.compareTo(BYTE_MIN_BIG) >= 0 && integer.compareTo(BYTE_MAX_BIG) <= 0) {
                return integer.byteValue();
            }
            try {
                if (probe + 1 != 0) {
                    return fallback;
                }
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return (byte) (probe + 12);
            }
            try {
                return (byte) (probe + 5);
            } catch (InternalError e) {
                e.getCause().printStackTrace();
                return (byte) (probe + 11);
            }
        }
        // Null input.
        return fallback;
    }

    /**
     * Any Number subclass is converted through floatValue and may lose precision. Example: Integer
     * 16777217 becomes 1.6777216E7, and a Double above Float.MAX_VALUE becomes infinity. Null and
     * non-numbers give fallback.
     */
    public static float toFloat(Object v, float fallback) {
        float floatValue;
        if (v instanceof Number) {
            floatValue = ((Number) v).floatValue();
        } else {
            int check;
            try {
                // With probe at zero fallback is returned at once. A nonzero probe still ends with
                // the same fallback.
                floatValue = fallback;
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return probe + 12;
            }
            if (check == 0) {
                return floatValue;
            }
        }
        return floatValue;
    }

    /**
     * Returns quietly for null, any Map or List (instanceof, so any implementation), Boolean,
     * String, and the exact classes accepted by isIntegerType or isDecimalType. Any other value
     * throws IllegalArgumentException. Example: a Character or an AtomicInteger throws, even
     * though AtomicInteger is a Number.
     */
    public static void checkSupported(Object value) {
        if (value != null) {
            if (!(value instanceof Map) && !(value instanceof List)) {
                if (!(value instanceof Boolean) && !(value instanceof String)) {
                    // Only values that are not collections, Boolean or String reach the class
                    // tests, which compare class identity.
                    Class<?> type = value.getClass();
                    Class<?> current = type;
                    int check;
                    while (true) {
                        // The integer test runs first. When it passes, the inner loop skips to the
                        // quiet return.
                        boolean supported = isIntegerType(current);
                        while (true) {
                            if (!supported) {
                                try {
                                    // With probe at zero the check reads zero, so the decimal test
                                    // runs next.
                                    current = type;
                                    check = probe;
                                } catch (InternalError e) {
                                    e.printStackTrace();
                                    return;
                                }
                                if (check != 0) {
                                    break;
                                }
                                // The second chance: Double, Float and BigDecimal pass here.
                                supported = isDecimalType(current);
                                try {
                                    check = probe;
                                } catch (InternalError e) {
                                    e.printStackTrace();
                                    return;
                                }
                                if (check != 0) {
                                    continue;
                                }
                                if (!supported) {
                                    // The message is assembled as errorPrefix(), then the value's
                                    // string form through StringBuilder.append(Object), then
                                    // errorTypeLabel(), then the class's binary name, then
                                    // errorSuffix(). The decoders run again for each message.
                                    StringBuilder builder = new StringBuilder().append(errorPrefix());
                                    while (true) {
                                        builder = builder.append(value);
                                        while (true) {
                                            builder = builder.append(errorTypeLabel());
                                            do {
                                                // With probe at zero this do-while runs once, so the
                                                // class name and suffix are appended a single time.
                                                builder = builder.append(type.getName()).append(errorSuffix());
                                                try {
                                                    check = probe;
                                                } catch (InternalError e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                            } while (check != 0);
                                            try {
                                                // With probe at zero both checks read one, so
                                                // control reaches the throw on the first pass.
                                                check = probe + 1;
                                            } catch (VirtualMachineError e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            if (check == 0) {
                                                break;
                                            }
                                            try {
                                                check = probe + 1;
                                            } catch (VirtualMachineError e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            if (check != 0) {
                                                throw new IllegalArgumentException(builder.toString());
                                            }
                                        }
                                    }
                                }
                            }
                            // The class was accepted as an integer or decimal type.
                            return;
                        }
                    }
                }
                // Boolean and String are accepted as they are.
                return;
            }
            // Map and List values are accepted without looking at their contents.
            return;
        }
    }

    /**
     * Decodes the 4-byte first entry that main prints the template for. The first loop tests probe
     * + 1, so with probe at zero each loop runs once.
     */
    private static String firstEntry() {
        long[] data = new long[1];
        int check;
        do {
            data[0] = -5391690503844267794L;
            try {
                check = probe + 1;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
        } while (check == 0);
        byte[] bytes = unpackLongs(data, -5391690502175751764L);
        do {
            // Keeps 4 of the 8 decoded bytes.
            bytes = Arrays.copyOf(bytes, 4);
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        return new String(bytes, 0, 4);
    }

    // Each long is XORed with the key and written out as 8 little-endian bytes.
    private static byte[] unpackLongs(long[] longs, long key) {
        // Eight output bytes per input long, with no trimming; callers cut the result with
        // Arrays.copyOf. An empty input array gives an empty result.
        byte[] result = new byte[longs.length * 8];
        int wordIndex = 0;
        int check;
        while (wordIndex < longs.length) {
            int byteIndex = 0;
            nextByte:
            while (true) {
                // Once the eighth byte of a word is written, move to the next long and reset
                // byteIndex for it.
                if (byteIndex >= 8) {
                    wordIndex++;
                    break;
                }
                // Example: if longs[w] ^ key were 0x4142, byte 0 of that word gets 0x42, byte 1
                // gets 0x41 and the other six get zero. The shift is arithmetic, but the 0xff mask
                // keeps only eight bits, so the sign of the long never leaks into a byte.
                result[wordIndex * 8 + byteIndex] = (byte) (int) ((longs[wordIndex] ^ key) >> byteIndex * 8 & 0xffL);
                advance:
                while (true) {
                    byteIndex++;
                    while (true) {
                        try {
                            // With probe at zero check is one and control goes on to the next
                            // byte. The null returns below are reached only for other probe
                            // values.
                            check = probe + 1;
                        } catch (VirtualMachineError e) {
                            e.printStackTrace();
                            return null;
                        }
                        try {
                            if (check != 0) {
                                continue nextByte;
                            }
                            return null;
                        } catch (InternalError e) {
                            e.getCause().printStackTrace();
                            try {
                                check = probe;
                            } catch (InternalError e1) {
                                e1.printStackTrace();
                                return null;
                            }
                            if (check == 0) {
                                try {
                                    check = probe;
                                } catch (InternalError e1) {
                                    e1.printStackTrace();
                                    return null;
                                }
                                if (check == 0) {
                                    try {
                                        check = probe;
                                    } catch (InternalError e1) {
                                        e1.printStackTrace();
                                        return null;
                                    }
                                    if (check == 0) {
                                        try {
                                            check = probe + 1;
                                        } catch (VirtualMachineError e1) {
                                            e1.printStackTrace();
                                            return null;
                                        }
                                        if (check != 0) {
                                            try {
                                                check = probe + 1;
                                            } catch (VirtualMachineError e1) {
                                                e1.printStackTrace();
                                                return null;
                                            }
                                            if (check != 0) {
                                                return null;
                                            }
                                            continue nextByte;
                                        }
                                        return null;
                                    }
                                    break advance;
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            }
            try {
                // Same gate after each word: with probe at zero the outer loop goes on to the next
                // long.
                check = probe + 1;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
            try {
                if (check != 0) {
                    continue;
                }
                return null;
            } catch (InternalError e) {
                e.getCause().printStackTrace();
                return null;
            }
        }
        // Reached only after every long has been written out.
        return result;
    }

    /**
     * Decodes the 6-byte text that main replaces with each entry's lowercase form. Both do-whiles
     * test probe directly, so each runs once when it is zero.
     */
    private static String placeholderLower() {
        long[] data = new long[1];
        int check;
        do {
            data[0] = 4338073209995666640L;
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        byte[] bytes = unpackLongs(data, 4337973545928520875L);
        do {
            bytes = Arrays.copyOf(bytes, 6);
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        return new String(bytes, 0, 6);
    }

    /**
     * Decodes the 4-byte fourth entry used by main. With probe at zero each loop body runs once.
     */
    private static String fourthEntry() {
        long[] data = new long[1];
        int check;
        do {
            data[0] = 2114400934509260746L;
            try {
                check = probe + 1;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
        } while (check == 0);
        byte[] bytes = unpackLongs(data, 2114400936037433478L);
        do {
            bytes = Arrays.copyOf(bytes, 4);
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        return new String(bytes, 0, 4);
    }

    /**
     * Decodes the 22-byte text that checkSupported puts between the rejected value and its class
     * name: 3 longs give 24 bytes and the last 2 are dropped. With probe at zero the three slots
     * are filled on the first pass, every check reads one, and the String is returned.
     */
    private static String errorTypeLabel() {
        long[] data = new long[3];
        int check;
        fillAll:
        while (true) {
            fillFirst:
            while (true) {
                data[0] = 5124484067980185680L;
                fillRest:
                while (true) {
                    while (true) {
                        data[1] = 1665472248852421122L;
                        while (true) {
                            try {
                                check = probe + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            // A zero probe + 1, that is probe at -1, restarts from data[0]. The
                            // same constants are written again, so the array does not change.
                            if (check == 0) {
                                continue fillFirst;
                            }
                            try {
                                check = probe + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check == 0) {
                                break;
                            }
                            data[2] = 3997146054437671699L;
                            try {
                                check = probe + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check != 0) {
                                try {
                                    check = probe + 1;
                                } catch (VirtualMachineError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (check != 0) {
                                    try {
                                        check = probe + 1;
                                    } catch (VirtualMachineError e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                    if (check != 0) {
                                        // new String uses the default charset for the 22 kept
                                        // bytes.
                                        byte[] bytes = Arrays.copyOf(unpackLongs(data, 3997111089903828848L), 22);
                                        return new String(bytes, 0, 22);
                                    }
                                    continue fillAll;
                                }
                                continue fillRest;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes the 7-byte text that main stores as its third entry and also compares every entry
     * against. Each call builds a new String, so that comparison relies on equals, not identity.
     */
    private static String markerText() {
        long[] data = new long[1];
        int check;
        do {
            data[0] = 4643900500034825918L;
            try {
                check = probe + 1;
            } catch (VirtualMachineError e) {
                e.printStackTrace();
                return null;
            }
        } while (check == 0);
        byte[] bytes = unpackLongs(data, 4611711861675639031L);
        do {
            // Keeps 7 of the 8 decoded bytes.
            bytes = Arrays.copyOf(bytes, 7);
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        return new String(bytes, 0, 7);
    }

    /**
     * Decodes the text that main replaces with each entry in upper case. Unlike the other one-long
     * decoders, it keeps all 8 bytes and does no copyOf trimming.
     */
    private static String placeholderUpper() {
        long[] data = new long[1];
        int check;
        do {
            data[0] = 8109626298325695225L;
            try {
                check = probe;
            } catch (InternalError e) {
                e.printStackTrace();
                return null;
            }
        } while (check != 0);
        byte[] bytes = unpackLongs(data, 1007534472102882946L);
        return new String(bytes);
    }

    /**
     * Decodes the 25-byte text that closes the checkSupported message: 4 longs give 32 bytes and 7
     * are dropped. With probe at zero the checks read zero, zero, zero, one and zero, so all four
     * slots are filled once and the String is returned.
     */
    private static String errorSuffix() {
        long[] data = new long[4];
        int check;
        fillAll:
        while (true) {
            data[0] = 4411652425144245242L;
            fillSecond:
            while (true) {
                fillThird:
                while (true) {
                    data[1] = 8663038375264356265L;
                    while (true) {
                        data[2] = 5917294297453744830L;
                        while (true) {
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            // Nonzero probe values restart one of the filling loops. They rewrite
                            // the same constants, so the decoded result is the same.
                            if (check != 0) {
                                continue fillThird;
                            }
                            data[3] = 2111407501538095764L;
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check != 0) {
                                continue fillSecond;
                            }
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check != 0) {
                                continue fillAll;
                            }
                            try {
                                check = probe + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                return null;
                            }
                            if (check != 0) {
                                try {
                                    check = probe;
                                } catch (InternalError e) {
                                    e.printStackTrace();
                                    return null;
                                }
                                if (check == 0) {
                                    // The key XOR and the trim happen together, and the default
                                    // charset maps the bytes to characters.
                                    byte[] bytes = Arrays.copyOf(unpackLongs(data, 2111407501538095834L), 25);
                                    return new String(bytes, 0, 25);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With probe at zero this returns true only for Double.class, Float.class and
     * BigDecimal.class, tested by identity. A BigDecimal subclass, the primitive double.class, or
     * null gives false. Trace for BigDecimal: it is not Double, so the loop starts; it is not
     * Float, so expected becomes BigDecimal; the checks read zero, one and zero, which ends the
     * do-while; the identity test then matches, and control breaks out to the true result.
     */
    public static boolean isDecimalType(Class<?> cls) {
        Class<?> current = cls;
        Class<?> expected = Double.class;
        int check;
        notDouble:
        while (current != expected) {
            current = cls;
            notFloat:
            while (true) {
                expected = Float.class;
                do {
                    // A Float match breaks out of both loops straight to the true result.
                    if (current == expected) {
                        break notFloat;
                    }
                    try {
                        current = cls;
                        check = probe;
                    } catch (InternalError e) {
                        e.printStackTrace();
                        return probe != 0;
                    }
                    if (check != 0) {
                        continue notFloat;
                    }
                    expected = BigDecimal.class;
                    try {
                        check = probe + 1;
                    } catch (VirtualMachineError e) {
                        e.printStackTrace();
                        return probe != 0;
                    }
                    if (check == 0) {
                        continue notDouble;
                    }
                    try {
                        check = probe;
                    } catch (InternalError e) {
                        e.printStackTrace();
                        return (probe + 1 & 1) != 0;
                    }
                } while (check != 0);
                // After Double and Float have failed, only BigDecimal is left. Anything else
                // returns false here.
                if (current == expected) {
                    break;
                }
                return false;
            }
            break;
        }
        // Every match arrives here. With probe at zero, state is one and true is returned on the
        // first pass of the do-while.
        boolean result;
        int state;
        try {
            result = true;
            state = probe + 1;
        } catch (VirtualMachineError e) {
            e.printStackTrace();
            return probe != 0;
        }
        try {
            do {
                if (state != 0) {
                    return result;
                }
                state = probe;
                check = probe;
            } while (check != 0);
            return (state & 1) != 0;
        } catch (InternalError e) {
            e.getCause().printStackTrace();
            try {
                check = probe;
            } catch (InternalError e1) {
                e1.printStackTrace();
                return (probe + 1 & 1) != 0;
            }
            if (check == 0) {
                return probe != 0;
            }
        }
        return probe != 0;
    }

    /**
     * Scale 0 counts as whole at once. Otherwise the value counts as whole if its remainder by one
     * is zero at any scale, so 2.0 and 1E+2 are whole and 2.5 is not.
     */
    private static boolean isWholeNumber(BigDecimal decimal) {
        // Scale 0 skips the remainder computation. Negative scales, such as 1E+3, still take the
        // remainder branch.
        int state = decimal.scale();
        int check;
        restart:
        while (true) {
            int pending;
            if (state != 0) {
                // Example: 7.000 has scale 3 and remainder 0.000 with signum 0, so state becomes
                // 1. For -0.25 the remainder is -0.25 with signum -1, so state becomes 0.
                state = decimal.remainder(BigDecimal.ONE).signum() == 0 ? 1 : 0;
                pending = 0;
            } else {
                pending = 1;
            }
            evaluate:
            while (true) {
                if (pending != 0) {
                    // The scale-0 case, and a whole value coming back through evaluate, land here.
                    // With probe at zero, check is one and the method returns true.
                    state = 1;
                    while (true) {
                        try {
                            check = probe + 1;
                        } catch (VirtualMachineError e) {
                            e.printStackTrace();
                            return probe != 0;
                        }
                        try {
                            if (check != 0) {
                                return (state & 1) != 0;
                            }
                            return probe != 0;
                        } catch (InternalError e) {
                            e.getCause().printStackTrace();
                            state = probe;
                            while (true) {
                                try {
                                    state++;
                                    check = probe;
                                } catch (InternalError e1) {
                                    e1.printStackTrace();
                                    return probe != 0;
                                }
                                if (check != 0) {
                                    return (state & 1) != 0;
                                }
                                try {
                                    check = probe;
                                } catch (InternalError e1) {
                                    e1.printStackTrace();
                                    return probe != 0;
                                }
                                if (check != 0) {
                                    continue restart;
                                }
                                try {
                                    check = probe + 1;
                                } catch (VirtualMachineError e1) {
                                    e1.printStackTrace();
                                    return probe != 0;
                                }
                                if (check != 0) {
                                    try {
                                        check = probe;
                                    } catch (InternalError e1) {
                                        e1.printStackTrace();
                                        return probe != 0;
                                    }
                                    if (check == 0) {
                                        try {
                                            check = probe + 1;
                                        } catch (VirtualMachineError e1) {
                                            e1.printStackTrace();
                                            return (probe + 1 & 1) != 0;
                                        }
                                        if (check != 0) {
                                            return (state & 1) != 0;
                                        }
                                        continue;
                                    }
                                    break;
                                }
                                pending = 0;
                                continue evaluate;
                            }
                        }
                    }
                }
                // A nonzero remainder ends the method with false.
                if (state == 0) {
                    state = 0;
                    return (state & 1) != 0;
                }
                // A zero remainder sets pending, so the next pass of evaluate takes the
                // return-true branch above.
                pending = 1;
            }
        }
    }

    /**
     * Decodes the template and four entries, then prints the template once per entry, replacing
     * three placeholder texts with the entry, its upper-case form and a lowercase form. Entries
     * are filled in the order firstEntry, secondEntry, markerText, fourthEntry, and printed in
     * that order.
     */
    public static void main(String[] args) {
        // The template is decoded once and reused for all four lines of output.
        String template = templateText();
        String[] names = new String[4];
        int check;
        fillAll:
        while (true) {
            // With probe at zero each slot is assigned once. Other values restart filling from an
            // earlier label, which only decodes the same entries again.
            names[0] = firstEntry();
            fillSecond:
            while (true) {
                fillRest:
                while (true) {
                    names[1] = secondEntry();
                    while (true) {
                        names[2] = markerText();
                        while (true) {
                            try {
                                // Each check compares probe with zero. Only five zero readings in
                                // a row lead to the printing loop.
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return;
                            }
                            if (check != 0) {
                                continue fillRest;
                            }
                            names[3] = fourthEntry();
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return;
                            }
                            if (check != 0) {
                                break;
                            }
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return;
                            }
                            if (check != 0) {
                                continue fillSecond;
                            }
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return;
                            }
                            if (check != 0) {
                                continue fillAll;
                            }
                            try {
                                check = probe;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                return;
                            }
                            if (check == 0) {
                                // Loops over all four slots. With probe at zero the gate at the
                                // end of each pass reads one, so the loop goes on.
                                int length = names.length;
                                int index = 0;
                                while (index < length) {
                                    String name = names[index];
                                    String lower;
                                    // The third entry is itself markerText(), so it always takes
                                    // this branch. The other entries take it only when their text
                                    // is equal.
                                    if (name.equals(markerText())) {
                                        lower = markerReplacement();
                                        int state;
                                        try {
                                            state = probe;
                                        } catch (VirtualMachineError e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        try {
                                            // With probe at zero, state + 1 is one, so this entry
                                            // goes on to be printed.
                                            if (state + 1 == 0) {
                                                return;
                                            }
                                        } catch (InternalError e) {
                                            e.getCause().printStackTrace();
                                            return;
                                        }
                                    } else {
                                        // toLowerCase uses the default locale, so the result can
                                        // differ between systems for some letters.
                                        lower = name.toLowerCase();
                                    }
                                    // String.replace swaps every literal occurrence, and the three
                                    // calls run in order on each previous result. Text inserted by
                                    // an earlier replace is therefore seen by the later ones.
                                    // toUpperCase also uses the default locale.
                                    System.out.println(template.replace(placeholderName(), name).replace(placeholderUpper(), name.toUpperCase())
                                            .replace(placeholderLower(), lower));
                                    index++;
                                    try {
                                        check = probe;
                                    } catch (VirtualMachineError e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    try {
                                        if (check + 1 != 0) {
                                            continue;
                                        }
                                        return;
                                    } catch (InternalError e) {
                                        e.getCause().printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With probe at zero this returns true only for Long.class, Integer.class, Short.class,
     * Byte.class and BigInteger.class, tested by identity. Primitive classes, subclasses and null
     * give false. Each nested while rules out one class and sets the next expected class. A match
     * skips the remaining loops and reaches the final true.
     */
    public static boolean isIntegerType(Class<?> cls) {
        Class<?> current = cls;
        Class<?> expected = Long.class;
        int check;
        notLong:
        while (current != expected) {
            current = cls;
            expected = Integer.class;
            notInteger:
            while (current != expected) {
                current = cls;
                expected = Short.class;
                notShort:
                while (current != expected) {
                    current = cls;
                    expected = Byte.class;
                    // At this depth the class is not Long, Integer or Short. The body tests Byte,
                    // then sets BigInteger. With probe at zero the checks read one, zero, zero and
                    // one, so the do-while ends after one pass.
                    do {
                        if (current == expected) {
                            break notShort;
                        }
                        current = cls;
                        expected = BigInteger.class;
                        try {
                            check = probe + 1;
                        } catch (VirtualMachineError e) {
                            e.printStackTrace();
                            return probe != 0;
                        }
                        if (check == 0) {
                            continue notLong;
                        }
                        try {
                            check = probe;
                        } catch (InternalError e) {
                            e.printStackTrace();
                            return (probe + 1 & 1) != 0;
                        }
                        if (check != 0) {
                            continue notShort;
                        }
                        try {
                            check = probe;
                        } catch (InternalError e) {
                            e.printStackTrace();
                            return (probe + 1 & 1) != 0;
                        }
                        if (check != 0) {
                            continue notInteger;
                        }
                        try {
                            check = probe + 1;
                        } catch (VirtualMachineError e) {
                            e.printStackTrace();
                            return (probe + 1 & 1) != 0;
                        }
                    } while (check == 0);
                    // The last candidate is BigInteger. A miss returns false. Example:
                    // Character.class fails every test and ends here.
                    if (current == expected) {
                        break;
                    }
                    return false;
                }
                break;
            }
            break;
        }
        // Every match reaches this point. With probe at zero, probe + 1 is one and the method
        // returns true.
        try {
            if (probe + 1 != 0) {
                return true;
            }
        } catch (VirtualMachineError e) {
            e.printStackTrace();
            return (probe + 1 & 1) != 0;
        }
        try {
            return (probe + 1 & 1) != 0;
        } catch (InternalError e) {
            e.getCause().printStackTrace();
            try {
                check = probe + 1;
            } catch (VirtualMachineError e1) {
                e1.printStackTrace();
                return probe != 0;
            }
            if (check != 0) {
                return (probe + 1 & 1) != 0;
            }
        }
        return (probe + 1 & 1) != 0;
    }
}
