package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

/**
 * Divide expression term1/term2.
 */

public class Div extends Expression {

    /* Datamembers */

    /** The two terms of the expression */
    private Expression term1, term2;

    /* Constructor and methods */

    /**
     * Constructor
     */
    public Div(Expression e1, Expression e2, DorteZa cg) {
        // The closing parenthesis is appended outside the String constructor, but the result is
        // the same: "v0" and "2" give "(v0/2)".
        super(new String("(" + e1.toString() + "/" + e2.toString()) + ")", cg);
        term1 = e1;
        term2 = e2;
    }

    public boolean evaluateBool(Buffer b) {
        throw new InternalError("Div is not a boolean expression");
    }

    // Always true; b is not used.
    public boolean isTrue(Buffer b) {
        return (true);
    }

    /** Integer quotient of both terms. */
    public int evaluateInt(Buffer b) {
        // Java int division truncates toward zero: 7/2 is 3 and -7/2 is -3. A divisor of 0 throws
        // ArithmeticException, and Integer.MIN_VALUE/-1 wraps to Integer.MIN_VALUE.
        return (term1.evaluateInt(b) / term2.evaluateInt(b));
    }

    /**
     * The integer means the identifier for which we want to know if it is loaded. By default we take into account
     * that no LD is included in the action.
     */
    public int containsLoad() {
        return (-1);
    }

    /**
     * the integer is the id of the variable we want to check if action contains a load. Always false here.
     */
    public boolean containsLoadAt(int i) {
        return (false);
    }

    /*methods*/

    /**
     * Clone
     */
    public Object clone() {
        Div a = (Div)super.clone();
        a.term1 = (Expression)term1.clone();
        a.term2 = (Expression)term2.clone();
        return (a);
    }

    /** Return the string where all variables (named v0, v1,..)
     have been replaced with the string representation of their values */
    public String evaluatedString() {
        return (new String("(" + term1.evaluatedString() + "/" + term2.evaluatedString() + ")"));
    }

    /** Return the type code of this expression */
    public int type() {
        // Shares the expression type code with Add and LD.
        return (Constants.STATEMENT_EXPRESSION);
    }

    public void apply(Buffer b) {
        throw new InternalError("Div cannot be applied");
    }

    /**
     * Equality method
     */
    public boolean equals(Object o) {
        // The exact type check keeps a Div from equalling an Add over the same terms.
        if (!(o instanceof Div))
            return (false);
        Div d = (Div)o;

        if (!term1.equals(d.term1))
            return (false);
        if (!term2.equals(d.term2))
            return (false);

        return (true);
    }

    /**
     * isTrue using several buffers
     */
    public boolean isTrue(Vector<Buffer> buffers) {
        // Unlike Add, every evaluation of Div over several buffers throws InternalError.
        throw new InternalError("Div cannot be checked for truth using several buffers");
    }

    /**
     * evaluateInt using several buffers
     */
    public int evaluateInt(Vector<Buffer> buffers) {
        throw new InternalError("Div cannot be evaluated using several buffers");
    }

    /**
     * evaluateBool using several buffers
     */
    public boolean evaluateBool(Vector<Buffer> buffers) {
        throw new InternalError("Div cannot be evaluated using several buffers");
    }

    /**
     * HashCode
     */
    public int hashCode() {
        // XOR is symmetric, so Div(a,b) and Div(b,a) hash alike even though equals tells them
        // apart.
        return (term1.hashCode() ^ term2.hashCode());
    }

    /**
     * Method to tell if the buffer was modified
     */
    public boolean bufferModified() {
        return (false);
    }
}
