/*
 * Checked exception marking an added mfence; Explorer.explore catches it and returns false.
 */
package exceptions;

/**
 * special exception for Mfence
 */

public class MfenceException extends Exception {

    private static final long serialVersionUID = -6915109155450518189L;

    public MfenceException() {
        super("Mfence added, restart exploration");
    }
}
