/*
 * Checked exception holding a message, also passed to Exception, and separate verbose detail; the
 * getters return both as stored.
 */
package exceptions;

/**
 * Special exception for TwoVariablesLoaded
 */

public class TwoVariablesLoadedException extends Exception {

    private static final long serialVersionUID = 975346165045222169L;

    private String messageE;

    private String verboseInfo;

    public TwoVariablesLoadedException(String message) {
        super(message);
        this.messageE = message;
        // The one-argument constructor stores an empty string rather than null as verbose detail.
        this.verboseInfo = new String();
    }

    public TwoVariablesLoadedException(String message, String verboseinfo) {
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
