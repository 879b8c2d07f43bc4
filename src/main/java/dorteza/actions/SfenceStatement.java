/*
 * Implements a memory fence action: applying it appends to the buffer a fence entry that carries
 * only its transition and no value. It cannot be tested for truth, and bufferModified throws.
 * Equality compares transitions by process count, source node and target node. hashCode is a
 * constant, so fences that are equal always hash alike.
 */
package dorteza.actions;

import buffer.Buffer;
import buffer.BufferStoreContent;

import dorteza.Action;
import dorteza.DorteZa;
import dorteza.Transition;

import java.util.Vector;

import options.Constants;

/**
 * Class for the Sfence statement.
 *
 */
public class SfenceStatement extends Action{

	private Transition t = null;
	
	public SfenceStatement(DorteZa cG) {
		super("Sfence", cG);
	}
	
	public void setTransition(Transition tT){ 
		t=tT;
	}


	/**
	 * Applying sFence to a Buffer consists in storing a fence BufferStoreContent for this transition.
	 */
	@Override
	public void apply(Buffer automaton){
		
		// If setTransition was never called, t is still null and the fence entry is built with
		// null.
		automaton.addStore(new BufferStoreContent(t));
		
	}
	
	@Override
	public int containsLoad(){ 
		return -1;
	}
	
	@Override
	public boolean containsLoadAt(int i){
		return false;
	}
	
	@Override
	public Object clone(){
                return (SfenceStatement) super.clone();              		
            }
        
	@Override
	public String evaluatedString(){
		
		return this.toString();
	}
            
	@Override
	public boolean isTrue(Buffer automaton){throw new InternalError("Sfence cannot be tested on true or not");}
	
	@Override
	public int type(){
		return Constants.STATEMENT_SFENCE;	
	}

	
	@Override
	public boolean equals(Object p){
            if (!(p instanceof SfenceStatement))
                return false;
            SfenceStatement tmpp = (SfenceStatement) p;
            
            Transition tt = tmpp.t;
            
            // Two fences without a transition are equal, and exactly one missing makes them
            // differ. The comparisons below run only when both transitions are set, so they never
            // dereference a null.
            if(t == null && tt == null)
            	return true;
            
            if(t == null && tt != null)
            	return false;
            
            if(t != null && tt == null)
            	return false;
            
            
            // Transitions match on process number, source node and target node only; other
            // transition fields are not compared.
            if (t.getNbProcess()!=tt.getNbProcess())
            	return false;
            
            if(!(t.getSourceNode().equals(tt.getSourceNode())) )
            	return false;
            
            if(!(t.getTargetNode().equals(tt.getTargetNode())) )
            	return false;
           
            
            return true;
        }   
    
	@Override
	public boolean isTrue(Vector<Buffer> automata){throw new InternalError("Sfence cannot be tested on true or not");}
		
	@Override
	public int hashCode() {
		// Constant, so any two fences that are equal under equals share a hash, whatever their
		// transitions.
		return 12345679;
	}
	
	public boolean bufferModified() {
		throw new InternalError("should never be asked if sfence modified a buffer");
	}
};
