package exceptions;

/**
 * special exception for Suffix
 * user can pass as parameters two strings
 */

public class SuffixException extends Exception {

    private static final long serialVersionUID = 3655478594560041017L;

    private String messageE;

    private String verboseInfo;

    public SuffixException(String message) {
        super(message);
        this.messageE = message;
        // verboseInfo is an empty string here, not null, so getVerboseInfo never returns null
        // after this constructor.
        this.verboseInfo = new String();
    }

    public SuffixException(String message, String verboseinfo) {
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
