/*
 * Evaluates its single term as a boolean and inverts it, over one buffer or a vector of buffers.
 * Before each evaluation it asks the term's containsLoad and throws unless the answer is -1. An
 * LDDIFF or LDV with no bound variable reports 1000 and is rejected this way. containsLoad,
 * containsLoadAt and bufferModified are all passed straight through to the term.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

/**
 * Logical negation of a boolean expression, which must not contain a load.
 */

public class Not extends Expression {
	Expression term1;

	public Not(Expression e1, DorteZa cG){
		super(new String("!("+e1.toString()+")"),cG);
		this.term1 = e1;
	}

	public boolean evaluateBool(Buffer b){
		// The check runs on every evaluation, before the term is evaluated, so a rejected term
		// never touches the buffer.
		if (term1.containsLoad()!= -1)
			throw new InternalError("Not can not contain a load statement");
		return (!term1.evaluateBool(b));
	}

	public boolean isTrue(Buffer b){
		return evaluateBool(b);
	}
	
	public int evaluateInt(Buffer b){
		throw new InternalError("Not is not integer");
	}

	/**
	 * Passed through so that an enclosing expression still sees a load held by the term.
	 */
	public int containsLoad(){
		return term1.containsLoad();
	}

	public boolean containsLoadAt(int varId){
		return term1.containsLoadAt(varId);
	}

	public Object clone(){
		Not result = (Not) super.clone();
		result.term1 = (Expression) term1.clone();
		return result;
	}

	public String evaluatedString(){
		return new String("!("+term1.evaluatedString()+")");
	}
	public int type(){return Constants.STATEMENT_BOOLEAN_OPERATION;}

	public void apply(Buffer b){
		throw new InternalError("Not cannot be applied");
	}

	public boolean equals(Object o){
		if(!(o instanceof Not)){
			
			return false;
			
		}
		Not cast = (Not)o;
		if(!(this.term1.equals(cast.term1))){
			
			return false;
			
		}
		return true;
	}

	@Override
	public boolean isTrue(Vector<Buffer> buffer) {
		return evaluateBool(buffer);
	}

	@Override
	public int evaluateInt(Vector<Buffer> buffer) {
		throw new InternalError("Not cannot be evaluated integer");
	}

	@Override
	public boolean evaluateBool(Vector<Buffer> buffer) {
		if (term1.containsLoad()!= -1)
			throw new InternalError("Not can not contain a load statement");
		return (!term1.evaluateBool(buffer));
	}
	public int hashCode() {
		// Shares the term's hash, so Not(x) and x collide although they are never equal.
		return term1.hashCode();
	}
	@Override
	public boolean bufferModified() {
		// Reports whatever the term last reported; with the load check above, that term is
		// load-free.
		return term1.bufferModified();
	}
}
