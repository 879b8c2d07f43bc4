package exceptions;

/**
 * special exception for Syntax
 * User can freestyle his parameters to two strings
 */

public class SyntaxException extends Exception {

    private static final long serialVersionUID = 5769821677863838122L;

    private String messageE;

    private String verboseInfo;

    public SyntaxException(String message) {
        super(message);
        this.messageE = message;
        // verboseInfo is an empty string here, not null, so getVerboseInfo never returns null
        // after this constructor.
        this.verboseInfo = new String();
    }

    public SyntaxException(String message, String verboseinfo) {
        super(message);
        this.messageE = message;
        // verboseinfo is stored as given, so it may be null.
        this.verboseInfo = verboseinfo;
    }

    /**
     * @return the messageE
     */
    public String getMessageE() {
        return messageE;
    }

    /**
     * @return the verboseInfo
     */
    public String getVerboseInfo() {
        return verboseInfo;
    }
}
