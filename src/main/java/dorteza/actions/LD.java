package dorteza.actions;

import buffer.Buffer;
import buffer.BufferStoreContent;

import dorteza.DorteZa;
import dorteza.Expression;
import dorteza.Identifier;
import dorteza.Transition;
import dorteza.Variable;

import java.util.Vector;

import options.Constants;

/**
Expression corressponding to the <code>Load(x,y)</code> instruction. Load(x,y) reads store for x with condition y.
If we succeed to read, we put the BufferStoreContent corresponding to buffer again in the buffer (with dummy information)
this is why the buffer is always modified! (excepted in the trivial case where y is true...).
*/

public class LD extends Expression
	{

	/* Datamembers */

	/** Identifier */
	private Identifier identifier;

	/** TRUE in the following case: a write at the same place 
	during the commit is possible. FALSE otherwise. */
	private boolean bufferModified=false;

	/**
	To keep the global variable corresponding to the Identifier
	*/
	private Variable lV;

	/** Condition which a BufferStoreContent must verify. */
	private Expression expression;

	/** Transition of the optimized graph corresponding to this LD */
	private Transition t;

	/** 
	Constructor. Identifier i, expression e. 
	*/
	public LD(Identifier i,Expression e,DorteZa cgraph)
		{
		// Example: identifier "x" and condition "1" give "Load(x,1)".
		super(new String("Load("+i.toString()+","+e.toString()+ ")"),cgraph);
		identifier=i;
		expression=e;
		}


	/**
	Tell if this is a buffer modifer.
	*/
	public boolean bufferModified()
		{return(bufferModified);}

	/**
	Set the fact that we modified the buffer or not
	*/
	public void setBufferModified(boolean state)
		{bufferModified=state;}

	/**
	see description of this method in Expression. This one is for ld actions.
	*/	
	public Variable getGlobalVariable()
		{
		if(lV!=null)return(lV);
		throw new InternalError("Variable must be initialized before");
		}

	/**
	Set the transition of the optamized graphs corresponding to this LD.
	*/	
	public void setTransition(Transition ttt)
		{t=ttt;}	

	/**
	Get the transition of the optamized graphs corresponding to this LD.
	*/	
	public Transition getTransition()
		{return(t);}	

	/**
	Returns the identifier of the LD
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

	/**
	Returns the condition expression
	*/
	public Expression getExpression()
		{return(expression);}

	/* Evaluation methods */

	/** Load is a boolean operation, it has no integer value. */
	public int evaluateInt(Buffer b)
		{
		throw new InternalError("LD is not integer, but boolean");
		}

	/** Just call evaluateBool(). Can be used to know if a LD is enable or not. */
	public boolean isTrue(Buffer b)
		{return(evaluateBool(b));}

	/** 
	If value is a boolean, just call evaluate4Bool(). If value in an integer, just call evaluate4Int().
	*/
	public boolean evaluateBool(Buffer b)
		{
		// This lookup is what lets containsLoad, containsLoadAt and evaluatedString see the
		// variable. Before the first evaluation they find lV null.
		lV=cG.getVariable(identifier);
		
		if(lV.isBool())return(evaluate4Bool(b));
		return(evaluate4Int(b));
		}

	private boolean evaluate4Bool(Buffer b)			
		{
		boolean value=expression.evaluateBool(b);

		// pab is true when the variable's current global value already equals the value the load
		// asks for. It is handed to getCorrespondingBuffer.
		boolean pab=false;
		if(lV.getBoolValue()== value)
			pab=true;
		
					
		// For a boolean load only the id, kind and boolean value matter, so the integer slot is 0.
		Buffer tmpBuffer=b.getCorrespondingBuffer(new BufferStoreContent(lV.getId(),lV.isBool(),
			value,0,lV.getName(),null),pab);

		        		
		// The comparison is made before b takes the new automaton, so it tells whether the load
		// changed the buffer. An empty result counts as unmodified.
		if((tmpBuffer.isEmpty()||b.equals(tmpBuffer)))
			bufferModified=false;
		else 
		 	bufferModified=true;

		// b itself is updated, so callers see the loaded state in the buffer they passed.
		b.setAutomaton(tmpBuffer.getAutomaton());

 		// An empty buffer after loading means the load cannot take place.
 		if(b.isEmpty())return(false);
		return(true);
		}

	private boolean evaluate4Int(Buffer b)			
		{
		int value=expression.evaluateInt(b);

		boolean pab=false;
		if(lV.getIntValue()== value)
			pab=true;

		// Mirror of evaluate4Bool with the integer value. Here the boolean slot is false.
		Buffer tmpBuffer=b.getCorrespondingBuffer(new BufferStoreContent(lV.getId(),lV.isBool(),
			false,value,lV.getName(),null),pab);

		if((tmpBuffer.isEmpty()||b.equals(tmpBuffer)))bufferModified=false;
		else bufferModified=true;
		b.setAutomaton(tmpBuffer.getAutomaton());
 		if(b.isEmpty())return(false);
		return(true);
		}
		

	/**
	Id of the loaded variable, or 1000 if it is not known yet.
	*/
	public int containsLoad() 
		{
		// Returns 1000 until lV is set, unlike the -1 that expressions without a load return.
		return(lV==null?1000:lV.getId());
		}


	/*	
	The (theorical) integer is the id of the variables we want to check if action contains a load.
	The variable must have been set before.
	*/
	public boolean containsLoadAt(int i)
		{
		// Fails with an InternalError when lV was never looked up, instead of answering false.
		if(lV==null)
			throw new InternalError("must initialize variable before");
		return(lV.getId()==i);
		}


	/* Clone method */

	/** Clone method */
	public Object clone()
		{
		LD e=(LD)super.clone();
		e.identifier=(Identifier)identifier.clone();
		e.expression=(Expression)expression.clone();

		if(lV!=null)e.lV=(Variable)lV.clone();

		return(e);
		}

        /** Return the string where all variables (named v0, v1,..)
            have been replaced with the string representation of their values */
        public String evaluatedString() {
	        // lV must be set first, otherwise this throws NullPointerException.
	        return(new String("Load("+lV.toString()+","+expression.evaluatedString()+")"));
        }

        /** Return the type code of this expression */
        public int type() { return(Constants.STATEMENT_EXPRESSION); }

	public void apply(Buffer b)
		{
		throw new InternalError("Load cannot be applied");
		}

	
	/**
	Get the id of the loaded variable.
	*/
	public int getVarId()
		{
		lV=cG.getVariable(identifier);
		return(lV.getId());
		}

	/**
	Equality method
	*/
	public boolean equals(Object o)
		{
		if (!(o instanceof LD)) return(false);
		LD a=(LD)o;

		if(!identifier.equals(a.identifier))return(false);
		if(!expression.equals(a.expression))return(false);

		return(true);
		}

	/**
	isTrue using several buffers
	*/
	public boolean isTrue(Vector<Buffer> buffers) 
		{
		throw new InternalError("Load cannot be checked for truth using several buffers");
		}
	
	/**
	evaluateInt using several buffers
	*/
	public int evaluateInt(Vector<Buffer> buffers)
		{
		throw new InternalError("LD cannot be evaluated using several buffers");
		}

	/**
	evaluateBool using several buffers
	*/
	public boolean evaluateBool(Vector<Buffer> buffers)
		{
		lV=cG.getVariable(identifier);
		// Precondition: the vector holds one buffer per variable, indexed by variable id. An id
		// outside the vector throws ArrayIndexOutOfBoundsException.
		Buffer b=buffers.elementAt(lV.getId());
		
		if(lV.isBool())return(evaluate4Bool(b));
		return(evaluate4Int(b));
		}

	/**
	HashCode
	*/
	public int hashCode()
		{
		// Same formula as Assign.hashCode, so a load and an assignment over the same variable and
		// expression hash alike. The identifier's name is used, as equals ignores lV.
		int id=identifier.getName().hashCode();

		return((id)*m+b+expression.hashCode());
		}
	}
