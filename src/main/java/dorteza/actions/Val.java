/*
 * Constant leaf expression holding either a boolean or an int, chosen by the constructor and
 * recorded in isBool. Evaluation never reads the buffer, so the vector forms pass null to the
 * single-buffer methods. Asking a boolean Val for an int, or an int Val for a boolean, throws
 * InternalError. The single-buffer isTrue also accepts ints and treats any nonzero value as true.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

/**
 * Class for Values 
 */
public class Val extends Expression{
        
	/**
	 * Selects which value field is meaningful. The other is held at 0 or false, so equals can
	 * compare all three fields.
	 */
	private boolean isBool;
	private int intValue;
	private boolean boolValue;
	
	/**
	 * Constructor for a Boolean Val
	 * @param b the Boolean value
	 * @param cG the control graph
	 */
	public Val(boolean b, DorteZa cG){
		super(Boolean.toString(b),cG);
		isBool=true;
		boolValue=b;
		intValue=0;
	}
	
	/**
	 * Constructor for Integer Val
	 * @param i the Integer value
	 * @param cG the control graph
	 */
	public Val(int i, DorteZa cG){
		super(Integer.toString(i),cG);
		isBool=false;
		boolValue=false;
		intValue=i;
	}
	
	@Override
	public boolean evaluateBool(Buffer automaton){
		if (isBool)
			return boolValue;
		throw new InternalError("IntValue is not a boolean expression");
	}
	
	@Override
	public boolean isTrue(Buffer automaton){
            if (isBool)
                return boolValue;
            // For an int value only 0 counts as false, e.g. Val(0) gives false and Val(5) gives
            // true.
            if (intValue != 0) 
                return true;
            return false;
	}

	@Override
	public int evaluateInt(Buffer automaton){
            if (!isBool)
                return intValue;
            throw new InternalError("BoolValue is not an integer expression");
	}

	
	
	public int containsLoad(){ return -1;}

	public boolean containsLoadAt(int i){return false;}
	
	@Override
	public Object clone(){
		Val v = (Val) super.clone();
		v.boolValue = this.boolValue;
		v.intValue = this.intValue;
		v.isBool = this.isBool;
		return v;
	}
        
	@Override
	public void apply(Buffer automaton){
		throw new InternalError("Val cannot be applied");
	}

	
	@Override
	public String evaluatedString(){

		return this.toString();
        }
	
		
	@Override
	public int type(){
		return Constants.STATEMENT_EXPRESSION;
	}
        
	@Override
	public boolean equals(Object p){
            if (!(p instanceof Val))
                return false;
            Val tmpp = (Val) p;
            if(isBool != tmpp.isBool)
            	return false;
            if(boolValue != tmpp.boolValue)
            	return false;
            if(intValue != tmpp.intValue)
            	return false;
            return true;
        }   


    @Override
	public boolean isTrue(Vector<Buffer> automata){ return this.evaluateBool(automata);}
	@Override
	public int evaluateInt(Vector<Buffer> automata){ return this.evaluateInt((Buffer) null);}
	@Override
	public boolean evaluateBool(Vector<Buffer> automata){return this.evaluateBool((Buffer)null);}

	
	public int hashCode() {
		// Booleans hash to 1 or 0 and ints to their own value, so Val(true) and Val(1) share a
		// hash but differ under equals because isBool differs.
		return isBool ? (boolValue ? 1 : 0) : intValue;
	}
	
	public boolean bufferModified() {
		return false;
	}
};
