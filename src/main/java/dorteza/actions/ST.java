/*
 * Store action that writes the value of an expression into a variable by appending a store entry
 * to a buffer. apply and getStoreContent look up the target variable in the control graph cG by
 * identifier. They evaluate the expression as bool or int according to that variable's kind and
 * build a BufferStoreContent tagged with the variable's name, id and the transition given to
 * setTransition. The looked-up variable is cached in lV, which getGlobalVariable and
 * evaluatedString read, so a resolving method or setLV must run before them.
 */
package dorteza.actions;

import buffer.Buffer;
import buffer.BufferStoreContent;

import dorteza.Action;
import dorteza.DorteZa;
import dorteza.Expression;
import dorteza.Identifier;
import dorteza.Transition;
import dorteza.Variable;

import java.util.Vector;

import options.Constants;

/**
 * Class for an Store Action
 */
public class ST extends Action{
	
	private Identifier identifier;
	/**
	 * Resolved target variable. It is null until apply, getStoreContent, getVarId or a setLV
	 * overload fills it.
	 */
	private Variable lV=null;
	private Expression expression;

	/**
	 * Transition recorded in every store entry this action builds; it stays null unless
	 * setTransition is called.
	 */
	private Transition t = null;
	
	public ST (Identifier id, Expression e, DorteZa cG) {
		super(new String("Store(" + id.toString() + "," + e.toString()) + ")", cG);
		identifier = id; 
		expression = e;
	}
	
	public void setTransition(Transition tT){ 
		t = tT;
	}
	
	public Transition getTransition(){
		return t;
	}

	public Variable getGlobalVariable(){
		if (lV != null)
			return lV;
		throw new InternalError("Variable must be initialized before");
	}
	
	public Identifier getIdentifier(){
		return identifier;
	}

	public void setLV( Variable lV){
		this.lV = lV;
	}
	
	public void setLV(int index){
		this.lV = identifier.getVariable(index);
	}

	public void setLV(int[] indexes){
		this.lV = identifier.getVariable(indexes);
	}	
	
	public Action getExpression(){
		return expression;
	}
        
	@Override
	public void apply(Buffer automaton){
		
		// Re-resolved on every call, overwriting any variable set earlier through setLV.
		lV = cG.getVariable(this.identifier);

		BufferStoreContent bSC;
		
		// The variable's kind picks the evaluation, so the expression must match it. For example,
		// an Or stored into an int variable throws from Or.evaluateInt.
		if (lV.isBool())
			bSC=new BufferStoreContent(expression.evaluateBool(automaton), lV.getName(), lV.getId(), t);
		else
			bSC=new BufferStoreContent(expression.evaluateInt(automaton), lV.getName(), lV.getId(), t);
			        
		automaton.addStore(bSC);
		
	}
	
	@Override
	public int containsLoad(){ return -1;}

	@Override
	public boolean containsLoadAt(int i){return false;}
	
	/**
	 * Builds the same entry apply would add, but returns it without touching the buffer.
	 */
	public BufferStoreContent getStoreContent(Buffer automaton){
		
		lV = cG.getVariable(this.identifier);		
		
		BufferStoreContent res;
		if (lV.isBool())
			res = new BufferStoreContent(expression.evaluateBool(automaton), lV.getName(), lV.getId(), t);			
		else
			res = new BufferStoreContent(expression.evaluateInt(automaton), lV.getName(), lV.getId(), t);
		
		return res;		
	}
	
	@Override
	public Object clone(){

		ST s=(ST) super.clone();		
		s.identifier = (Identifier) this.identifier.clone();
		// lV is copied only when it has already been resolved, since the field may still be null.
		if (this.lV != null)
			s.lV = (Variable) this.lV.clone();
		s.expression = (Expression) this.expression.clone();
                return s;
		
	}
        
	@Override
	public String evaluatedString(){

		return new String("Store(" + lV.toString() + "," + expression.evaluatedString() + ")");
	}
	
	public int evaluateInt(Buffer automaton){
		throw new InternalError("ST cannot be evaluated int");
	}

	
	public boolean evaluateBool(Buffer automaton){
		throw new InternalError("ST cannot be evaluated bool");
	}
	
	@Override
	public boolean isTrue(Buffer automaton){ return true;}
	
	@Override
	public int type(){
		return Constants.STATEMENT_STORE;
	}

	
	public int getVarId(){
		lV = cG.getVariable(this.identifier);
		
		return lV.getId();
	}
	
	@Override
	public boolean equals(Object p){		
            // Compares only identifier and expression; lV and the transition play no part in
            // equality.
            if (!(p instanceof ST))
                return false;
            ST tmpp = (ST) p;
            if (!identifier.equals(tmpp.identifier))
                return false;
            if (!expression.equals(tmpp.expression))
                return false;
            return true;
        }
	
        /**
         * A store places no condition on the buffers, so it reports true without evaluating
         * anything.
         */
        @Override
	public boolean isTrue(Vector<Buffer> automata){return true;}

	public int hashCode() {
		// Uses the identifier name's hash, as equals ignores lV, plus the expression's hash.
		return m*identifier.getName().hashCode() + b + expression.hashCode();
	}
	
	public boolean bufferModified() {
		return false;
	}
};
