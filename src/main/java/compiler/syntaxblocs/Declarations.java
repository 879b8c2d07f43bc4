/*
 * Keeps an ordered list of Declaration objects for a scope, in the order they were added. display
 * prints a header and then each declaration one level deeper, and prints nothing at all for an
 * empty list. clone builds a new list of cloned declarations.
 */
package compiler.syntaxblocs;

import java.util.Iterator;
import java.util.Vector;

public class Declarations implements Cloneable {
    private Vector<Declaration> declarations = new Vector<Declaration>();

    public void addDeclaration(Declaration d) {
        declarations.add(d);
    }

    public void display(int caller) {
        if (declarations.size() == 0) {
            return;
        }
        Output.display("Declarations:", caller);
        Iterator<Declaration> it = declarations.iterator();
        while (it.hasNext()) {
            it.next().display(caller + 1);
            Output.newLine();
        }
    }
    public Iterator<Declaration> iterator(){
        // Iterates the live list, so removing through this iterator changes these declarations.
        return declarations.iterator();
    }

    @Override
    public Object clone(){
        Declarations temp = null;
        try {
            temp = (Declarations)super.clone();
        } catch (CloneNotSupportedException e){
            throw new InternalError("At least one of the subclasses of"
                                    + "Declarations does not implement"
                                    + " cloneable");
        }
        temp.declarations = new Vector<Declaration>();
        for (int i = 0; i < declarations.size(); i++){
            temp.addDeclaration((Declaration)declarations.elementAt(i).clone());
        }
        return temp;
    }
}
