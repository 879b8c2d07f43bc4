/*
 * Checked exception with a fixed message, raised when buffered sfences block the current
 * operation.
 */
package exceptions;

/**
 * special exception for BufferSfence
 */

public class BufferSfenceException extends Exception {

    private static final long serialVersionUID = -6915109155450518188L;

    public BufferSfenceException() {
        super("Do not perform current operation because of sfence in buffers");
    }
}
