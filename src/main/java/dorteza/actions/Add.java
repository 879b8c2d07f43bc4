package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

/**
Add expression term1+term2. Sum of two expressions
*/

public class Add extends Expression
	{

	/* Datamembers */

	/** The two terms of the expression */
	Expression term1,term2;

	/* Constructor and methods */

	/**
	Constructor
	*/
	public Add(Expression e1,Expression e2,DorteZa cg)
		{
		// Operands are parenthesised so nested sums stay readable: terms "v0" and "3" give
		// "(v0+3)".
		super(new String("("+e1.toString()+"+"+e2.toString()+")"),cg);
		term1=e1;
		term2=e2;
		}

	public boolean evaluateBool(Buffer b)
		{
		throw new InternalError("Add is not a boolean expression");
		}

	// Always true; b is not used.
	public boolean isTrue(Buffer b)
		{
		return(true);
		}

	/** Sum of the integer values of both terms. */
	public int evaluateInt(Buffer b)
		{
		// Plain int addition: a sum past Integer.MAX_VALUE wraps around to a negative value.
		return(term1.evaluateInt(b)+term2.evaluateInt(b));
		}

	/**
	The integer means the identifier for which we want to know if it is loaded. By default we take into account
	that no LD is included in the action.
	*/
	public int containsLoad() 
		{
		return(-1);
		}
 
	/**
	the integer is the id of the variable we want to check if action contains a load. Always false here.
	*/
	public boolean containsLoadAt(int i)
		{return(false);}


	/* Clone method */

	/** Clone method */
	public Object clone()
		{
		Add e=(Add)super.clone();
			
		e.term1=(Expression)term1.clone();
		e.term2=(Expression)term2.clone();

		return(e);
		}

        /** Return the string where all variables (named v0, v1,..)
            have been replaced with the string representation of their values */
        public String evaluatedString() {
	    return(new String("("+term1.evaluatedString()+"+"+term2.evaluatedString()+")"));
        }

        /** Return the type code of this expression */
        public int type() {
	    return(Constants.STATEMENT_EXPRESSION);
	}

	public void apply(Buffer b)
		{
		throw new InternalError("Add cannot be applied");
		}

	/**
	Equality method
	*/
	public boolean equals(Object o)
		{
		// The exact type is checked, so an Add never equals a Div over the same terms, even though
		// both hash alike and share the expression type code.
		if (!(o instanceof Add)) return(false);
		Add a=(Add)o;

		if(!term1.equals(a.term1))return(false);
		if(!term2.equals(a.term2))return(false);

		return(true);
		}

	/**
	isTrue using several buffers
	*/
	public boolean isTrue(Vector<Buffer> buffers) 
		{
		// The terms then receive a null Buffer, so this works only when neither term reads its
		// buffer.
		return(isTrue((Buffer)null));	
		}

	/**
	evaluateInt using several buffers
	*/
	public int evaluateInt(Vector<Buffer> buffers)
		{
		// Each term uses its own vector overload.
		return(term1.evaluateInt(buffers)+term2.evaluateInt(buffers));
		}

	/**
	evaluateBool using several buffers
	*/
	public boolean evaluateBool(Vector<Buffer> buffers)
		{
		// Always ends in the InternalError thrown by evaluateBool(Buffer).
		return(evaluateBool((Buffer)null));	
		}

	/**
	HashCode
	*/
	public int hashCode()
		{return(term1.hashCode()^term2.hashCode());}

	/**
	Method to tell if the buffer was modified
	*/
	public boolean bufferModified()
		{return(false);}

	}
