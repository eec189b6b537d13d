/*
 * Reads and writes single WebSocket frames. The stream constructor parses the two header bytes,
 * any extended length, an optional four-byte mask and the payload, which it unmasks in place. The
 * type constructor builds a final frame whose payload is set afterwards. write emits the header
 * with the shortest length form, then the payload unmasked.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One WebSocket frame (RFC 6455). Frames are read masked or not, and written as a server writes
 * them: final and unmasked.
 */
public class Frame2 {
    public enum FrameType {
        CONTINUE(0), TEXT(1), BINARY(2), DISCONNECT(8), PING(9), PONG(10);

        private final int opcode;

        FrameType(int opcode) {
            this.opcode = opcode;
        }
    }

    private final FrameType type;
    private final boolean last;
    private byte[] payload = new byte[0];

    public Frame2(FrameType type) {
        this.type = type;
        this.last = true;
    }

    /**
     * Reads the next frame from the stream and unmasks its payload if the mask bit is set.
     */
    public Frame2(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        int head = in.readUnsignedByte();
        last = (head & 0x80) != 0;
        type = typeOf(head & 0x0F);
        int second = in.readUnsignedByte();
        long length = second & 0x7F;
        // A value of 126 or 127 means a 16-bit or 64-bit length follows; e.g. a second byte 0x7E
        // followed by 0x01 0x00 gives a 256-byte payload.
        if (length == 126) {
            length = in.readUnsignedShort();
        } else if (length == 127) {
            length = in.readLong();
        }
        // A 64-bit length read as negative, or too large for a Java array, is refused before any
        // allocation.
        if (length < 0 || length > Integer.MAX_VALUE - 8) {
            throw new IOException("Frame payload too large: " + length);
        }
        byte[] mask = new byte[4];
        boolean masked = (second & 0x80) != 0;
        if (masked) {
            in.readFully(mask);
        }
        payload = new byte[(int) length];
        in.readFully(payload);
        for (int i = 0; masked && i < payload.length; i++) {
            // Byte i is XORed with mask byte i mod 4, so masking and unmasking are the same step.
            payload[i] ^= mask[i & 3];
        }
    }

    private static FrameType typeOf(int opcode) throws IOException {
        for (FrameType t : FrameType.values()) {
            if (t.opcode == opcode) {
                return t;
            }
        }
        throw new IOException("Unknown frame opcode: " + opcode);
    }

    /**
     * Writes the frame unmasked, with the shortest length form, in one write to the stream.
     */
    public void write(OutputStream output) throws IOException {
        // Buffering header and payload together gives the stream a single write. Ten extra bytes
        // cover the largest header: two bytes plus an eight-byte length.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(payload.length + 10);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte((last ? 0x80 : 0) | type.opcode);
        // E.g. 125 bytes fit the seven-bit field, 126 to 65535 take the 126 marker and a short,
        // and larger payloads take 127 and a long.
        if (payload.length < 126) {
            out.writeByte(payload.length);
        } else if (payload.length <= 0xFFFF) {
            out.writeByte(126);
            out.writeShort(payload.length);
        } else {
            out.writeByte(127);
            out.writeLong(payload.length);
        }
        out.write(payload);
        bytes.writeTo(output);
    }

    public FrameType getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public boolean isFinal() {
        return last;
    }
}
