/*
 * A do ... od loop statement made of an ordered list of Sequence branches. display(int) prints DO,
 * then each branch on its own line at the same indent, then OD. The string display() returns null,
 * and equals and hashCode throw InternalError, so a DoStatement is never compared or hashed. clone
 * copies every Sequence into a new list.
 */
package compiler.syntaxblocs;

import java.util.Iterator;
import java.util.Vector;

public class DoStatement extends Statement implements Cloneable {
    /* Attributes */
    private Vector<Sequence> sequences = new Vector<Sequence>();

    /* Constructor */
    public DoStatement() {
        super("DoStatement");
    }
    /* Change attribute */
    public void addSequence(Sequence s) {
        sequences.add(s);
    }

    /* Display methods */
    public void display(int caller) {
        Output.display("DO", caller);
        Iterator<Sequence> it = sequences.iterator();
        while (it.hasNext()) {
            Output.newLine();
            it.next().display(caller);
        }
        Output.newLine();
        Output.display("OD", caller);
    }

    public String toString() {
        return "do .. od";
    }

    /* Other methods */
    public boolean equals(Object other) {
        throw new InternalError("No reason to check this equality between two"
                                + " Do-Statements");
    }

    public int hashCode() {
        throw new InternalError("No reason to need hash code of"
                                + " Do-Statement");
    }

    public String display(){
        return null;
    }

    public String getName(){
        return "DoStatement";
    }

    @Override
    public Object clone(){
        DoStatement temp = (DoStatement)super.clone();
        temp.sequences = new Vector<Sequence>();
        for(int i=0; i<sequences.size(); i++){
            temp.sequences.add((Sequence)sequences.elementAt(i).clone());
        }
        return temp;
    }
    public Iterator<Sequence> getDoSequencesIterator(){
        // Gives the live list's iterator; a remove through it alters this statement.
        return this.sequences.iterator();
    }

}
