/*
 * Models a binary expression as an Operator with a left and a right operand Expression, plus an
 * integer id that takes part in equality. display() builds an infix string, while display(int)
 * prints the operator and then each operand one indent level deeper. clone and the three getters
 * all return deep copies, so callers cannot change the stored tree through them.
 */
package compiler.syntaxblocs;

public class Binary extends ExpressionProtected implements Cloneable {
    /* Attributes */
    private Operator op = null;
    private Expression term1 = null;
    private Expression term2 = null;
    private int id;

    /* Costructor */
    public Binary(int i) {
        super();
        id = i;
    }
    /* Change attribute*/
    public void setOperator(Operator op) {
        this.op = op;
    }

    public void setTerm1(Expression term1) {
        this.term1 = term1;
    }

    public void setTerm2(Expression term2) {
        this.term2 = term2;
    }

    /* Display methods */
    public void display(int caller) {
        op.display(caller);
        Output.newLine();
        term1.display(caller + 1);
        Output.newLine();
        term2.display(caller + 1);
    }

    public String display() {
        String s = new String();
        // Nested Binary or Unary operands get parentheses: if term1 shows "a + b", op is "*" and
        // term2 is an identifier c, the result is "(a + b) * c". Plain operands are printed bare.
        if(term1 instanceof Binary || term1 instanceof Unary){
            s += "(" + term1.display() +")";
        }
        else{
            s += term1.display();
        }
        s +=" " + op.display() + " ";
        if(term2 instanceof Binary || term2 instanceof Unary){
            s += "(" + term2.display() +")";
        }
        else{
            s += term2.display();
        }

        return s;
    }
    /* Other methods */
    public boolean equals(Object other) {
        if (other instanceof Binary) {
            Binary temp = (Binary) other;
            if (id != temp.id) {
                return false;
            }
            if (!temp.op.equals(op)) {
                return false;
            }
            if (!temp.term1.equals(term1)) {
                return false;
            }
            if (!temp.term2.equals(term2)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes on id alone; equal Binary objects share an id, so this agrees with equals.
     */
    public int hashCode() {
        return id;
    }

    public String toString() {
        return "Binary";
    }

    public String getName() {
        return "Binary";
    }

    @Override
    public Object clone(){
        Binary temp = (Binary)super.clone();
        temp.op = (Operator)op.clone();
        temp.term1 = (Expression)term1.clone();
        temp.term2 = (Expression)term2.clone();
        return temp;
    }
    public Operator getOperator(){
        return (Operator)op.clone();
    }
    public Expression getExpression1(){
        return (Expression)term1.clone();
    }
    public Expression getExpression2(){
        return (Expression)term2.clone();
    }
}
