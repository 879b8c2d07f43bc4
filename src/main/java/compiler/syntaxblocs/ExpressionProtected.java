/*
 * Abstract layer between Expression and node kinds such as Binary; it keeps the abstract display
 * and name contracts, while toString and clone repeat Expression's behavior.
 */
package compiler.syntaxblocs;

public abstract class ExpressionProtected extends Expression implements Cloneable{
    /* Display methods */
    public abstract void display(int caller);
    public abstract String display();

    /* Other methods */
    public abstract String getName();

    public String toString() {
        return "Expression";
    }

    public Object clone(){
        return super.clone();
    }
}
