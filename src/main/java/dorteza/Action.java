package dorteza;

import buffer.Buffer;

import java.util.Vector;

public abstract class Action implements Cloneable
{

    /**
     * Label of this action
     */
    private String label;

    protected DorteZa cG;

    /** Constant used for Linear congruential generator (multiplier). */
    protected static final int m = 1103515245;

    /** Constant used for Linear congruential generator (increment). */
    protected static final int b = 12345;

    public Action(String label, DorteZa cG)
    {
        this.label = label;
        this.cG = cG;
    }

    /** 
     * return a string representation of the actions with evaluated indexes
     * @return the string representation
     */
    public abstract String evaluatedString();

    public abstract boolean isTrue(Buffer buf);

    public abstract void apply(Buffer buf);

    public abstract int containsLoad();

    public abstract boolean containsLoadAt(int pos);

    public abstract int type();

    public abstract boolean equals(Object obj);

    public abstract int hashCode();

    public abstract boolean bufferModified();
    
    public abstract boolean isTrue(Vector<Buffer> replicatedBuffers);

    /**
     * Shallow copy: the clone shares cG and every subclass field with the original; only the label
     * gets its own String. Action implements Cloneable, so every subclass inherits it.
     */
    public Object clone()
    {
        Action action;
        try
        {
            action = (Action) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError("At least one sub-class of Action"
                + "does not implement cloneable");
        }

        // new String gives a distinct instance with the same characters; a null label throws
        // NullPointerException here.
        action.label = new String(label);
        return action;
    }

    public String toString()
    {
        return label;
    }

}
