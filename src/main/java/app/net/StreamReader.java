/*
 * Callback that consumes a request's input stream and may throw IOException.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;

@FunctionalInterface
public interface StreamReader {
   void read( @NonNull Request request, @NonNull InputStream stream ) throws IOException;
}
