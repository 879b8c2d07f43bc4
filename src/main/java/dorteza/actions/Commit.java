package dorteza.actions;

import buffer.Buffer;
import buffer.BufferContent;
import buffer.BufferStoreContent;

import dorteza.Action;
import dorteza.DorteZa;

import java.util.Vector;

import options.Constants;

/**
 * Action to commit an element of the store
 */
public class Commit extends Action {

    /** process to commit */
    private modelchecker.Process p;

    /** Buffer store content which has to be committed */
    private BufferStoreContent bSC;

    /**
     * Number of possible commits
     */
    private int nbPossibleCommits;

    /**
     * Constructor
     */
    public Commit(modelchecker.Process p, BufferStoreContent toCommit, DorteZa cG) {
        super("Commit: " + toCommit.getLabel(), cG);
        this.p = p;
        bSC = toCommit;
        nbPossibleCommits = 0;
    }

    public void setNbPossibleCommits(int nb) {
        nbPossibleCommits = nb;
    }

    public int getNbPossibleCommits() {
        return (nbPossibleCommits);
    }

    /**
     * Apply the commit operation to the buffer; the buffer is emptied if the commit fails.
     */
    public void apply(Buffer b) {
        // A null result from commitStore is taken as a failed commit.
        if (b.commitStore(BufferContent.getChar(bSC)) == null)
            b.makeEmpty();
    }

    /** Return the buffer content which has to be committed */
    public BufferStoreContent getBufferStoreContent() {
        return (bSC);
    }

    /**
     * Always -1: a commit contains no load
     */
    public int containsLoad() {
        return (-1);
    }

    /**
     * Always false
     */
    public boolean containsLoadAt(int id) {
        return (false);
    }

    /**
     * Clone operation
     */
    public Object clone() {
        Commit c = (Commit)super.clone();

        // The process and the store content are copied, so the clone shares neither object with
        // this commit.
        c.p = (modelchecker.Process)p.clone();
        c.bSC = (BufferStoreContent)bSC.clone();

        return (c);
    }

    /**
     * Return the string where all variables (named v0, v1,..)
     * have been replaced with the string representation of their values
     */
    public String evaluatedString() {
        return (this.toString());
    }

    /**
     * Always true, a commit never blocks
     */
    public boolean isTrue(Buffer b) {
        return (true);
    }

    /** Return the type code of a commit */
    public int type() {
        return (Constants.STATEMENT_COMMIT);
    }

    /**
     * Equality
     */
    public boolean equals(Object o) {
        if (!(o instanceof Commit))
            return (false);

        Commit tA = (Commit)o;

        // Processes are compared by number, not by identity, so a clone holding a copied process
        // still equals this commit.
        if (p.getProcessNb() != tA.p.getProcessNb())
            return (false);

        if (!bSC.equals(tA.bSC))
            return (false);

        return (true);
    }

    /**
     * isTrue using several buffers:
     */
    public boolean isTrue(Vector<Buffer> buffers) {
        return (true);
    }

    /**
     * HashCode
     */
    public int hashCode() {
        int value = 1;
        // Booleans map to 1 or 0, so a true content hashes like the integer 1 with the same id and
        // process.
        if (bSC.isBool()) {
            if (bSC.boolValue())
                value = 1;
            else
                value = 0;
        } else
            value = bSC.intValue();

        // Example: process 0, id 0, value 1 gives 12345*m+12346. The int products wrap on
        // overflow.
        return ((p.getProcessNb() * m + b + bSC.getId()) * m + b + value);
    }

    /**
     * Method to tell if the buffer was modified
     * Not to be used for a commit
     */
    public boolean bufferModified() {
        // Callers must never ask a Commit. This always throws.
        throw new InternalError("Should never ask about buffer modified by commit");
    }
}
