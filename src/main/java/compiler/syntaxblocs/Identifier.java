/*
 * Names one use of a variable: a Variable plus an array of index Expressions, one per accessed
 * dimension. Equality compares the variable and the indices element by element, and the hash mixes
 * both, so the two agree; display shows only the variable, not the indices. Identifier keeps
 * Expression's shallow clone, so a copy shares its Variable and its index array with the original.
 */
package compiler.syntaxblocs;

import java.util.Arrays;

public class Identifier extends Expression implements Cloneable{
    /* Attributes */
    private Variable variable = null;
    private Expression[] index = null;

    /* Change attributes */
    public void setVariable(Variable v) {
        variable = v;
    }

    public void setIndex(Expression[] index) {
        this.index = index;
    }

    /* Display methods */
    public void display(int caller) {
        Output.display(variable.display(), caller);
    }
    public String display(){
        return variable.display();
    }

    /* Other methods */
    public boolean equals(Object other) {
        if (other instanceof Identifier) {
            Identifier temp = (Identifier) other;
            if(!variable.equals(temp.variable)){
                return false;
            }
            // Reads both index arrays, so equals needs setIndex to have run on both sides; arrays
            // of different lengths make the identifiers unequal.
            if(index.length != temp.index.length){
                return false;
            }
            for(int i=0;i<index.length;i++){
                if(!index[i].equals(temp.index[i])){
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return variable.hashCode() ^ Arrays.hashCode(index);
    }

    public String toString() {
        return variable.toString();
    }

    public String getVariableName(){
        return variable.toString();
    }
    public String getName(){
        return "Identifier";
    }

    // returns a copy of the variable
    public Variable getVariable(){
        return (Variable)variable.clone();
    }
    public Expression[] getVariableIndex(){
        return index;
    }
    public int getNbDimensions(){
        // Counts the indices given at this use, while getDimensions reports the declared shape
        // through the Variable.
        return this.index.length;
    }
    public int[] getDimensions(){
        return this.variable.getDimensions();
    }
    public int getSize(){
        return this.variable.getSize();
    }
}
