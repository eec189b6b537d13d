package app.net;

/**
 * A buffer that a CipherGate handles.
 */
public interface Handler3 extends Buffer {
}
