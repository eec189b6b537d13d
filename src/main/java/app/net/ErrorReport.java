/*
 * Captures an exception as a serializable report made of a version, a type, string tags, free-form
 * attributes, a stack of frames and nested exception details. Gson maps each field to a one- or
 * two-letter key through SerializedName. StackFrame.from copies one StackTraceElement, and
 * ExceptionInfo.from walks a Throwable: it converts its trace, then recurses into its cause and
 * each suppressed throwable. Lombok's Value makes each class immutable with getters and an
 * all-arguments constructor. Every toString joins fixed label strings with field values, and each
 * label is rebuilt on each call by XOR-unpacking constant longs through the enclosing class's own
 * unpack helper.
 */
package app.net;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.Value;

/**
 * Holder of reported data, which contains tracing details of an exception.
 */
@Value
public class ErrorReport {
    /**
     * Version indicator of the report.
     *
     * @see #type
     */
    @SerializedName("v")
    Version version;
    /**
     * Type of the report.
     *
     * @see #version
     */
    @SerializedName("t")
    String type;
    /**
     * String key-value pairs of the report.
     *
     * @see #attributes
     */
    @SerializedName("s")
    Map<String, String> tags;
    /**
     * Key-value pairs with arbitrary values.
     *
     * @see #tags
     */
    @SerializedName("a")
    Map<String, Object> attributes;
    /**
     * A list of frames describing the stack.
     *
     * @see #exception
     */
    @SerializedName("A")
    List<StackFrame> frames;
    /**
     * Optional details of an exception.
     */
    @SerializedName("e")
    ExceptionInfo exception;

    /**
     * Hand-written getter, which Lombok leaves in place. It returns the field's map itself, the
     * same object given to the constructor, so changes made through it show in this report and in
     * its toString.
     */
    public Map<String, String> getTags() {
        return this.tags;
    }

    @Override
    public String toString() {
        // Null fields become the text "null" through String.valueOf. The version, frames and
        // exception render through their own toString methods, so the result nests one text form
        // inside another.
        return format(String.valueOf(this.getVersion()), this.getType(),
                String.valueOf(this.getTags()),
                String.valueOf(this.getAttributes()),
                String.valueOf(this.getFrames()),
                String.valueOf(this.getException()));
    }

    private static String format(String version, String type, String tags,
                                 String attributes, String frames, String exception) {
        // Labels and values alternate in a fixed order, each label placed directly before its
        // value with no separator added here, and one closing string ends the text. Reordering
        // these appends changes the output format.
        final StringBuilder master = new StringBuilder(); {
            master.append(versionPrefix()).append(version);
            master.append(typePrefix()).append(type);
            master.append(tagsPrefix()).append(tags);
            master.append(attributesPrefix()).append(attributes);
            master.append(framesPrefix()).append(frames);
            master.append(exceptionPrefix()).append(exception);
            master.append(suffix());
        }
        return master.toString();
    }

    /**
     * Unpacks two longs to 16 bytes, keeps the first 15 through Arrays.copyOf, and builds the
     * string from those bytes with the platform default charset. The other truncating label
     * methods follow the same pattern with their own counts.
     */
    private static String versionPrefix() {
        return new String(Arrays.copyOf(unpack(new long[] { 7285142470409734416L,
                1373347642106535463L }, 1383293414536260674L), 15), 0, 15);
    }

    private static String typePrefix() {
        return new String(Arrays.copyOf(unpack(new long[] { -3108322272239457723L,
                -6868446613833046264L }, -6868446614855398807L), 12), 0, 12);
    }

    private static String tagsPrefix() {
        return new String(Arrays.copyOf(unpack(new long[] { -4905765300572839013L,
                -2986365676312171010L }, -2986365939838614601L), 13), 0, 13);
    }

    private static String attributesPrefix() {
        // Three longs give 24 bytes, of which only 17 are kept, so bytes past that count never
        // reach the string.
        return new String(Arrays.copyOf(unpack(new long[] { 6595704164580088252L,
                6744882410294089727L, 3674036356100487597L }, 3674036356100487568L), 17), 0, 17);
    }

    private static String framesPrefix() {
        return new String(Arrays.copyOf(unpack(new long[] { 6454142777131184695L,
                8183523913591160442L, 1941873552383729743L }, 1941850580270944795L), 22), 0, 22);
    }

    private static String exceptionPrefix() {
        return new String(Arrays.copyOf(unpack(new long[] { 8089818188717835696L,
                303055798639921909L }, 303055798292997532L), 12), 0, 12);
    }

    private static String suffix() {
        // One long gives 8 bytes, and only the first becomes the single-byte closing string.
        return new String(Arrays.copyOf(unpack(new long[] { 1224345335437550041L },
                1224345335437550064L), 1), 0, 1);
    }

    /**
     * XORs each value with the key and emits its bytes, lowest byte first.
     */
    private static byte[] unpack(final long[] bytes, final long key) {
        // The output length is always eight times the input count, so 2 longs give 16 bytes and an
        // empty array gives an empty result.
        final byte[] copy = new byte[bytes.length * 8];
        for (int dex = 0; dex < bytes.length; dex++) {
            for (int bit = 0; bit < 8; bit++) {
                // Multiplication binds before the shift and the mask applies after it, so output
                // byte bit comes from bits bit*8 to bit*8+7 of the XOR result. For an XOR result
                // of 0x0102, byte 0 is 0x02, byte 1 is 0x01 and the remaining six are zero. The
                // arithmetic shift does no harm for negative values because the mask drops the
                // sign bits.
                copy[dex * 8 + bit] = (byte) ((bytes[dex] ^ key) >> bit * 8 & 0xFFL);
            }
        }
        return copy;
    }

    /**
     * Version indicator.
     *
     * @see ErrorReport
     */
    @Value
    public static class Version {

        /**
         * Major version.
         */
        @SerializedName("M")
        int major;

        /**
         * Minor version.
         */
        @SerializedName("m")
        int minor;

        /**
         * Build version.
         */
        @SerializedName("b")
        int build;

        /**
         * Optional name.
         */
        @SerializedName("t")
        String name;

        @Override
        public String toString() {
            // The four components go to format as raw values. Major, minor and build append as
            // decimal ints, and a null name appends as "null".
            return format(this.getMajor(), this.getMinor(),
                    this.getBuild(), this.getName());
        }

        private static String format(int major, int minor, int build,
                                     String name) {
            final StringBuilder master = new StringBuilder(); {
                // Same label-then-value layout as the outer report, closed by this class's own
                // single-byte suffix.
                master.append(majorPrefix()).append(major);
                master.append(minorPrefix()).append(minor);
                master.append(buildPrefix()).append(build);
                master.append(namePrefix()).append(name);
                master.append(suffix());
            }
            return master.toString();
        }

        private static String majorPrefix() {
            // The unqualified unpack call resolves to the helper declared in this nested class,
            // not the outer one, because Java searches the innermost class first.
            return new String(Arrays.copyOf(unpack(new long[] { -7650478559321095295L,
                    -5849595005455330122L, -4325005919966229326L }, -4325005701700327725L), 21), 0, 21);
        }

        private static String minorPrefix() {
            // Unlike most labels, this one and buildPrefix keep all eight unpacked bytes with no
            // truncation, so every byte of the XOR result, whatever its value, lands in the
            // string.
            return new String(unpack(new long[] { -2450757334827946585L },
                    -2265514717407048309L));
        }

        private static String buildPrefix() {
            return new String(unpack(new long[] { 871637180547892979L },
                    3565937265256867551L));
        }

        private static String namePrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { 1806504481204853167L,
                    4402536212642567402L, 5581528015474522558L }, 5581528015474522499L), 17), 0, 17);
        }

        private static String suffix() {
            return new String(Arrays.copyOf(unpack(new long[] { -4960490484820606060L },
                    -4960490484820606019L), 1), 0, 1);
        }

        /**
         * XORs each value with the key and emits its bytes, lowest byte first.
         */
        private static byte[] unpack(final long[] bytes, final long key) {
            // Same loop as the outer helper: eight output bytes per input long, lowest byte first.
            final byte[] copy = new byte[bytes.length * 8];
            for (int dex = 0; dex < bytes.length; dex++) {
                for (int bit = 0; bit < 8; bit++) {
                    copy[dex * 8 + bit] = (byte) ((bytes[dex] ^ key) >> bit * 8 & 0xFFL);
                }
            }
            return copy;
        }

    }

    /**
     * Facade for a stack entity describing the invocation hierarchy.
     *
     * @see ErrorReport
     */
    @Value
    public static class StackFrame {

        /**
         * The name of the class.
         */
        @SerializedName("c")
        String className;

        /**
         * The name of the method.
         */
        @SerializedName("m")
        String methodName;

        /**
         * Optional source file name if available.
         */
        @SerializedName("f")
        String fileName;

        /**
         * Line number of the frame.
         */
        @SerializedName("l")
        int lineNumber;

        /**
         * Create a stack entity from a stack entry.
         *
         * @param element input stack element
         */
        public static StackFrame from(@NonNull StackTraceElement element) {
            // A null element stops here with a NullPointerException whose message comes from
            // nullElementMessage, before any getter on the element is called.
            if (element == null) {
                throw new NullPointerException(nullElementMessage());
            }
            // Values are copied as given. The file name may be null, and the line number may be
            // negative when the runtime does not know it.
            return new StackFrame(element.getClassName(),
                    element.getMethodName(),
                    element.getFileName(),
                    element.getLineNumber());
        }

        @Override
        public String toString() {
            // The line number appends as a decimal int, and a null file name appears as "null".
            return format(this.getClassName(), this.getMethodName(),
                    this.getFileName(), this.getLineNumber());
        }

        private static String format(String className, String methodName,
                                     String fileName, int lineNumber) {
            final StringBuilder master = new StringBuilder(); {
                master.append(classNamePrefix()).append(className);
                master.append(methodNamePrefix()).append(methodName);
                master.append(fileNamePrefix()).append(fileName);
                master.append(lineNumberPrefix()).append(lineNumber);
                master.append(suffix());
            }
            return master.toString();
        }

        /**
         * Five longs unpack to all 40 bytes with no truncation, which makes this the longest
         * unpacked string in the file.
         */
        private static String classNamePrefix() {
            return new String(unpack(new long[] { -379976091255800416L,
                    -3822135634376689274L, -2451615311308104297L,
                    -4546919440249553702L, -7717187543262986340L }, -6227218585928984334L));
        }

        private static String methodNamePrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { -3797279226989809649L,
                    -5827039028292275859L }, -5827039042706845661L), 13), 0, 13);
        }

        private static String fileNamePrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { 6515295918557003498L,
                    4261705360827431851L }, 4261705360823443142L), 11), 0, 11);
        }

        private static String lineNumberPrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { 1962172721802603793L,
                    7959387638057152336L }, 7959387624407125309L), 13), 0, 13);
        }

        /**
         * Four longs give a 32-byte message, which is used only when from receives null.
         */
        private static String nullElementMessage() {
            return new String(unpack(new long[] { 1609330287225001092L,
                    5285676823452029322L, 1171343129355714959L,
                    601341673729465793L }, 7220414239477593313L));
        }

        private static String suffix() {
            return new String(Arrays.copyOf(unpack(new long[] { -1272056279033601830L },
                    -1272056279033601805L), 1), 0, 1);
        }

        /**
         * XORs each value with the key and emits its bytes, lowest byte first.
         */
        private static byte[] unpack(final long[] bytes, final long key) {
            // One input long yields eight bytes here, and callers that need fewer cut the result
            // with Arrays.copyOf.
            final byte[] copy = new byte[bytes.length * 8];
            for (int dex = 0; dex < bytes.length; dex++) {
                for (int bit = 0; bit < 8; bit++) {
                    copy[dex * 8 + bit] = (byte) ((bytes[dex] ^ key) >> bit * 8 & 0xFFL);
                }
            }
            return copy;
        }

    }

    /**
     * Facade for an exception entity with underlying details.
     *
     * @see ErrorReport
     */
    @Value
    public static class ExceptionInfo {

        /**
         * The name of the exception class.
         */
        @SerializedName("c")
        String className;

        /**
         * Exception message if present.
         */
        @SerializedName("m")
        String message;

        /**
         * List of frames describing the stack.
         */
        @SerializedName("s")
        List<StackFrame> frames;

        /**
         * Underlying exception that caused the current one if present.
         */
        @SerializedName("C")
        ExceptionInfo cause;

        /**
         * Suppressed exceptions.
         */
        @SerializedName("S")
        List<ExceptionInfo> suppressed;

        /**
         * Create an exception entity from a throwable, including its cause
         * and suppressed exceptions.
         *
         * @param throwable input throwable
         */
        public static ExceptionInfo from(@NonNull Throwable throwable) {
            // A null throwable fails here with a NullPointerException carrying the message from
            // nullThrowableMessage.
            if (throwable == null) {
                throw new NullPointerException(nullThrowableMessage());
            }
            String className = throwable.getClass().getName();
            String message = throwable.getMessage();
            // Each trace element goes through StackFrame.from in order, so the frames list keeps
            // the trace order with the top frame first. An empty trace gives an empty list.
            List<StackFrame> frames = Stream.of(throwable.getStackTrace())
                    .map(StackFrame::from)
                    .collect(Collectors.toList());
            // The cause is converted by calling from recursively, so the whole cause chain becomes
            // nested ExceptionInfo objects. A throwable without a cause stores null.
            ExceptionInfo cause = Optional.ofNullable(throwable.getCause())
                    .map(ExceptionInfo::from)
                    .orElse(null);
            // Suppressed throwables are converted the same recursive way, each with its own cause
            // and suppressed list. With none, the list is empty rather than null.
            return new ExceptionInfo(className, message, frames, cause,
                    Stream.of(throwable.getSuppressed())
                            .map(ExceptionInfo::from)
                            .collect(Collectors.toList()));
        }

        @Override
        public String toString() {
            // Frames, cause and suppressed render through String.valueOf, so the cause's own
            // toString is embedded here and a missing cause reads "null". The result is one nested
            // text covering the whole chain.
            return format(this.getClassName(), this.getMessage(),
                    String.valueOf(this.getFrames()),
                    String.valueOf(this.getCause()),
                    String.valueOf(this.getSuppressed()));
        }

        private static String format(String className, String message,
                String frames, String cause, String suppressed) {
            final StringBuilder master = new StringBuilder(); {
                master.append(classNamePrefix()).append(className);
                master.append(messagePrefix()).append(message);
                master.append(framesPrefix()).append(frames);
                master.append(causePrefix()).append(cause);
                // The suppressed label, its value and the closing suffix share one append chain,
                // keeping the same label, value, final-byte order as the other format methods.
                master.append(suppressedPrefix()).append(suppressed).append(suffix());
            }
            return master.toString();
        }

        /**
         * Four longs unpack to 32 bytes, of which the first 27 form the label.
         */
        private static String classNamePrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { 8678095436471393435L,
                    5994243636970511025L, 6633466707464477409L,
                    4413736130900253860L }, 4413736130900441545L), 27), 0, 27);
        }

        private static String nullThrowableMessage() {
            return new String(unpack(new long[] { -339379428839262536L,
                    -6609794984059554890L, -189635840321739853L,
                    -1925481824571637763L }, -8562709493037869347L));
        }

        private static String causePrefix() {
            return new String(unpack(new long[] { 7912613665012591926L },
                    5812514627545271578L));
        }

        private static String suppressedPrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { 7319541292705651446L,
                    64823131789871529L }, 64823314802359002L), 13), 0, 13);
        }

        private static String framesPrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { 7159096883796060580L,
                    3977061047299565818L }, 3977060886722775432L), 13), 0, 13);
        }

        private static String suffix() {
            return new String(Arrays.copyOf(unpack(new long[] { -6552364356339485801L },
                    -6552364356339485762L), 1), 0, 1);
        }

        private static String messagePrefix() {
            return new String(Arrays.copyOf(unpack(new long[] { 6697095924737518091L,
                    4292403448053184322L }, 4292403448053172775L), 10), 0, 10);
        }

        /**
         * XORs each value with the key and emits its bytes, lowest byte first.
         */
        private static byte[] unpack(final long[] bytes, final long key) {
            // A one-element input, for example, yields eight bytes, which the label methods above
            // may then cut to the length they need.
            final byte[] copy = new byte[bytes.length * 8];
            for (int dex = 0; dex < bytes.length; dex++) {
                for (int bit = 0; bit < 8; bit++) {
                    // Same shift-and-mask as elsewhere: output byte bit holds bits bit*8 through
                    // bit*8+7 of the value XORed with the key.
                    copy[dex * 8 + bit] = (byte) ((bytes[dex] ^ key) >> bit * 8 & 0xFFL);
                }
            }
            return copy;
        }

    }

}
