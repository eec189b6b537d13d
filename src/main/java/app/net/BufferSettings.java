/*
 * Holds mutable settings (six boolean flags, two int counts, an int mask and a Handler), each with
 * a default set where it is declared and read or replaced through getters and setters. Only
 * setPaused returns the object for chaining.
 */
package app.net;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class BufferSettings {
    /**
     * The flags ready and active start true, and the other four start false. The setters take any
     * value, and nothing here enforces a dependency between flags.
     */
    private boolean ready = true;

    private boolean closed = false;

    private boolean flagged = false;

    /**
     * The fields limit and size both default to 50 but are independent, and their setters store
     * any int unchanged, including zero or negative values.
     */
    private int limit = 50;

    private boolean done = false;

    private boolean paused = false;

    private boolean active = true;

    private int size = 50;

    private int mask = 3145728;

    /**
     * Each instance starts with its own DefaultHandler, and setHandler replaces it without a null
     * check.
     */
    private Handler handler = new DefaultHandler();

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns this settings object so that calls can be chained.
     */
    public BufferSettings setPaused(boolean paused) {
        this.paused = paused;
        return this;
    }

    public Handler getHandler() {
        return handler;
    }

    public final boolean isClosed() {
        return closed;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isActive() {
        return active;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public final int getMask() {
        return mask;
    }

    public final boolean isDone() {
        return done;
    }

    public final int getSize() {
        return size;
    }

    /**
     * Unlike the other boolean getters, isFlagged is not final, so a subclass may override it.
     */
    public boolean isFlagged() {
        return flagged;
    }

    public final int getLimit() {
        return limit;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public final boolean isReady() {
        return ready;
    }
}
