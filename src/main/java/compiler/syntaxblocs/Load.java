/*
 * An expression node pairing an Identifier with an Expression and an integer id. The tree printer
 * shows it as identifier == expression, and the string form is Load(identifier,expression).
 * Equality needs a matching id, expression and identifier, and clone deep copies both parts. The
 * accessors differ in copying: getIdentifier and the index getter return stored objects, while
 * getGlobalVariable and getExpression return clones.
 */
package compiler.syntaxblocs;

public class Load extends Expression implements Cloneable {
    /* Attributes */
    private Expression expression;
    private int id;
    Identifier identifier;

    /* Constructors */
    public Load(int i) {
        expression = null;
        id = i;
        identifier = null;
    }

    public Load(Identifier i,Expression e,int m) {
        expression = e;
        id = m;
        identifier = i;
    }

    /* Change attributes */
    public void setValue(Expression expr) {
        expression = expr;
    }

    public void setIdentifier(Identifier id) {
        identifier = id;
    }

    /* Display methods */
    public void display(int caller) {
        Output.display("Load", caller);
        Output.newLine();
        Output.display(identifier.display() + " == " + expression.display(), caller + 1);
    }

    public String display(){
        return "Load(" + identifier.display() + "," + expression.display() + ")";
    }


    /* Other methods */
    public boolean equals(Object other) {
        if (other instanceof Load) {
            Load temp = (Load) other;
            if (id != temp.id) {
                return false;
            }
            if (!expression.equals(temp.expression)) {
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
        // Multiplication binds tighter than ^, so id 3 hashes to 300 ^ identifier.hashCode(). The
        // expression is left out, which still agrees with equals.
        return id * 100 ^ identifier.hashCode();
    }

    public String toString() {
        return "Load";
    }

    public String getName(){
        return "Load";
    }



    @Override
    public Object clone(){
        Load temp = (Load)super.clone();
        temp.identifier = (Identifier)identifier.clone();
        temp.expression = (Expression)expression.clone();
        return temp;
    }

    public Identifier getIdentifier(){
        return identifier;
    }

    public Variable getGlobalVariable(){
        return this.identifier.getVariable();
    }
    public Expression[] getGlobalVariableIndex(){
        return this.identifier.getVariableIndex();
    }
    public Expression getExpression(){
        return (Expression)this.expression.clone();
    }

}
