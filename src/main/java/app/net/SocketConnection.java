/*
 * Wraps a socket so frames can be written to it and read from it through buffered streams created
 * on first use. attach writes one frame and flushes at once, while createStream wraps the shared
 * input stream in a new Frame2 on each call. Each direction keeps one stream for the connection's
 * life.
 */
package app.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import lombok.NonNull;

@Deprecated
public class SocketConnection implements EntryWriter {
    protected final Socket socket;

    // Buffered socket streams, created on first use
    private InputStream inputStream;
    private OutputStream outputStream;

    public SocketConnection(@NonNull Socket socket) {
        super();
        this.socket = socket;
    }

    private InputStream getInputStream() throws IOException {
        InputStream input = this.inputStream;
        // Cached after creation, so bytes already read ahead into the buffer stay available to
        // later frames.
        if (input == null) {
            this.inputStream = input = new BufferedInputStream(socket.getInputStream());
        }
        return input;
    }

    private OutputStream getOutputStream() throws IOException {
        OutputStream output = this.outputStream;
        if (output == null) {
            this.outputStream = output = new BufferedOutputStream(socket.getOutputStream());
        }
        return output;
    }

    @Override
    public void attach(@NonNull Frame2 frame) throws IOException {
        OutputStream stream = getOutputStream();
        frame.write(stream);
        // Flushing pushes the frame out now instead of leaving it in the buffer.
        stream.flush();
    }

    @Override
    public Frame2 createStream() throws IOException {
        InputStream input = getInputStream();
        return new Frame2(input);
    }

    @Override
    public void close() throws IOException {
        // Output still buffered and not flushed is not written before the socket closes.
        socket.close();
    }

    @Override
    public void flushBuffer() throws IOException {
        OutputStream output = getOutputStream();
        output.flush();
    }
}
