package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

/**
expression <code>v0</code>AND <code>v1</code>. where v0 and v1
are two boolean expressions.
*/

public class And extends Expression
	{

	/* Datamembers */

	/** The two terms of the conjunction */
	private Expression term1,term2;

	/* Constructor and methods */

	/**
	Constructor
	*/
	public And(Expression v0,Expression v1,DorteZa cg)
		{
		// Example: terms "v0" and "v1" give "(v0&&v1)".
		super(new String("("+v0.toString()+"&&"+v1.toString()+")"),cg);
		term1=v0;
		term2=v1;
		}

	public int evaluateInt(Buffer b)
		{
		throw new InternalError("And is not integer");
		}
	
	/** True if both terms evaluate to true. */
	public boolean isTrue(Buffer b)
		{
		// && short-circuits: term2 is not evaluated when term1 is false. This matters for terms
		// such as LD, whose evaluation changes the buffer.
		return(term1.evaluateBool(b)&&term2.evaluateBool(b));
		}

	/** Same as isTrue(). */
	public boolean evaluateBool(Buffer b)
		{return(isTrue(b));}

	/**
	Load of the first term if it has one, otherwise that of the second term.
	*/
	public int containsLoad() 
		{
		// -1 means no load. When both terms contain one, the first term wins.
		if(term1.containsLoad()!=-1)return(term1.containsLoad());
		return(term2.containsLoad());
		}

	/**
	the (theorical) integer is the id of the variable we want to check if action contains a load.
	True if one of the terms contains a load at that id.
	*/
	public boolean containsLoadAt(int i) 
		{
		if((term1.containsLoadAt(i)||term2.containsLoadAt(i)))return(true);
		return(false);
		}


	/* Clone method */

	/** Clone method */
	public Object clone()
		{
		And e=(And)super.clone();

		e.term1=(Expression)term1.clone();
		e.term2=(Expression)term2.clone();

		return(e);
		}

    /** Return the string where all variables (named v0, v1,..)
        have been replaced with the string representation of their values */
    public String evaluatedString() {
		return(new String("("+term1.evaluatedString()+"&&"+term2.evaluatedString()+")"));
    }

	/** Return the type code of this expression */
    public int type() { return(Constants.STATEMENT_BOOLEAN_OPERATION); }

	public void apply(Buffer b)
		{
		throw new InternalError("And cannot be applied");
		}

	/**
	Egalite.
	*/
	public boolean equals(Object o)
		{
		if (!(o instanceof And)) return(false);
		And af=(And)o;

		if(!term1.equals(af.term1))return(false);
		if(!term2.equals(af.term2))return(false);
		return(true);
		}

	/**
	isTrue using several buffers
	*/
	public boolean isTrue(Vector<Buffer> buffers) 
		{
		// Same short-circuit as isTrue(Buffer). The whole vector is passed to each term.
		return(term1.evaluateBool(buffers)&&term2.evaluateBool(buffers));
		}

	/**
	evaluateInt using several buffers
	*/
	public int evaluateInt(Vector<Buffer> buffers)
		{
		throw new InternalError("No integer evaluation for AND");
		}

	/**
	evaluateBool using several buffers
	*/
	public boolean evaluateBool(Vector<Buffer> buffers)
		{
		return(isTrue(buffers));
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
		{return(term1.bufferModified()||term2.bufferModified());}

	}
