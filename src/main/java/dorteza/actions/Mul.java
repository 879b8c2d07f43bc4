/*
 * Integer product of two subexpressions, evaluated on one buffer or a vector of buffers. Its truth
 * test always answers true, while boolean evaluation and apply throw. It reports no load of its
 * own and no buffer change.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

public class Mul extends Expression{
	
	Expression term1;
	Expression term2;

	public Mul(Expression e1, Expression e2, DorteZa cG){
		// The closing parenthesis is appended after the new String, but the resulting name is
		// still "(a*b)".
		super(new String("("+e1.toString()+"*"+e2.toString())+")",cG);
		this.term1 = e1;
		this.term2 = e2;
	}
	
	public boolean evaluateBool(Buffer b){
		throw new InternalError("Mul is not a boolean expression");
	}
	
	public boolean isTrue(Buffer b){return true;}

	public int evaluateInt(Buffer b){
			// Java int multiplication wraps on overflow, e.g. 65536 * 65536 gives 0.
			return (term1.evaluateInt(b) * term2.evaluateInt(b));
	}
	
	/**
	 * -1 is returned without consulting the terms.
	 */
	public int containsLoad(){
		return -1;
	}
	
	public boolean containsLoadAt(int varId){
		return false;
	}
	
	public Object clone(){
		Mul result = (Mul)super.clone();
		result.term1 = (Expression)term1.clone();
		result.term2 = (Expression)term2.clone();
		return result;
	}
	
	public String evaluatedString(){
		return new String("("+term1.evaluatedString()+"*"+term2.evaluatedString()+")");
	}
	public int type(){return Constants.STATEMENT_EXPRESSION;}
	
	public void apply(Buffer b){
		throw new InternalError("Mul cannot be applied");
	}

	public boolean equals(Object o){
		if(!(o instanceof Mul)){
			
			return false;
			
		}
		Mul cast = (Mul)o;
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
		// Delegates with a null buffer; isTrue(Buffer) ignores its argument, so this always
		// answers true.
		return isTrue((Buffer) null);
	}

	@Override
	public int evaluateInt(Vector<Buffer> buffer) {
		return term1.evaluateInt(buffer) * term2.evaluateInt(buffer);
	}

	@Override
	public boolean evaluateBool(Vector<Buffer> buffer) {
		// Passes a null buffer to evaluateBool(Buffer), which throws InternalError whatever the
		// argument.
		return evaluateBool((Buffer) null);
	}
	public int hashCode() {
		// XOR makes a*b and b*a hash alike although equals compares the terms in order; x*x hashes
		// to 0.
		return term1.hashCode() ^ term2.hashCode();
	}
	@Override
	public boolean bufferModified() {
		return false;
	}

}
