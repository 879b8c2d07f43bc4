/*
 * An expression node holding only an Identifier and an integer id. It prints as
 * LoadVal(identifier), or in tree form as a label with the identifier one level deeper. Equality
 * needs the same id and an equal identifier, and clone deep copies the identifier; getIdentifier
 * returns the stored identifier, while getGlobalVariable returns a cloned Variable.
 */
package compiler.syntaxblocs;

public class LoadVal extends Expression implements Cloneable {
    /* Attributes */
    private int id;
    Identifier identifier;

    /* Constructors */
    public LoadVal(int i) {
        id = i;
        identifier = null;
    }

    public LoadVal(Identifier i, int m) {
        id = m;
        identifier = i;
    }

    /* Change attributes */
    public void setIdentifier(Identifier id) {
        identifier = id;
    }

    /* Display methods */
    public void display(int caller) {
        Output.display("LoadVal", caller);
        Output.newLine();
        Output.display(identifier.display(), caller + 1);
    }

    public String display(){
        return "LoadVal(" + identifier.display() + ")";
    }

    /* Other methods */
    public boolean equals(Object other) {
        if (other instanceof LoadVal) {
            LoadVal temp = (LoadVal) other;
            if (id != temp.id) {
                return false;
            }
            if (!identifier.equals(temp.identifier)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Computed as (id * 100) ^ identifier hash: id 2 gives 200 ^ identifier.hashCode().
        return id * 100 ^ identifier.hashCode();
    }

    public String toString() {
        return "LoadVal";
    }

    public String getName(){
        return "LoadVal";
    }

    @Override
    public Object clone(){
        LoadVal temp = (LoadVal)super.clone();
        temp.identifier = (Identifier)identifier.clone();
        return temp;
    }

    public Identifier getIdentifier(){
        return this.identifier;
    }

    public Variable getGlobalVariable(){
        return this.identifier.getVariable();
    }
    public Expression[] getGlobalVariableIndex(){
        // Returns the identifier's own index array, not a copy.
        return this.identifier.getVariableIndex();
    }

}
