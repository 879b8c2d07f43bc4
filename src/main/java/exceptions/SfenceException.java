/*
 * Checked exception marking an added sfence; Explorer.explore catches it and returns false.
 */
package exceptions;

/**
 * special exception for Sfence
 */

public class SfenceException extends Exception {

    private static final long serialVersionUID = -6915109155450518188L;

    public SfenceException() {
        super("Sfence added, restart exploration");
    }
}
