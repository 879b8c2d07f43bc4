package exceptions;

/**
 * special exception for Input
 * user can freestyle his parameters to two strings
 */

public class InputException extends Exception {

    private static final long serialVersionUID = 7980176351627296042L;

    /**
     * messageE holds the same text that is passed to the superclass message.
     */
    private String messageE;

    private String verboseInfo;

    public InputException(String message) {
        super(message);
        this.messageE = message;
        // verboseInfo starts as an empty string, not null, so getVerboseInfo never returns null
        // after this constructor.
        this.verboseInfo = new String();
    }

    public InputException(String message, String verboseinfo) {
        super(message);
        this.messageE = message;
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
