/*
 * A break statement with no data: every Break equals every other Break, and both display forms
 * print just the word.
 */
package compiler.syntaxblocs;

public class Break extends Statement implements Cloneable {

    /* Constructor */
    public Break() {
        super("Break");
    }
    /* Display methods */
    public void display(int caller) {
        Output.display("Break", caller);
    }

    public String display() {
        return "Break";
    }

    /* Other methods */
    public boolean equals(Object other) {
        if (other instanceof Break) {
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Throws InternalError, so a Break must never be hashed, for example as a key in a
        // hash-based collection.
        throw new InternalError("No reason to need hash code of Break");
    }

    public String toString() {
        return "Break";
    }

    public String getName() {
        return "Break";
    }

    @Override
    public Object clone(){
        Break temp = (Break)super.clone();
        return temp;
    }
}
