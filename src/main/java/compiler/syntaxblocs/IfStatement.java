/*
 * An if ... fi choice statement holding an ordered list of Sequence branches. display(int) prints
 * IF, then each branch on its own line at the same indent, then FI. The string display() returns
 * null, and equals and hashCode throw InternalError, so an IfStatement is never compared or
 * hashed. clone gives a new list of cloned branches.
 */
package compiler.syntaxblocs;

import java.util.Iterator;
import java.util.Vector;

public class IfStatement extends Statement implements Cloneable {
    /* Attributes */
    private Vector<Sequence> sequences = new Vector<Sequence>();

    /* Constructor */
    public IfStatement() {
        super("IfStatement");
    }
    /* Change attribute */
    public void addSequence(Sequence s) {
        sequences.add(s);
    }

    /* Display method */
    public void display(int caller) {
        Output.display("IF", caller);
        Iterator<Sequence> it = sequences.iterator();
        while (it.hasNext()) {
            Output.newLine();
            it.next().display(caller);
        }
        Output.newLine();
        Output.display("FI", caller);
    }

    /* Other methods */
    public boolean equals(Object other) {
        throw new InternalError("No reason to check equality between two"
                                + " If-Statements");
    }

    public int hashCode() {
        throw new InternalError("No reason to need hash code of" + " If-Statement");
    }

    public String toString() {
        return "if .. fi";
    }

    public String display(){
        return null;
    }

    public String getName(){
        return "IfStatement";
    }

    @Override
    public Object clone(){
        IfStatement temp = (IfStatement)super.clone();
        temp.sequences = new Vector<Sequence>();
        for(int i=0; i<sequences.size(); i++){
            temp.sequences.add((Sequence)sequences.elementAt(i).clone());
        }
        return temp;
    }
    public Iterator<Sequence> getIfSequencesIterator(){
        // Returns the live list's iterator, so a remove through it changes this statement.
        return this.sequences.iterator();
    }

}
