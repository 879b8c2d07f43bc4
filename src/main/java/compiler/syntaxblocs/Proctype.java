/*
 * Describes a process type by its name, local Declarations and body Statements; all three start as
 * fresh objects and can be replaced through setters. display prints the name line, then the
 * declarations and the statements one level deeper. clone copies all three parts, and
 * getStatements and getLocalDeclarations also return clones, while getLocalDeclarationsIter walks
 * the stored list.
 */
package compiler.syntaxblocs;

import java.util.Iterator;

public class Proctype implements Cloneable {
    /* Attributes */
    private String name = new String();
    private Declarations lDs = new Declarations();
    private Statements s = new Statements();

    /* Change attributes */
    public void setName(String name) {
        this.name = name;
    }

    public void setLocalDeclarations(Declarations lDs) {
        this.lDs = lDs;
    }

    public void setBody(Statements s) {
        this.s = s;
    }

    /* Display method */
    public void display(int caller) {
        Output.display("Proctype: " + name, caller);
        Output.newLine();
        lDs.display(caller + 1);
        s.display(caller + 1);
    }

    /* Other methods */
    @Override
    public Object clone(){
        Proctype temp;
        try {
            temp = (Proctype)super.clone();
        } catch (CloneNotSupportedException e){
            throw new
            InternalError("At least one of the subclasses of"
                          + "Proctype does not implement"
                          + " cloneable");
        }
        temp.name = new String(name);
        temp.lDs = (Declarations) lDs.clone();
        temp.s = (Statements) s.clone();

        return temp;
    }

    public Iterator<Declaration> getLocalDeclarationsIter(){
        return lDs.iterator();
    }
    public Statements getStatements(){
        return (Statements)s.clone();
    }
    public Declarations getLocalDeclarations(){
        return (Declarations)lDs.clone();
    }


}
