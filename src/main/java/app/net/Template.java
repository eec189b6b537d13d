/*
 * Turns a template string with embedded placeholders into one compiled regular expression, then
 * uses it both to render text from supplied values and to pull placeholder values back out of
 * input strings. The constructor scans the template with PLACEHOLDER_PATTERN, resolves each
 * placeholder name to a regex, records a Placeholder with its capture-group number and start
 * offset, and compiles the quoted literal text plus the parenthesized value regexes into pattern.
 * fill walks the recorded placeholders in template order to rebuild text, while matchOne, match
 * and parseOrThrow read captured groups by the recorded numbers. Every message, name and regex
 * string is produced at run time by unpack from constant long arrays and a key.
 */
package app.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NonNull;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class Template {
    /**
     * Initialized during class loading by calling a static helper; this works because static
     * methods need no prior field initialization.
     */
    public static final Pattern PLACEHOLDER_PATTERN=Pattern.compile(placeholderRegex());
    private static final String marker=markerText();
    private final Pattern pattern;
    /**
     * Filled only by the constructor, in increasing start order; fill depends on that order, and
     * the matching methods depend on each stored group number.
     */
    private final List<Placeholder> placeholders=new ArrayList<>();
    private final String template;

    private static String noMatchMiddle() {
        // unpack yields 24 bytes for three longs, and only the first 18 are turned into
        // characters; the other truncating helpers work the same way with their own lengths.
        return new String(unpack(new long[] {4475971577572756181L,4061929566262550173L,5781965556296715730L,}, 5781965556296723186L), 0, 18);
    }

    private static String messagePrefix() {
        return new String(unpack(new long[] {713608642112662422L,}, 3370759779708592069L));
    }

    private static String templateNullMessage() {
        return new String(unpack(new long[] {-2229029108561380653L,-6623134987016902454L,-5471668080496395321L,-6314359188111394865L,-4503885650999952432L,}, -4503995792565658717L), 0, 38);
    }

    private static String firstLiteral() {
        return new String(unpack(new long[] {-1243640005520716030L,}, -1243640005520715911L), 0, 1);
    }

    private static String messageSuffix() {
        return new String(unpack(new long[] {-5256569763842722485L,}, -5256569763842722452L), 0, 1);
    }

    private static String firstLiteralName() {
        return new String(unpack(new long[] {-6813629710193666309L,}, -3092718935596223340L));
    }

    private static String placeholderRegex() {
        return new String(unpack(new long[] {5813609382181076269L,6185445388477324078L,6246280062427519530L,9075423617259381592L,}, 9075423617259374193L), 0, 26);
    }

    private static String unresolvedNamePrefix() {
        return new String(unpack(new long[] {-4979211925984056549L,-6060071318117555925L,-1610777699278788058L,}, -3565394798855486130L));
    }

    public Template(@NonNull String template, @NonNull Set<String> names) {
        // Delegates with a resolver that returns nameValueRegex for names in the set and null
        // otherwise, so any other non-reserved name makes the main constructor throw. The checks
        // below can only run after this(...) returns.
        this(template, key -> (names.contains(key) ? nameValueRegex() : null));
        if(template == null) {
            throw new NullPointerException(templateNullMessage());
        }
        if(names == null) {
            throw new NullPointerException(nameSetNullMessage());
        }
    }

    private static String valueNullMessage() {
        return new String(unpack(new long[] {3271312254867095791L,8244133132969772535L,3130571468362552818L,3705074255602780604L,}, 6847551750804955292L));
    }

    public Template(@NonNull String template, @NonNull Function<String,String> resolver) {
        if(template == null) {
            throw new NullPointerException(templateNullMessage());
        }
        if(resolver == null) {
            throw new NullPointerException(resolverNullMessage());
        }
        this.template = template;
        StringBuilder patternBuilder = new StringBuilder(template.length()+32);
        // One matcher is reused for the whole scan; find(pos) resets it and searches from pos.
        Matcher m = PLACEHOLDER_PATTERN.matcher(template);
        int pos = 0;
        int cnt = 1;
        while(pos<template.length() && m.find(pos)) {
            // A match starting with '%' is reported on stderr with the whole template but is still
            // processed like any other placeholder.
            if(m.group(0).charAt(0)=='%') {
                warn(template);
            }
            // The placeholder regex has two alternative capturing groups for the name; whichever
            // one participated in the match is non-null.
            String placeholder = m.group(1);
            if(placeholder==null) {
                placeholder = m.group(2);
            }
            String value;
            // Three reserved names are resolved internally and never reach the resolver; the two
            // literal ones are quoted, so they match only their exact text.
            if (placeholder.equals(builtinRegexName())) {
                value = builtinRegex();
            } else if (placeholder.equals(firstLiteralName())) {
                value = Pattern.quote(firstLiteral());
            } else if (placeholder.equals(secondLiteralName())) {
                value = Pattern.quote(secondLiteral());
            } else {
                value = resolver.apply(placeholder);
                if (value == null) {
                    throw new IllegalArgumentException(unresolvedNamePrefix() + placeholder + unresolvedNameMiddle()+template + messageSuffix());
                }
            }
            // cnt is the number of the group that the parentheses appended below will create for
            // this placeholder.
            this.placeholders.add(new Placeholder(placeholder, value, cnt, m.start()));

            // every '(' in the value regex opens a further group
            cnt++;
            // Example: if the first placeholder's value contains one '(', it gets group 1, its
            // inner group is 2, and the next placeholder gets group 3.
            for(char c : value.toCharArray()) {
                if(c == '(') {
                    cnt++;
                }
            }
            // Text between the previous match end and this match is quoted, so regex
            // metacharacters in the template are matched literally.
            int offset = m.start()-pos;
            if(offset>0) {
                patternBuilder.append(Pattern.quote(template.substring(pos, pos + offset)));
            }

            patternBuilder.append('(').append(value).append(')');
            pos = m.end();
        }
        // Appends whatever literal text follows the last placeholder, or the whole template when
        // nothing matched.
        if(pos<template.length()) {
            patternBuilder.append(Pattern.quote(template.substring(pos)));
        }
        // Compiling the assembled string throws PatternSyntaxException if a resolved value is not
        // a valid regex.
        this.pattern = Pattern.compile(patternBuilder.toString());
    }

    private static String missingNamesMiddle() {
        return new String(unpack(new long[] {-1805339636796857921L,-1011004002766671107L,-5843382865339601168L,-7738503181915110984L,}, -7738503181915111016L), 0, 25);
    }

    private static String valuesNullMessage() {
        return new String(unpack(new long[] {4585647377931263744L,3667731000203025925L,4248689635582562390L,2732047730448080410L,6233842765576425558L,}, 6233842371980115574L), 0, 37);
    }

    public String fill(@NonNull Function<String,String> values) {
        if (values == null) {
            throw new NullPointerException(valuesNullMessage());
        }
        // With no placeholders, the stored template is returned as is and values is never called.
        if (this.placeholders.isEmpty()) {
            return this.template;
        }

        StringBuilder sb = new StringBuilder(this.template.length()+32);
        int pos = 0;
        for(Placeholder placeholder : this.placeholders) {
            int offset = placeholder.getStart()-pos;
            if(offset>0) {
                // Copies the literal text before this placeholder directly from the template.
                sb.append(this.template, pos, pos + offset);
            }
            String value = placeholder.getName();

            // Reserved names emit fixed text and never consult values, mirroring the constructor.
            if (value.equals(builtinRegexName())) {
                sb.append(builtinRegex());
            } else if (value.equals(firstLiteralName())) {
                sb.append(firstLiteral());
            } else if (value.equals(secondLiteralName())) {
                sb.append(secondLiteral());
            } else {
                value = values.apply(placeholder.getName());
                if (value == null) {
                    throw new IllegalArgumentException(missingValuePrefix() + placeholder.getName() + missingValueSuffix());
                }
                // A supplied value must fully match the placeholder's own regex unless the
                // placeholder is marked literal, in which case any text is accepted.
                if(!placeholder.literal && (!placeholder.getPattern().matcher(value).matches())) {
                    throw new IllegalArgumentException(messagePrefix() + value + invalidValuePatternText()
                             + placeholder.getPattern().pattern() + invalidValueNameText() + placeholder.getName() + messageSuffix());
                }
                sb.append(value);
            }

            // Skips past the placeholder, assuming it spans the name plus one character on each
            // side; for example, start 5 and a two-character name give pos 9.
            pos = placeholder.getStart() + placeholder.getName().length() + 2;
        }

        if(pos<this.template.length()) {
            sb.append(this.template, pos, this.template.length());
        }

        return sb.toString();
    }

    public boolean hasPlaceholders() {
        return !this.placeholders.isEmpty();
    }

    public String getTemplate() {
        return this.template;
    }

    @Nullable
    public Map<String,String> matchOne(@NonNull String value) {
        if(value == null) {
            throw new NullPointerException(valueNullMessage());
        }
        if(this.placeholders.isEmpty()) {
            // Without placeholders, only an exact string match succeeds, giving an empty map;
            // anything else gives null.
            return value.equals(this.template) ? Collections.emptyMap() : null;
        }
        if(!this.template.isEmpty()) {
            char c = this.template.charAt(0);
            // When the template starts with a literal character rather than '%' or '{', input that
            // does not begin with that character is rejected before running the regex.
            if(c != '%' && c != '{') {
                if (value.isEmpty() || value.charAt(0) != c) {
                    return null;
                }
            }
            Matcher match = this.pattern.matcher(value);
            if(match.matches()) {
                // The capacity is sized so the map holds every placeholder without rehashing at
                // the default 0.75 load factor; for example, three placeholders give ceil(4.0) =
                // 4.
                Map<String, String> result = new HashMap<>((int) Math.ceil(this.placeholders.size() / 0.75));
                for (Placeholder p : this.placeholders) {
                    // If a name occurs more than once, the later placeholder's captured text
                    // replaces the earlier one.
                    result.put(p.getName(), match.group(p.getGroup()));
                }
                return result;
            } else {
                return null;
            }
        } else {
            if(value.isEmpty()) {
                return Collections.emptyMap();
            } else {
                return null;
            }
        }
    }

    public List<Map<String,String>> match(@NonNull String value) {
        if(value == null) {
            throw new NullPointerException(valueNullMessage());
        }
        // Empty input returns an empty list without running the regex.
        if(value.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String,String>> result = new ArrayList<>();
        Matcher m = this.pattern.matcher(value);
        // Each non-overlapping occurrence found by find adds one map, so the list follows the
        // occurrences from left to right.
        while(m.find()) {
            Map<String,String> map = new HashMap<>();
            for(Placeholder pl : this.placeholders) {
                map.put(pl.getName(), m.group(pl.getGroup()));
            }
            result.add(map);
        }
        return result;
    }

    private static String markerText() {
        return new String(unpack(new long[] {6968707987165952930L,}, 5469777686060820473L));
    }

    public Pattern getPattern() {
        return this.pattern;
    }

    public Template requireNames(@NonNull String... names) {
        if (names == null) {
            throw new NullPointerException(requiredNamesNullMessage());
        }
        // Duplicate required names collapse in the set; removing every placeholder name leaves
        // exactly the required names absent from the template.
        Set<String> found = new HashSet<>(Arrays.asList(names));
        this.placeholders.forEach(p -> found.remove(p.name));
        if (found.size() > 0) {
            throw new IllegalArgumentException(messagePrefix()+this.template+missingNamesMiddle() + found);
        }
        // Returns this so the check can be chained onto construction.
        return this;
    }

    public Map<String,String> parseOrThrow(@NonNull String value) {
        if(value == null) {
            throw new NullPointerException(valueNullMessage());
        }
        // Delegates to matchOne and turns a null result into an exception that names the input and
        // the compiled pattern.
        Map<String,String> result = matchOne(value);
        if(result == null) {
            throw new IllegalArgumentException(messagePrefix()+value+noMatchMiddle() +pattern.pattern() +messageSuffix());
        }
        return result;
    }

    private static String builtinRegexName() {
        return new String(unpack(new long[] {5425017254323566143L,}, 5421742509848023887L), 0, 7);
    }

    private static String invalidValuePatternText() {
        return new String(unpack(new long[] {4776575521920157401L,4902952306047505041L,4763638732113172190L,3200297111413621214L,}, 3200297111413630718L), 0, 26);
    }

    private static String secondLiteralName() {
        return new String(unpack(new long[] {9011148986089276058L,}, 678745162713358585L));
    }

    private static String requiredNamesNullMessage() {
        return new String(unpack(new long[] {-8593036045692025982L,-7952958877480957290L,-4277462540232794725L,-8435124185844068705L,-4270429295166733923L,-8435105544494949744L,-1959048950473604217L,}, -1959048950480162830L), 0, 51);
    }

    private static String secondLiteral() {
        return new String(unpack(new long[] {3337540101642782354L,}, 3337540101642782447L), 0, 1);
    }

    private static String missingValueSuffix() {
        return new String(unpack(new long[] {-8242623077275838404L,-7095669798872214409L,}, -508218975169972197L));
    }

    private static String unresolvedNameMiddle() {
        return new String(unpack(new long[] {4933421961853740217L,}, 4933462505701639326L), 0, 6);
    }

    private static void warn(String message) {
        String text = ""+ warningPrefix() + message + messageSuffix();
        // The loop body runs exactly once, printing a single line to stderr.
        do System.err.println(text); while(false);
    }

    private static String resolverNullMessage() {
        return new String(unpack(new long[] {7767068981593168307L,8346928357960045027L,8541411066503290022L,4093819413793920182L,1785732255004806058L,}, 1775648002139273411L), 0, 39);
    }

    private static String invalidValueNameText() {
        return new String(unpack(new long[] {8960012631717470592L,8021271886364091588L,2104355460477314695L,}, 2104355460477305255L), 0, 18);
    }

    private static String nameSetNullMessage() {
        return new String(unpack(new long[] {2012227685332674649L,6336810065301266765L,1847551629950641476L,6336523423257848390L,1847537320008413515L,8611927084857092188L,}, 8611927084850512937L), 0, 43);
    }

    private static String builtinRegex() {
        return new String(unpack(new long[] {-5080744447233374668L,}, -5080744447233374703L), 0, 1);
    }

    private static String warningPrefix() {
        return new String(unpack(new long[] {3765516528048935267L,3332888152958895380L,7423851232796168209L,7873366705994354759L,8031751106850653269L,8021336807959364672L,1019681850256085063L,}, 1019681850253799476L), 0, 51);
    }

    private static String nameValueRegex() {
        return new String(unpack(new long[] {3947058398913055706L,}, 3947058398913061364L), 0, 2);
    }

    private static String missingValuePrefix() {
        return new String(unpack(new long[] {3449174978122428176L,4878108803229558308L,}, 4878108935837860672L), 0, 13);
    }

    // XORs each long with the key and spreads it into 8 bytes, lowest byte first
    private static byte[] unpack(long[] data, long key) {
        // The output is always 8 bytes per input long; callers that pass a length to the String
        // constructor decode only a prefix of it.
        byte[] buf = new byte[data.length*8];
        for(int i=0;i<data.length;i++) {
            for(int s=0;s<8;s++) {
                // Byte s of each entry comes from bits 8s to 8s+7 of the XORed long.
                buf[i*8+s] = (byte)((data[i]^key) >> (s*8) & 0xff);
            }
        }
        return buf;
    }

    @Deprecated
    @Getter
    private static class Placeholder {
        public final String name;
        public final Pattern pattern;
        public final int group;
        public final int start;

        public final boolean literal;
        public Placeholder(String name, String pattern, int group, int start) {
            this.name = name;
            // Compiled separately from the outer pattern so fill can validate each value against
            // this regex alone.
            this.pattern = Pattern.compile(pattern);
            this.group = group;
            this.start = start;
            // literal is decided by comparing the regex source string with literalPattern, not by
            // compiling or testing it.
            this.literal = pattern.equals(literalPattern());
        }

        private static String literalPattern() {
            return new String(unpack(new long[] {-228469826916049274L,}, -228469826916043608L), 0, 2);
        }

        /**
         * Performs the same XOR byte expansion as the outer class's unpack.
         */
        private static byte[] unpack(long[] data, long key) {
            byte[] buf = new byte[data.length*8];
            for(int i=0;i<data.length;i++) {
                for(int s=0;s<8;s++) {
                    buf[i*8+s] = (byte)((data[i]^key) >> (s*8) & 0xff);
                }
            }
            return buf;
        }
    }
}
