package exceptions;

/**
 * Thrown when considering relaxations, but none are found
 */
public class NoRelaxationException extends Exception {

    private static final long serialVersionUID = 4362188193169860464L;

    public NoRelaxationException(){
        // Fixed two-line message; the exception carries no fields of its own.
        super("No Relaxation found on path leading to error state.\nProgram violates property in SC also.");
    }
}
