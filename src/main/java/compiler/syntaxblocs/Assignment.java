/*
 * Represents an assignment statement as a target Identifier and a right-hand Expression, both set
 * through setters after construction with an integer id. Equality, hashing, display and cloning
 * read these parts, so setIdentifier and setExpression must run before any of them. clone
 * duplicates both parts, and getExpression hands back a clone, while getIdentifier returns the
 * stored object.
 */
package compiler.syntaxblocs;

public class Assignment extends Statement implements Cloneable {
    /* Attributes */
    private Expression expr = null;
    /**
     * Part of equality: two assignments with the same target and expression but different ids are
     * not equal.
     */
    private int id;
    Identifier identifier;

    /* Constructor */
    public Assignment(int i) {
        super("Assignment");
        id = i;
        identifier = null;
    }

    /* Change attributes */
    public void setIdentifier(Identifier id) {
        identifier = id;
    }

    public void setExpression(Expression expr) {
        this.expr = expr;
    }

    /* Get attributes */
    public Identifier getIdentifier() {
        return identifier;
    }

    /* Display method */
    public void display(int caller) {
        Output.display("Assignment: ", caller);
        Output.newLine();
        Output.display(identifier.toString() + " = " + expr.display(), caller + 1);
    }

    /* Other methods */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Assignment) {
            Assignment temp = (Assignment) other;
            if (id != temp.id) {
                return false;
            }
            if (!temp.identifier.equals(identifier)) {
                return false;
            }
            if (!temp.expr.equals(expr)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Leaves out the expression; objects equal under equals share id and identifier, so they
        // still hash alike.
        return id ^ identifier.hashCode();
    }

    @Override
    public String toString() {
        return "Assignment";
    }

    @Override
    public String getName() {
        return "Assignment";
    }

    @Override
    public String display() {
        return new String(identifier.toString() + " = " + expr.display());
    }

    @Override
    public Object clone(){
        Assignment temp = (Assignment)super.clone();
        temp.expr = (Expression)expr.clone();
        temp.identifier = (Identifier)identifier.clone();
        return temp;
    }
    public Variable getLocalVariable(){
        return identifier.getVariable();
    }
    public Expression[] getLocalVariableIndex(){
        // Returns the identifier's own index array, not a copy, while getLocalVariable yields a
        // cloned Variable.
        return identifier.getVariableIndex();
    }
    public Expression getExpression(){
        return (Expression)expr.clone();
    }

}
