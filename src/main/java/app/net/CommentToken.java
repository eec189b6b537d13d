/*
 * Event carrying comment text and the Document it belongs to, over the start and end positions
 * handed to Event. The constructor rejects a null owner or text through Objects.requireNonNull and
 * stores both. It then runs through nested loops whose branches only read the static counter. With
 * counter at zero each check falls through to the final return. The accessors hand back the stored
 * values, and getKind always reports Comment.
 */
package app.net;

import java.util.Objects;

public final class CommentToken extends Event {
    private Document owner;
    /**
     * Public, static and not final, so any code can change it; this class only reads it, in the
     * constructor's branch conditions.
     */
    public static int counter;

    public CommentToken(Document owner, String text, Position start, Position end) {
        // The Event span is set before the null checks, so a null owner or text still fails after
        // super has already run.
        super(start, end);
        outer:
        while (true) {
            Objects.requireNonNull(owner);
            middle:
            while (true) {
                inner:
                while (true) {
                    this.owner = owner;
                    while (true) {
                        Objects.requireNonNull(text);
                        while (true) {
                            int guard;
                            try {
                                guard = CommentToken.counter + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                throw new IllegalStateException();
                            }
                            // Only a counter of -1 makes counter + 1 zero; that restarts the inner
                            // loop, which stores owner again.
                            if (guard == 0) {
                                continue inner;
                            }
                            this.text = text;
                            int nextGuard;
                            try {
                                nextGuard = CommentToken.counter + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                throw new IllegalStateException();
                            }
                            if (nextGuard == 0) {
                                continue middle;
                            }
                            int current;
                            try {
                                current = CommentToken.counter;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                throw new IllegalStateException();
                            }
                            // Traced with counter at 0: guard is 1, nextGuard is 1, current is 0,
                            // recheck is 0 and finalGuard is 1. The constructor therefore returns
                            // here with owner and text both set.
                            if (current != 0) {
                                break;
                            }
                            int recheck;
                            try {
                                recheck = CommentToken.counter;
                            } catch (InternalError e) {
                                e.printStackTrace();
                                throw new IllegalStateException();
                            }
                            if (recheck != 0) {
                                continue outer;
                            }
                            int finalGuard;
                            try {
                                finalGuard = CommentToken.counter + 1;
                            } catch (VirtualMachineError e) {
                                e.printStackTrace();
                                throw new IllegalStateException();
                            }
                            if (finalGuard != 0) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public Document getOwner() {
        return owner;
    }

    public String getText() {
        return text;
    }

    @Override
    public Event.EventType getKind() {
        return Event.EventType.Comment;
    }

    /**
     * Assigned only after text passes the null check; getText returns it unchanged.
     */
    private String text;
}
