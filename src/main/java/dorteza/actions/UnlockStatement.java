/*
 * Unlock statement that holds no state of its own and leaves the buffer unchanged when applied.
 * Every UnlockStatement equals every other, and all share one constant hash. It cannot be tested
 * for truth, and bufferModified throws InternalError.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.Action;
import dorteza.DorteZa;

import java.util.Vector;

import options.Constants;

/**
 * Class for unlock statement.
 */
public class UnlockStatement extends Action{

	public UnlockStatement(DorteZa cG) {
		super("Unlock", cG);
		
	}

	/**
	 * Applying an unlock does not modify the buffer.
	 */
	@Override
	public void apply(Buffer automaton){
	}
	
	@Override
	public int containsLoad(){ 
            return -1;
        }
        
	@Override
	public Object clone(){
            return (UnlockStatement) super.clone();
        }
        
	@Override
	public boolean containsLoadAt(int i){
            return false;
        }
        
	@Override
	public String evaluatedString(){
		return this.toString();
        }
	
	@Override
	public boolean isTrue(Buffer automaton){ throw new InternalError("Unlock cannot be tested on true or not");}

	@Override
	public int type(){
		return Constants.STATEMENT_UNLOCK;	
	}


	
	@Override
	public boolean equals(Object p){
            // Any two instances are equal, which matches the constant hashCode below.
            if (!(p instanceof UnlockStatement))
                return false;
            return true;
        }   
	
	
	@Override
	public boolean isTrue(Vector<Buffer> automata){ throw new InternalError("Unlock cannot be tested on true or not");}

	

	public int hashCode() {
		return 123456789;
	}
	
	public boolean bufferModified(){
		throw new InternalError("should never be asked if unlock modified a buffer");
	}
};
