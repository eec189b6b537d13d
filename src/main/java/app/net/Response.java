/*
 * Holds the outcome of one request, which is either headers, the request and a non-null body, or
 * headers and the IOException that ended it. Each constructor checks its arguments for null and
 * throws NullPointerException with text from a private helper. Each helper rebuilds its text by
 * unpacking a fixed long array through decode. getOrThrow lets callers read the body in one step
 * and rethrows the stored exception for a failed response.
 */
package app.net;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

@Getter
public final class Response<T> {

    /**
     * This is the success form. Request and body must be non-null, and exception stays null, which
     * is the field getOrThrow tests.
     */
    public Response(@NonNull Map<String, String> headers, @NonNull Request request, @NonNull T body) {
        if (headers == null) {
            throw new NullPointerException(headersNullMessage());
        }
        if (request == null) {
            throw new NullPointerException(requestNullMessage());
        }
        if (body == null) {
            throw new NullPointerException(bodyNullMessage());
        }
        this.headers = headers;
        this.request = request;
        this.body = body;
        this.exception = null;
    }

    /**
     * This is the failure form. Request and body are left null, so the Lombok getters getBody and
     * getRequest return null here and getException returns the cause.
     */
    public Response(@NonNull Map<String, String> headers, @NonNull IOException exception) {
        if (headers == null) {
            throw new NullPointerException(headersNullMessage());
        }
        if (exception == null) {
            throw new NullPointerException(exceptionNullMessage());
        }
        this.headers = headers;
        this.request = null;
        this.body = null;
        this.exception = exception;
    }

    private final T body;
    private final Map<String, String> headers;
    private final IOException exception;
    private final Request request;

    /**
     * Rethrows the exact object passed to the failure constructor, without wrapping it. For a
     * success response it returns the body, which the constructor guaranteed is non-null.
     */
    public T getOrThrow() throws IOException {
        if (exception != null) {
            throw exception;
        }
        return body;
    }

    private static String headersNullMessage() {
        long[] data = new long[5];
        data[0] = -3649580722451259970L;
        data[1] = -9004638568207298894L;
        data[2] = -3655496838118129232L;
        data[3] = -9004648516609451331L;
        data[4] = -1357416875693784150L;
        // Five longs decode to 40 bytes, and copyOf keeps the first 35. The String constructor
        // below reads them with the platform default charset.
        byte[] bytes = Arrays.copyOf(decode(data, -1357416875691429921L), 35);
        return new String(bytes, 0, 35);
    }

    private static String requestNullMessage() {
        long[] data = new long[5];
        data[0] = 1278750905390358463L;
        data[1] = 2287272456194380781L;
        data[2] = 1936839401448627880L;
        data[3] = 6104649228651288248L;
        data[4] = 8403729233348872612L;
        byte[] bytes = Arrays.copyOf(decode(data, 8416215341385071309L), 39);
        return new String(bytes, 0, 39);
    }

    private static String bodyNullMessage() {
        long[] data = new long[5];
        data[0] = 4545665432601547171L;
        data[1] = 8162351998528311722L;
        data[2] = 4542575070700494504L;
        data[3] = 8162326727830062501L;
        data[4] = 2262526103143111858L;
        byte[] bytes = Arrays.copyOf(decode(data, 2262526103137071303L), 35);
        return new String(bytes, 0, 35);
    }

    private static String exceptionNullMessage() {
        long[] data = new long[5];
        data[0] = 5199235329183190648L;
        data[1] = 1957414256260616509L;
        data[2] = 6278635670558479219L;
        data[3] = 1962775238633004605L;
        data[4] = 4273428473914984819L;
        byte[] bytes = Arrays.copyOf(decode(data, 4273428474654522397L), 36);
        return new String(bytes, 0, 36);
    }

    // Unpacks each long, XORed with the key, into eight little-endian bytes.
    private static byte[] decode(long[] data, long key) {
        byte[] bytes = new byte[data.length * 8];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < 8; j++) {
                // For i = 1 and j = 2, the shift moves bits 16 to 23 of data[1] ^ key into
                // bytes[10]. The 0xff mask drops the sign bits the arithmetic shift copies in.
                bytes[i * 8 + j] = (byte) ((data[i] ^ key) >> j * 8 & 0xffL);
            }
        }
        return bytes;
    }
}
