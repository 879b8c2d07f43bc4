/*
 * Integer less-than-or-equal comparison of two subexpressions, used as a boolean guard over one
 * buffer or a vector of buffers. Both sides are evaluated as integers with the same buffer
 * argument, term1 first. It reports no load and no buffer change, and integer evaluation or apply
 * throws.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

public class LE extends Expression {
	Expression term1;
	Expression term2;

	public LE(Expression e1, Expression e2, DorteZa cG){
		super(new String(e1.toString()+"<="+e2.toString()),cG);
		this.term1 = e1;
		this.term2 = e2;
	}

	public boolean evaluateBool(Buffer b){
		// Both terms must support integer evaluation; for example 3 <= 3 gives true and 4 <= 3
		// gives false.
		return (term1.evaluateInt(b) <= term2.evaluateInt(b));
	}

	public boolean isTrue(Buffer b){
		return evaluateBool(b);
	}
	
	public int evaluateInt(Buffer b){
		throw new InternalError("LE is not integer");
	}

	/**
	 * Always -1, meaning no load, without consulting the terms even if one of them contains a
	 * load.
	 */
	public int containsLoad(){
		return -1;
	}

	public boolean containsLoadAt(int varId){
		return false;
	}

	/**
	 * Both terms are cloned so the copy shares no subexpression with the original.
	 */
	public Object clone(){
		LE result = (LE) super.clone();
		result.term1 = (Expression) term1.clone();
		result.term2 = (Expression) term2.clone();
		return result;
	}

	public String evaluatedString(){
		return new String(term1.evaluatedString()+"<="+term2.evaluatedString());
	}
	/**
	 * The boolean operation code is shared by the comparison classes, And, Or and Not.
	 */
	public int type(){return Constants.STATEMENT_BOOLEAN_OPERATION;}

	public void apply(Buffer b){
		throw new InternalError("LE cannot be applied");
	}

	/**
	 * Equality is ordered, so a<=b and b<=a are not equal.
	 */
	public boolean equals(Object o){
		if(!(o instanceof LE)){
			
			return false;
			
		}
		LE cast = (LE)o;
		if(!(this.term1.equals(cast.term1))){
			
			return false;
			
		}
		if(!(this.term2.equals(cast.term2))){
			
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
		throw new InternalError("LE cannot be evaluated integer");
	}

	@Override
	public boolean evaluateBool(Vector<Buffer> buffer) {
		return (term1.evaluateInt(buffer) <= term2.evaluateInt(buffer));
	}
	public int hashCode() {
		// XOR is symmetric, so swapped terms share a hash, and identical terms such as x<=x hash
		// to 0.
		return term1.hashCode() ^ term2.hashCode();
	}
	@Override
	public boolean bufferModified() {
		return false;
	}
}
