/*
 * Wraps a connected socket as a framed message connection. The constructor reads a handshake
 * request, rejects it with LegacyException unless every check passes, writes a status 101 reply
 * carrying a digest of the client key, and only then moves the state to OPEN. After that, send and
 * receive move single Frame2 objects over the socket streams, and readMessage joins fragments
 * while answering pings. Any I/O failure in send or receive, or a peer disconnect frame, goes
 * through disconnect, which closes and logs. Every fixed text, including header names, values and
 * messages, is rebuilt on each call by a static helper built on unpackBytes.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import lombok.NonNull;

@Deprecated
public class Connection2 {
    public static int guard;
    /**
     * Owned for the connection's lifetime and closed by disconnect; the constructor does not close
     * it when it throws, so on a rejected handshake the caller still holds an open socket.
     */
    private final Socket socket;
    /**
     * Taken once from the socket; the handshake reader and every later Frame2 read consume this
     * same stream in order.
     */
    private final InputStream input;
    private final OutputStream output;
    /**
     * Goes from HANDSHAKE to OPEN only as the last step of a successful constructor, and to CLOSED
     * only inside disconnect, which itself runs only while OPEN.
     */
    private ConnectionState state = ConnectionState.HANDSHAKE;
    /**
     * Each decode helper unpacks its own values with its own key, then trims to a fixed length (29
     * of the 32 bytes here) and builds the String with the platform default charset. A new String
     * is made on every call, so callers that compare texts must use equals.
     */
    private static String decodeText1() {
        long[] longs = new long[4];
        longs[0] = -6828973546631266398L;
        longs[1] = -775304407945719092L;
        longs[2] = -2289062323373408638L;
        longs[3] = -9124585375283219313L;
        byte[] bytes = unpackBytes(longs, -9124585513687805461L);
        bytes = Arrays.copyOf(bytes, 29);
        return new String(bytes, 0, 29);
    }
    private static String decodeText2() {
        long[] longs = new long[5];
        longs[0] = -87961513765092811L;
        longs[1] = -4915280453655374799L;
        longs[2] = -6067415811713333444L;
        longs[3] = -5223493405820892364L;
        longs[4] = -2404231204594448597L;
        byte[] bytes = unpackBytes(longs, -2404332754044770472L);
        bytes = Arrays.copyOf(bytes, 38);
        return new String(bytes, 0, 38);
    }
    private static String decodeText3() {
        long[] longs = new long[4];
        longs[0] = -2123888365771825957L;
        longs[1] = -6375295150073845835L;
        longs[2] = -5726498700272102731L;
        longs[3] = -4403949080919436632L;
        byte[] bytes = unpackBytes(longs, -4403949080919428462L);
        bytes = Arrays.copyOf(bytes, 26);
        return new String(bytes, 0, 26);
    }
    private static String decodeText4() {
        long[] longs = new long[6];
        longs[0] = 8871155532759466519L;
        longs[1] = 3395359963434682407L;
        longs[2] = 8673860184463412530L;
        longs[3] = 7718796988171782442L;
        longs[4] = 7502640612833526315L;
        longs[5] = 1116816775575405103L;
        byte[] bytes = unpackBytes(longs, 1116832805095730242L);
        bytes = Arrays.copyOf(bytes, 46);
        return new String(bytes, 0, 46);
    }
    private static String decodeText5() {
        long[] longs = new long[3];
        longs[0] = 3767034687651224500L;
        longs[1] = 4493249211337311891L;
        longs[2] = 5848268391895716509L;
        byte[] bytes = unpackBytes(longs, 5848307268519850736L);
        bytes = Arrays.copyOf(bytes, 22);
        return new String(bytes, 0, 22);
    }
    // XORs every value with the key and splits the result into little-endian bytes
    private static byte[] unpackBytes(long[] longs, long key) {
        // Eight output bytes per input value; callers trim the tail with Arrays.copyOf when their
        // text is not a multiple of eight bytes long.
        byte[] result = new byte[8 * longs.length];
        long mask = 0xFF;

        for (int i = 0; i < longs.length; i++) {
            for (int j = 0; j < 8; j++) {
                int shift = j * 8;
                // Byte j of value i is bits 8j to 8j+7 of the XOR, lowest byte first. For example,
                // value 0x0341 with key 0x0001 gives 0x0340, so the bytes are 0x40, 0x03, then six
                // zeros. The shift is arithmetic, but the 0xFF mask keeps only the wanted byte, so
                // copied sign bits never leak in.
                result[8 * i + j] = (byte) ((int) ((longs[i] ^ key) >> shift & mask));
            }
        }

        return result;
    }
    private static String decodeText6() {
        long[] longs = new long[2];
        longs[0] = -3123510949087680151L;
        longs[1] = -4768348617679574971L;
        byte[] bytes = unpackBytes(longs, -4768348617679600086L);
        bytes = Arrays.copyOf(bytes, 10);
        return new String(bytes, 0, 10);
    }
    /**
     * Encodes the text with the platform default charset and sends it as one TEXT frame through
     * send. A null text throws NullPointerException with the decodeText32 message before anything
     * is written.
     */
    public void sendText(@NonNull String text) throws IOException {
        if (text == null) {
            throw new NullPointerException(decodeText32());
        } else {
            Frame2 frame = new Frame2(Frame2.FrameType.TEXT);
            frame.setPayload(text.getBytes());
            this.send(frame);
        }
    }
    private static String decodeText7() {
        long[] longs = new long[2];
        longs[0] = -6586482119975524204L;
        longs[1] = -4470294056237025869L;
        byte[] bytes = unpackBytes(longs, -4470259102121541168L);
        bytes = Arrays.copyOf(bytes, 14);
        return new String(bytes, 0, 14);
    }
    private static String decodeText8() {
        long[] longs = new long[2];
        longs[0] = 4438361304687975427L;
        longs[1] = 6407050025327463217L;
        byte[] bytes = unpackBytes(longs, 6407015020603076162L);
        bytes = Arrays.copyOf(bytes, 14);
        return new String(bytes, 0, 14);
    }
    private static String decodeText9() {
        long[] longs = new long[4];
        longs[0] = 27265568094785632L;
        longs[1] = 5217661922096290425L;
        longs[2] = 6783441151644455514L;
        longs[3] = 5289145531772213854L;
        byte[] bytes = unpackBytes(longs, 3243639226511916846L);
        // No copyOf trim here, so all 32 unpacked bytes become the string; decodeText25,
        // decodeExpectedMethod and decodeUnexpectedValuePrefix also keep their full length.
        return new String(bytes);
    }
    private static String decodeText10() {
        long[] longs = new long[5];
        longs[0] = -8752687616505691562L;
        longs[1] = -8863823445415775671L;
        longs[2] = -7023309154670168544L;
        longs[3] = -8391834974096014809L;
        longs[4] = -5491732110362364591L;
        byte[] bytes = unpackBytes(longs, -5491732111153957020L);
        bytes = Arrays.copyOf(bytes, 36);
        return new String(bytes, 0, 36);
    }
    /**
     * Reads exactly one frame from the shared input stream. On a read failure the connection is
     * first torn down through disconnect, then the same exception is rethrown, so callers see the
     * failure after the state is already CLOSED.
     */
    public Frame2 receive() throws IOException {
        try {
            return new Frame2(this.input);
        } catch (IOException e) {
            this.disconnect(e);
            throw e;
        }
    }
    /**
     * Writes one line to System.out: a prefix, the local address, a separator, the remote address,
     * a second separator, then the message. It does not check state, so disconnect can call it
     * after the socket is closed.
     */
    public void reportError(String message) {
        SocketAddress addrLocal = this.socket.getLocalSocketAddress();
        SocketAddress addrRemote = this.socket.getRemoteSocketAddress();
        PrintStream out = System.out;
        StringBuilder builder = new StringBuilder();
        builder = builder.append(decodeLogPrefix()).append(addrLocal);
        builder = builder.append(decodeText16());
        builder = builder.append(addrRemote);
        builder = builder.append(decodeLogSeparator());
        builder = builder.append(message);
        out.println(builder.toString());
    }
    /**
     * Loops over frames until one complete data message is assembled and returns its bytes. For
     * example, TEXT "ab" (not final), then PING, then CONTINUE "c" (final) returns the bytes of
     * "abc", with a pong sent in between. The result does not say whether the first frame was TEXT
     * or BINARY.
     */
    public byte[] readMessage() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Set by the first TEXT or BINARY frame; it decides whether CONTINUE frames are legal and
        // whether a new data frame is an ordering error.
        boolean started = false;
        while (true) {
            Frame2 frame = this.receive();
            switch (frame.getType()) {
                case CONTINUE:
                    // A CONTINUE with no opening data frame throws FrameOrderException, leaving
                    // the connection open.
                    if (!started) {
                        throw new FrameOrderException(decodeText17());
                    }
                    stream.write(frame.getPayload());
                    if (frame.isFinal()) {
                        return stream.toByteArray();
                    }
                    break;
                case TEXT:
                case BINARY:
                    // A second TEXT or BINARY before the current message's final frame is rejected
                    // the same way, so two messages can never interleave.
                    if (started) {
                        throw new FrameOrderException(decodeText4());
                    }
                    started = true;
                    stream.write(frame.getPayload());
                    // A final first frame returns at once, so an unfragmented message needs
                    // exactly one frame.
                    if (frame.isFinal()) {
                        return stream.toByteArray();
                    }
                    break;
                case DISCONNECT: {
                    // The peer's payload becomes part of the exception message, decoded with the
                    // platform default charset.
                    String reason = new String(frame.getPayload());
                    IOException e = new IOException(decodeText21() + reason + decodeDisconnectSuffix());
                    // Closes this side before throwing, so the caller gets an IOException on a
                    // connection that is already CLOSED.
                    this.disconnect(e);
                    throw e;
                }
                case PING:
                    // Echoes the ping payload back and keeps looping, so pings may arrive between
                    // fragments without breaking assembly.
                    this.sendPong(frame.getPayload());
                    break;
                // Any other frame type, such as PONG, is dropped without affecting the message
                // being built.
                default:
                    break;
            }
        }
    }
    /**
     * Idempotent: every call after the first, and any call before the handshake finishes, returns
     * at once without sending, closing or logging.
     */
    public void disconnect(Throwable cause) {
        if (!this.isOpen()) {
            return;
        }

        // The state must change before the closing frame is sent: if that send fails, send calls
        // disconnect again, and the nested call stops at the isOpen check instead of recursing.
        this.state = ConnectionState.CLOSED;
        try {
            // Best effort only; a failed closing frame still lets the socket be closed and the
            // reason logged.
            this.send(new Frame2(Frame2.FrameType.DISCONNECT));
        } catch (IOException ex) {
            // the connection is being closed anyway
        }

        try {
            this.socket.close();
        } catch (IOException ex) {
            // the connection is being closed anyway
        }

        // A null cause marks a normal close such as close(); otherwise the cause's toString is
        // appended to the logged text.
        if (cause == null) {
            this.reportError(decodeText5());
            return;
        }
        this.reportError(decodeText7() + cause);
    }
    private static String decodeText11() {
        long[] longs = new long[5];
        longs[0] = 6741050928236075170L;
        longs[1] = 5820930064356366242L;
        longs[2] = 6401898011023645169L;
        longs[3] = 5171348481882019773L;
        longs[4] = 3795815489041734129L;
        byte[] bytes = unpackBytes(longs, 3795815954709444561L);
        bytes = Arrays.copyOf(bytes, 37);
        return new String(bytes, 0, 37);
    }
    /**
     * Writes the frame straight to the socket output. A write failure disconnects and is then
     * rethrown, as in receive. A null frame throws NullPointerException with the decodeText2
     * message.
     */
    public void send(@NonNull Frame2 frame) throws IOException {
        if (frame == null) {
            throw new NullPointerException(decodeText2());
        } else {
            try {
                frame.write(this.output);
            } catch (IOException e) {
                this.disconnect(e);
                throw e;
            }
        }
    }
    /**
     * Same as disconnect with no cause, so it does nothing unless the connection is OPEN.
     */
    public void close() {
        this.disconnect(null);

    }
    private static String decodeText13() {
        long[] longs = new long[3];
        longs[0] = 5012224142068037883L;
        longs[1] = 8479635358270766791L;
        longs[2] = 1651864601870547147L;
        byte[] bytes = unpackBytes(longs, 1651864600065957288L);
        bytes = Arrays.copyOf(bytes, 20);
        return new String(bytes, 0, 20);
    }
    private static String decodeText14x() {
        long[] longs = new long[1];
        longs[0] = 4672218527006574954L;
        byte[] bytes = unpackBytes(longs, 4661904698542831935L);
        bytes = Arrays.copyOf(bytes, 7);
        return new String(bytes, 0, 7);
    }
    private static String decodeText15() {
        long[] longs = new long[3];
        longs[0] = 6689508112570186041L;
        longs[1] = 5394362568210841381L;
        longs[2] = 3438372252816874547L;
        byte[] bytes = unpackBytes(longs, 3438372252816874570L);
        bytes = Arrays.copyOf(bytes, 17);
        return new String(bytes, 0, 17);
    }
    private static String decodeText16() {
        long[] longs = new long[1];
        longs[0] = 3983071392745216424L;
        byte[] bytes = unpackBytes(longs, 3983071393283859848L);
        bytes = Arrays.copyOf(bytes, 4);
        return new String(bytes, 0, 4);
    }
    private static String decodeText17() {
        long[] longs = new long[4];
        longs[0] = 606421662834187839L;
        longs[1] = 2902389061355328527L;
        longs[2] = 2123785999118335523L;
        longs[3] = 8937697175259142921L;
        byte[] bytes = unpackBytes(longs, 8937697176665993322L);
        bytes = Arrays.copyOf(bytes, 28);
        return new String(bytes, 0, 28);
    }
    private static String decodeText18() {
        long[] longs = new long[3];
        longs[0] = -573343576992118194L;
        longs[1] = -6050560498563152784L;
        longs[2] = -2848392428347043481L;
        byte[] bytes = unpackBytes(longs, -2848392428349134050L);
        bytes = Arrays.copyOf(bytes, 19);
        return new String(bytes, 0, 19);
    }
    private static String decodeText19() {
        long[] longs = new long[1];
        longs[0] = -6154706973570465581L;
        byte[] bytes = unpackBytes(longs, -6154706973570452510L);
        bytes = Arrays.copyOf(bytes, 2);
        return new String(bytes, 0, 2);
    }
    private static String decodeText20() {
        long[] longs = new long[4];
        longs[0] = 6552911670399115936L;
        longs[1] = 4735985206931852258L;
        longs[2] = 6314268942158693543L;
        longs[3] = 3661669914804978660L;
        byte[] bytes = unpackBytes(longs, 3661629934449322631L);
        bytes = Arrays.copyOf(bytes, 30);
        return new String(bytes, 0, 30);
    }
    private static String decodeText21() {
        long[] longs = new long[5];
        longs[0] = 542936023617585315L;
        longs[1] = 57983226147725193L;
        longs[2] = 854831217440213396L;
        longs[3] = 490875260069036480L;
        longs[4] = 7181149042310908864L;
        byte[] bytes = unpackBytes(longs, 7181149042310917344L);
        bytes = Arrays.copyOf(bytes, 34);
        return new String(bytes, 0, 34);
    }
    private static String decodeText22() {
        long[] longs = new long[3];
        longs[0] = 5350226753661044984L;
        longs[1] = 5435782046474967514L;
        longs[2] = 2602964825383573959L;
        byte[] bytes = unpackBytes(longs, 2602999829969137077L);
        bytes = Arrays.copyOf(bytes, 22);
        return new String(bytes, 0, 22);
    }
    private static String decodeText23() {
        long[] longs = new long[2];
        longs[0] = 7168134317869068911L;
        longs[1] = 437191388824409964L;
        byte[] bytes = unpackBytes(longs, 437191388824409880L);
        bytes = Arrays.copyOf(bytes, 9);
        return new String(bytes, 0, 9);
    }
    private static String decodeText23x() {
        long[] longs = new long[2];
        longs[0] = 5456532591382119909L;
        longs[1] = 2507691483507868905L;
        byte[] bytes = unpackBytes(longs, 2507691483507862150L);
        bytes = Arrays.copyOf(bytes, 10);
        return new String(bytes, 0, 10);
    }
    private static String decodeText24() {
        long[] longs = new long[1];
        longs[0] = -2149817408603995646L;
        byte[] bytes = unpackBytes(longs, -2139434035488607625L);
        bytes = Arrays.copyOf(bytes, 7);
        return new String(bytes, 0, 7);
    }
    private static String decodeText25() {
        long[] longs = new long[3];
        longs[0] = -6923958102060346166L;
        longs[1] = -8938738689521923910L;
        longs[2] = -3189621932406584854L;
        byte[] bytes = unpackBytes(longs, -898947903514597734L);
        return new String(bytes);
    }
    private static String decodeText32() {
        long[] longs = new long[5];
        longs[0] = -1100619208934341230L;
        longs[1] = -4689692055726111333L;
        longs[2] = -1105961379541136743L;
        longs[3] = -4689712996727959148L;
        longs[4] = -3401702569198270333L;
        byte[] bytes = unpackBytes(longs, -3401702569204308746L);
        bytes = Arrays.copyOf(bytes, 35);
        return new String(bytes, 0, 35);
    }
    private static String decodeLogPrefix() {
        long[] longs = new long[1];
        longs[0] = 8237798717716995149L;
        byte[] bytes = unpackBytes(longs, 8237828528180292374L);
        bytes = Arrays.copyOf(bytes, 6);
        return new String(bytes, 0, 6);
    }
    private static String decodeLogSeparator() {
        long[] longs = new long[1];
        longs[0] = -5946835584542074377L;
        byte[] bytes = unpackBytes(longs, -5946835584542066262L);
        bytes = Arrays.copyOf(bytes, 2);
        return new String(bytes, 0, 2);
    }
    private static String decodeExpectedProtocol() {
        long[] longs = new long[1];
        longs[0] = 977278038211175960L;
        byte[] bytes = unpackBytes(longs, 977278038205686623L);
        bytes = Arrays.copyOf(bytes, 3);
        return new String(bytes, 0, 3);
    }
    private static String decodeExpectedMethod() {
        long[] longs = new long[1];
        longs[0] = -3027970367947871497L;
        byte[] bytes = unpackBytes(longs, -1957854377614328129L);
        return new String(bytes);
    }
    private static String decodeRequiredHeaderName() {
        long[] longs = new long[1];
        longs[0] = 1756464686400596378L;
        byte[] bytes = unpackBytes(longs, 1756464684449367794L);
        bytes = Arrays.copyOf(bytes, 4);
        return new String(bytes, 0, 4);
    }
    private static String decodeCheckedHeaderName() {
        long[] longs = new long[3];
        longs[0] = -3423250725503074870L;
        longs[1] = -1852558648455037962L;
        longs[2] = -8999231491472856085L;
        byte[] bytes = unpackBytes(longs, -8999231312545376103L);
        bytes = Arrays.copyOf(bytes, 21);
        return new String(bytes, 0, 21);
    }
    private static String decodeUnexpectedValuePrefix() {
        long[] longs = new long[5];
        longs[0] = 1328063638342509372L;
        longs[1] = 5795856290837667410L;
        longs[2] = 7216780765283066406L;
        longs[3] = 1309771050371890960L;
        longs[4] = 1310584732145395741L;
        byte[] bytes = unpackBytes(longs, 3605786517977615733L);
        return new String(bytes);
    }
    private static String decodeDigestAlgorithm() {
        long[] longs = new long[1];
        longs[0] = 1989210546778999588L;
        byte[] bytes = unpackBytes(longs, 1989210545994613623L);
        bytes = Arrays.copyOf(bytes, 4);
        return new String(bytes, 0, 4);
    }
    private static String decodeDisconnectSuffix() {
        long[] longs = new long[1];
        longs[0] = -6763098259511787217L;
        byte[] bytes = unpackBytes(longs, -6763098259511787256L);
        bytes = Arrays.copyOf(bytes, 1);
        return new String(bytes, 0, 1);
    }
    /**
     * Answers a ping with the same payload in a PONG frame; readMessage calls this itself.
     */
    public void sendPong(@NonNull byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new NullPointerException(decodeText32());
        } else {
            Frame2 frame = new Frame2(Frame2.FrameType.PONG);
            frame.setPayload(bytes);
            this.send(frame);
        }
    }
    /**
     * Sends the bytes as one BINARY frame; null throws NullPointerException with the same message
     * used by sendText.
     */
    public void sendBinary(@NonNull byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new NullPointerException(decodeText32());
        } else {
            Frame2 frame = new Frame2(Frame2.FrameType.BINARY);
            frame.setPayload(bytes);
            this.send(frame);
        }
    }
    /**
     * Runs the whole handshake synchronously, blocking on the socket input until the request has
     * been read. Each failed check throws LegacyException naming the bad value, and the state
     * stays HANDSHAKE, so isOpen is false.
     */
    public Connection2(@NonNull Socket socket) throws IOException {
        if (socket == null) {
            throw new NullPointerException(decodeText11());
        } else {
            this.socket = socket;
            this.input = socket.getInputStream();
            this.output = socket.getOutputStream();
            HandshakeReader handshake = new HandshakeReader();
            handshake.read(this.input);
            // Checks run in a fixed order: protocol, method, no extensions, no extra headers, and
            // a required header name. The first mismatch decides the error message.
            if (!handshake.protocol.equals(decodeExpectedProtocol())) {
                throw new LegacyException(decodeText22() + handshake.protocol);
            } else if (!handshake.method.equals(decodeExpectedMethod())) {
                throw new LegacyException(decodeText25() + handshake.method);
            } else if (handshake.extensions.length > 0) {
                String extensions = Arrays.toString(handshake.extensions);
                throw new LegacyException(decodeText18() + extensions);
            } else if (handshake.extraHeaders.size() > 0) {
                throw new LegacyException(decodeText8() + handshake.extraHeaders);
            } else if (!handshake.headers.containsKey(decodeRequiredHeaderName())) {
                throw new LegacyException(decodeText20());
            }

            String firstValue = handshake.headers.get(decodeText24());
            // Both headers must be present and contain the expected token; a missing header
            // reaches the message as the text null.
            if (firstValue == null || !firstValue.contains(decodeText23())) {
                throw new LegacyException(decodeText3() + firstValue);
            }

            String secondValue = handshake.headers.get(decodeText23x());
            if (secondValue == null || !secondValue.contains(decodeText14x())) {
                throw new LegacyException(decodeText1() + secondValue);
            }

            Headers headers = handshake.headers;
            // Only this lookup lowercases its name first; the value must match exactly, not just
            // contain the expected text.
            String checkedName = decodeCheckedHeaderName().toLowerCase();
            String checkedValue = headers.get(checkedName);
            if (checkedValue == null || !checkedValue.equals(decodeText19())) {
                throw new LegacyException(decodeUnexpectedValuePrefix() + checkedValue);
            }

            // The client key header is required; its value is joined with a fixed suffix before
            // hashing.
            String key = handshake.headers.get(decodeText15());
            if (key == null) {
                throw new LegacyException(decodeText9());
            }
            key = key + decodeText10();

            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance(decodeDigestAlgorithm());
            } catch (NoSuchAlgorithmException ex) {
                // A missing digest algorithm is treated as unrecoverable and raised as an Error
                // with no message, not as an IOException.
                throw new Error();
            }

            // The joined key is encoded with the platform default charset, hashed, and the hash is
            // Base64 encoded into the accept value.
            byte[] hash = digest.digest(key.getBytes());
            String accept = Base64.getEncoder().encodeToString(hash);
            // The reply reuses the expected method text and two of the tokens checked above as
            // header values, plus the computed accept value under its own header name.
            RequestWriter response = new RequestWriter();
            response.method = decodeExpectedMethod();
            response.status = 101;
            response.headers.put(decodeText14x(), decodeText23());
            response.headers.put(decodeText6(), decodeText14x());
            response.headers.put(decodeText13(), accept);
            response.write(this.output);
            // Set only after the reply is fully written, so a failed write leaves the connection
            // not open.
            this.state = ConnectionState.OPEN;
        }
    }
    /**
     * False both before the handshake completes and after disconnect; send and receive do not
     * check this.
     */
    public boolean isOpen() {
        return this.state == ConnectionState.OPEN;
    }
}
