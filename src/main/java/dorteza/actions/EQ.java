package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

/**
Equality test term1==term2 between two integer expressions
*/

public class EQ extends Expression
	{

	/* Datamembers */

	/** The two terms of the expression */
	Expression term1,term2;

	/* Constructor and methods */

	/**
	Constructor
	*/
	public EQ(Expression e1,Expression e2,DorteZa cg)
		{
		// No parentheses, unlike Add: "v0" and "3" give "v0==3".
		super(new String(e1.toString()+"=="+e2.toString()),cg);
		term1=e1;
		term2=e2;
		}

	public boolean evaluateBool(Buffer b)
		{
		// Both terms are read as integers. A boolean term such as And throws InternalError here.
		return(term1.evaluateInt(b)==term2.evaluateInt(b));
		}

	// Same as evaluateBool().
	public boolean isTrue(Buffer b)
		{
		return(evaluateBool(b));
		}

	/** EQ is a boolean operation, it has no integer value. */
	public int evaluateInt(Buffer b)
		{
		throw new InternalError("EQ is not integer");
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
		EQ e=(EQ)super.clone();
			
		e.term1=(Expression)term1.clone();
		e.term2=(Expression)term2.clone();

		return(e);
		}

        /** Return the string where all variables (named v0, v1,..)
            have been replaced with the string representation of their values */
        public String evaluatedString() {
	    // Same layout as the label, without parentheses.
	    return(new String(term1.evaluatedString()+"=="+term2.evaluatedString()));
        }

        /** Return the type code of this expression */
        public int type() { return(Constants.STATEMENT_BOOLEAN_OPERATION); }

	public void apply(Buffer b)
		{
		throw new InternalError("EQ cannot be applied");
		}

	/**
	Equality method
	*/
	public boolean equals(Object o)
		{
		if (!(o instanceof EQ)) return(false);
		EQ a=(EQ)o;

		if(!term1.equals(a.term1))return(false);
		if(!term2.equals(a.term2))return(false);

		return(true);
		}

	/**
	isTrue using several buffers
	*/
	public boolean isTrue(Vector<Buffer> buffers) 
		{
		// Delegates to the vector overload of evaluateBool, not to evaluateBool(Buffer).
		return(evaluateBool(buffers));	
		}

	/**
	evaluateInt using several buffers
	*/
	public int evaluateInt(Vector<Buffer> buffers)
		{
		throw new InternalError("EQ cannot be evaluated integer");	
		}

	/**
	evaluateBool using several buffers
	*/
	public boolean evaluateBool(Vector<Buffer> buffers)
		{
		// Each term uses its own vector overload. An Add term hands a null Buffer to its own
		// terms.
		return(term1.evaluateInt(buffers)==term2.evaluateInt(buffers));	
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
