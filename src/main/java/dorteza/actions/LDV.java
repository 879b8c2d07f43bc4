/*
 * An expression standing for loading the value of the variable bound to an identifier; it does no
 * evaluation of its own. The variable is set by setLV or resolved through the DorteZa by getVarId,
 * and getGlobalVariable, containsLoadAt and evaluatedString need it bound first. Both truth tests
 * answer true without looking at any buffer, while all four evaluate methods throw InternalError.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;
import dorteza.Identifier;
import dorteza.Transition;
import dorteza.Variable;

import java.util.Vector;

import options.Constants;

public class LDV extends Expression {

	private Identifier identifier;
	/**
	 * Null until setLV or getVarId binds it; containsLoad reports 1000 while it is unset.
	 */
	private Variable lV;
	private Transition t;
	private boolean bufferModified = false;

	/**
	 * @param id the identifier to be loaded
	 * @param cG DorteZa containing the identifier
	 */
	public LDV(Identifier id, DorteZa cG) {
		super(new String("LoadVal("+id.toString()+",)"), cG);
		this.identifier = id;
	}
	
	public void setBufferModified(boolean test){
		bufferModified=test;
	}
	
	public boolean bufferModified(){
		return bufferModified;
	}
	
	/**
	 * Throws rather than returning null, so callers must bind the variable first.
	 */
	public Variable getGlobalVariable() {
		if (lV != null)
			return lV;
		else
			throw new InternalError("Variable must be initialized before");
	}
	
	public void setTransition(Transition t) {
		this.t = t;
	}

	public Transition getTransition() {
		return t;
	}
	
	public Identifier getIdentifier() {
		return identifier;
	}
	
	public void setLV(Variable v) {
		lV = v;
	}
	
	public void setLV(int varIndex) {
		lV = identifier.getVariable(varIndex);
	}
	
	public void setLV(int[] varIndex) {
		lV = identifier.getVariable(varIndex);
	}

	/**
	 * Always true: reading a value never blocks, whatever the buffer holds.
	 */
	public boolean isTrue(Buffer b) {
		return true;
	}

	public int containsLoad(){
		// 1000 marks an unbound load; once bound, the variable's id is returned.
		return (lV==null)?1000:lV.getId();
	}
	
	public boolean containsLoadAt(int varId){
		if(lV==null)
			throw new InternalError("must initialize variable before");
		return (lV.getId()==varId);
	}
	
	
	/**
	 * Identifier and, when bound, the variable are cloned so the copy can be rebound on its own.
	 */
	public Object clone(){
		LDV result = (LDV)super.clone();
		result.identifier = (Identifier)identifier.clone();
		if(lV!=null)
			result.lV = (Variable)lV.clone();
		return result;
	}
	
	public String evaluatedString(){
		// Throws a NullPointerException if the variable has not been bound.
		return new String("LoadVal("+lV.toString()+")");
	}
	
	public int type(){return Constants.STATEMENT_EXPRESSION;}

	public void apply(Buffer b) {
		throw new InternalError("LoadVal cannot be applied");
	}

	public int getVarId(){
		// Resolves through the DorteZa and caches the result in lV, which also satisfies
		// getGlobalVariable and containsLoadAt afterwards.
		lV = cG.getVariable(identifier);
		return lV.getId();
	}
	
	/**
	 * Equality depends only on the identifier; the bound variable, transition and flag are
	 * ignored, matching hashCode.
	 */
	public boolean equals(Object o){
		if(!(o instanceof LDV)){
			
			return false;
			
		}
		LDV cast = (LDV)o;
		if(!(this.identifier.equals(cast.identifier))){
			
			return false;
		}
		return true;
	}
	
	@Override
	public boolean isTrue(Vector<Buffer> buffer) {
		return true;
	}
	
	
	@Override
	public boolean evaluateBool(Buffer buffer) {
		throw new InternalError("should never be called");
	}
	
	@Override
	public int evaluateInt(Buffer buffer) {
		throw new InternalError("should never be called");
	}
	
	@Override
	public int evaluateInt(Vector<Buffer> buffer) {
		throw new InternalError("should never be called");
	}
	
	@Override
	public boolean evaluateBool(Vector<Buffer> buffer) {
		throw new InternalError("should never be called");
	}
	
	public int hashCode() {
		// The same key, the identifier name's hash, is used in both parts of the sum; equals
		// ignores the bound variable.
		return identifier.getName().hashCode()*m+b+identifier.getName().hashCode();
	}

}
