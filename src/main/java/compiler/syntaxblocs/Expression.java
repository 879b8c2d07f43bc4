/*
 * Abstract base for every expression node, requiring both display forms, equality, hashing and a
 * name. Its clone gives subclasses a shallow field copy, which they then deepen.
 */
package compiler.syntaxblocs;

public abstract class Expression extends Instruction implements Cloneable {
    /* Super Class */

    /* Display methods */
    public abstract void display(int caller);
    public abstract String display();


    /* Other methods */
    public abstract boolean equals(Object other);

    public abstract int hashCode();

    public abstract String getName();

    @Override
    public String toString() {
        return "Expression";
    }

    @Override
    public Object clone(){
        try{
            // Since Expression implements Cloneable, Object.clone cannot throw here for any
            // subclass; the catch only meets the checked exception.
            return super.clone();
        } catch (CloneNotSupportedException e){
            throw new
            InternalError("At least one of the subclasses of"
                          + "Expression does not implement"
                          + " cloneable");
        }
    }
}
