/*
 * Pairs a Source with Options as a Gate, defaulting options to Options.DEFAULT; Lombok rejects
 * null for either field.
 */
package app.net;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@Deprecated
@AllArgsConstructor
public final class Pipeline implements Gate {
    @NonNull
    private final Source source;
    @NonNull
    private final Options options;

    public Pipeline(@NonNull Source source) {
        this(source, Options.DEFAULT);
    }

    @Override
    public Buffer getBuffer() {
        // The source itself serves as the buffer, with no copy or wrapping.
        return source;
    }

    public Source getSource() {
        return source;
    }

    @Override
    public Options getOptions() {
        return options;
    }
}
