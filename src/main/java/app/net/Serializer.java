/*
 * Writes content into a supplied Base buffer; writing may throw IOException.
 */
package app.net;

import java.io.IOException;

public interface Serializer {
    void writeTo(Base buffer) throws IOException;
}
