/*
 * Checks NumberConverter's command-line output, its conversion of number objects to each primitive
 * type with a fallback value, its check of supported value classes, and its exact-class integer
 * and decimal type tests. The fallback is expected for non-whole, out-of-range, non-finite, null
 * and unhandled inputs.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class NumberConverterTest {

    @Test
    void mainPrintsTheTemplateOnceForEachOfFourNames() {
        List<String> printed = new ArrayList<>();
        PrintStream original = System.out;
        // Collects println(String) calls into the list; any other printing goes to a buffer that
        // is thrown away.
        System.setOut(new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String x) {
                printed.add(x);
            }
        });
        try {
            NumberConverter.main(new String[0]);
        } finally {
            // Runs in finally so System.out is restored even if main throws.
            System.setOut(original);
        }
        assertEquals(4, printed.size());
        printed.forEach(text -> assertFalse(text.isBlank()));
        // Four distinct, non-blank lines, one per name.
        assertEquals(4, new HashSet<>(printed).size());
    }

    @Test
    void wholeValuesInRangeConvert() {
        assertEquals((byte) 127, NumberConverter.toByte(127.0, (byte) -1));
        assertEquals((short) -32768, NumberConverter.toShort(-32768.0f, (short) -1));
        assertEquals(3, NumberConverter.toInt(3L, -1));
        // Whole-valued decimals such as 2.0 and 1E+2 convert; a scale alone does not make a value
        // non-whole.
        assertEquals(2, NumberConverter.toInt(new BigDecimal("2.0"), -1));
        assertEquals(100L, NumberConverter.toLong(new BigDecimal("1E+2"), -1L));
        assertEquals(Long.MAX_VALUE, NumberConverter.toLong(BigInteger.valueOf(Long.MAX_VALUE), -1L));
        // toFloat accepts a fractional value such as 2.5, unlike the integral targets.
        assertEquals(2.5f, NumberConverter.toFloat(new BigDecimal("2.5"), -1f));
        assertEquals(7.0, NumberConverter.toDouble((byte) 7, -1.0));
    }

    @Test
    void nonWholeOutOfRangeAndUnsupportedValuesGiveTheFallback() {
        // 128 is one past Byte.MAX_VALUE, and 65537 is beyond short's range, so both give the
        // fallback.
        assertEquals((byte) -1, NumberConverter.toByte(128, (byte) -1));
        assertEquals((short) -1, NumberConverter.toShort(3.5, (short) -1));
        assertEquals((short) -1, NumberConverter.toShort(BigInteger.valueOf(65537), (short) -1));
        assertEquals(-1, NumberConverter.toInt(new BigDecimal("-2.5"), -1));
        assertEquals(-1, NumberConverter.toInt(Double.NaN, -1));
        // 2^31 is one past Integer.MAX_VALUE, and 2^63 is one past Long.MAX_VALUE.
        assertEquals(-1, NumberConverter.toInt(BigInteger.ONE.shiftLeft(31), -1));
        assertEquals(-1L, NumberConverter.toLong(new BigDecimal(BigInteger.ONE.shiftLeft(63)), -1L));
        assertEquals(-1L, NumberConverter.toLong(Double.POSITIVE_INFINITY, -1L));
        // A string, null and an anonymous BigInteger subclass are not converted, so the fallback
        // is returned.
        assertEquals(-1, NumberConverter.toInt("7", -1));
        assertEquals(-1, NumberConverter.toInt(new BigInteger("5") { }, -1));
        assertEquals(-1L, NumberConverter.toLong(null, -1L));
        assertEquals(-1f, NumberConverter.toFloat("1", -1f));
        assertEquals(-1.0, NumberConverter.toDouble(null, -1.0));
    }

    @Test
    void checkSupportedRefusesOtherClassesWithValueAndClassInMessage() {
        // Null, a map, a list, a boolean, a string and the listed number classes pass without
        // throwing.
        for (Object ok : new Object[] {null, Map.of(), List.of(), true, "s", 1, BigInteger.TEN, 1.5f, BigDecimal.ONE}) {
            NumberConverter.checkSupported(ok);
        }
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> NumberConverter.checkSupported(new AtomicInteger(42)));
        // The message names both the rejected value, 42, and its class.
        assertTrue(e.getMessage().contains("42"));
        assertTrue(e.getMessage().contains(AtomicInteger.class.getName()));
    }

    @Test
    void typeChecksMatchExactClassesOnly() {
        for (Class<?> c : List.of(Long.class, Integer.class, Short.class, Byte.class, BigInteger.class)) {
            assertTrue(NumberConverter.isIntegerType(c));
            assertFalse(NumberConverter.isDecimalType(c));
        }
        for (Class<?> c : List.of(Double.class, Float.class, BigDecimal.class)) {
            assertTrue(NumberConverter.isDecimalType(c));
            assertFalse(NumberConverter.isIntegerType(c));
        }
        // Only exact classes count: Number, AtomicLong and a BigInteger subclass fail both checks,
        // and null fails without throwing.
        for (Class<?> c : new Class<?>[] {null, Number.class, AtomicLong.class, new BigInteger("1") { }.getClass()}) {
            assertFalse(NumberConverter.isIntegerType(c));
            assertFalse(NumberConverter.isDecimalType(c));
        }
    }
}
