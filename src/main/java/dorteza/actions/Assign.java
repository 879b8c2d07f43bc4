package dorteza.actions;

import buffer.Buffer;
import buffer.BufferStoreContent;

import dorteza.Action;
import dorteza.DorteZa;
import dorteza.Expression;
import dorteza.Identifier;
import dorteza.Variable;

import java.util.Vector;

import options.Constants;

/**
Action to assign some new value to an identifier. 
Can be a boolean or an integer, depending on what the expression
is.
*/

public class Assign extends Action
	{

	/* Datamembers */

	/** Identifier that contains value */
	private Identifier identifier;
		
	/** Expression to assign to the identifier (not necessarily a boolean one) */
	private Expression expression;
	
	/** Global variable which is modified */
	private Variable lV=null;


	/* Constructor */

	/**
	Constructor 
	*/
	public Assign(Identifier i,Expression e,DorteZa cgraph)
		{
		// The label is the identifier name, "=", then the expression, e.g. "x=(v0+1)".
		super(new String(i.getName()+"="+e.toString()),cgraph);
		identifier=i;
		expression=e;
		lV=null;
		}

	/**
	Returns the identifier
	*/
	public Identifier getIdentifier()
		{return(identifier);}

	/**
	A LV
	*/
	public void setLV(Variable v)
		{lV=v;}	

	/**
	A LV
	*/
	public void setLV(int index)
		{lV=identifier.getVariable(index);}	

	/**
	A LV
	*/
	public void setLV(int a[])
		{lV=identifier.getVariable(a);}	

	/** Update the global variable to the identifier */
	public void apply(Buffer b)
		{
		// lV is looked up again on every apply, replacing anything set through setLV.
		lV=cG.getVariable(identifier);

		// The variable's kind picks the evaluation. An expression of the other kind throws, e.g.
		// Add.evaluateBool raises InternalError.
		if(lV.isBool())
			lV.setValue(expression.evaluateBool(b));
		else 
			lV.setValue(expression.evaluateInt(b));
		}

	/** Update the global variable to the identifier. Use the value of the
		<code>bsc</code> instead of <code>expression</code>.
	*/
	public void apply(BufferStoreContent bsc)
		{
		// The stored value must have the same kind as the variable. The expression is ignored
		// here.
		lV=cG.getVariable(identifier);

		if(lV.isBool())
			lV.setValue(bsc.boolValue());
		else 
			lV.setValue(bsc.intValue());	
		}	

	/**
	The integer means the identifier for which we want to know if it is loaded.
	Here we ask to the expression if it contains a load.
	*/
	public int containsLoad() 
		{
		return(expression.containsLoad());
		}
 
	/**
	The (theorical) integer is the id of the variables we want to check if action contains a load.
	Here we ask to the expression.
	*/
	public boolean containsLoadAt(int i)
		{return(expression.containsLoadAt(i));}


	/* Clone method */

	/** Clone method */
	public Object clone()
		{
		Assign a=(Assign)super.clone();
		a.identifier=(Identifier)identifier.clone();
		a.expression=(Expression)expression.clone();

		// lV stays null in the copy when it was never set.
		if(lV!=null)a.lV=(Variable)lV.clone();

		return(a);
		}

    /** Return the string where all variables (named v0, v1,..)
        have been replaced with the string representation of their values */
    public String evaluatedString() {
	        // Needs lV, set by setLV or apply. With lV null this throws NullPointerException.
	        return(new String(lV.toString()+"="+expression.evaluatedString()));
    }

	/**
	Methad that should not be used, because an assign cannot block. But I put it
	for the action to be complete.
	*/
	public boolean isTrue(Buffer b)
		{return(true);}

	/** Return the type code of an assignment */
    public int type() { return(Constants.STATEMENT_ASSIGNMENT); }

	/**
	Method to get the expression
	*/
	public Expression getExpression()
		{return(expression);}

	/**
	Cette methode est utilisee quand l'expression est une LD... C'est du
	un peu du bricolage...
	*/
	public int loadsVar()
		{
		// Only valid when the expression is an LDV. Any other expression throws
		// ClassCastException.
		return(((LDV)expression).getVarId());
		}

	/**
	Egalité.
	*/
	public boolean equals(Object o)
		{
		if (!(o instanceof Assign)) return(false);

		Assign a=(Assign)o;

		if(!identifier.equals(a.identifier))return(false);
		if(!expression.equals(a.expression))return(false);

		return(true);
		}

	/**
	isTrue using several buffers
	*/
	public boolean isTrue(Vector<Buffer> buffers) 
		{return(true);}
	
	/**
	HashCode
	*/
	public int hashCode()
		{
		// The identifier's name, as equals compares the identifier and not lV, which apply sets.
		// Large values overflow and wrap in the multiplication.
		int id=identifier.getName().hashCode();

		return((id)*m+b+expression.hashCode());
		}

	/**
	Method to tell if the buffer was modified
	*/
	public boolean bufferModified()
		{return(expression.bufferModified());}
	}
