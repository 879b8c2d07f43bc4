/*
 * Wraps an operator symbol string and sorts it into four groups: boolean (&& and ||), relational
 * (the six comparisons), arithmetic (+, -, *, /) and unary (only !). Each test is an exact string
 * match, so a symbol outside these lists answers false to all four. Two operators are equal when
 * their symbols match, and both display forms show the bare symbol.
 */
package compiler.syntaxblocs;

public class Operator implements Cloneable {
    /* Attributes */
    private final String AND = "&&";
    private final String OR = "||";
    private final String LT = "<";
    private final String LE = "<=";
    private final String EQ = "==";
    private final String NE = "!=";
    private final String GE = ">=";
    private final String GT = ">";
    private final String PLUS = "+";
    private final String MINUS = "-";
    private final String TIMES = "*";
    private final String DIV = "/";
    private final String NOT = "!";

    private String val;
    
    /* Constructor */
    public Operator(String v) {
        val = v;
    }
    /* Display methods */
    public void display(int caller) {
        Output.display("Operator: " + val, caller);
    }

    public String display(){
        return val;
    }
    
    public String getOperatorString(){
        return val;
    }

         /* Other methods */
    public String toString(){
        return "Operator";
    }

    public boolean boolOp(){
        return val.equals(AND) || val.equals(OR);
    }
    public boolean equals(Object other){
        if(other instanceof Operator){
            Operator temp = (Operator)other;
            return val.equals(temp.val);
        }
        else{
            return false;
        }
    }
    public boolean relationOp(){
        return val.equals(LT) || val.equals(LE) || val.equals(EQ)||
        val.equals(NE) || val.equals(GE) || val.equals(GT);
    }
    /**
     * Minus counts only here; unaryOp does not treat it as a negation.
     */
    public boolean arithmeticOp(){
        return val.equals(PLUS) || val.equals(MINUS) ||
        val.equals(TIMES) || val.equals(DIV);
    }
    public boolean unaryOp(){
        return val.equals(NOT);
    }

    @Override
    public Object clone(){
        Operator temp;
        try{
            temp = (Operator)super.clone();
        } catch (CloneNotSupportedException e){
            throw new
            InternalError("At least one of the subclasses of"
                          + "Operator does not implement"
                          + " cloneable");
        }
        // Gives the copy its own String instance holding the same symbol.
        temp.val = new String(val);
        return temp;
    }
}
