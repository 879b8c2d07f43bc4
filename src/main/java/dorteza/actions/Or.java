/*
 * Evaluates the boolean disjunction of two expression nodes against one store buffer or a vector
 * of them. Each operand is evaluated on its own clone of the buffer, so neither side sees the
 * other's effects. The original buffer then receives the union of both resulting automata via
 * Buffer.unionAutomaton, and the result is the or of both booleans. Integer evaluation and apply
 * throw InternalError. Clone deep-copies both operands, and equals compares them in order.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Iterator;
import java.util.Vector;

import options.Constants;

/**
 * Class for expression "or"
 */
public class Or extends Expression{
    
	private Expression term1, term2;

	public Or(Expression t1, Expression t2, DorteZa cG) {
		super(new String("(" + t1.toString() +"||" + t2.toString()) + ")", cG);
		term1= t1;
		term2 = t2;
	}
        
	@Override
	public int evaluateInt(Buffer automaton){
		throw new InternalError("Or is not integer");
	}
        
	@Override
	public boolean isTrue(Buffer automaton){
            // Both operands are always evaluated, even when the first is true. Each gets a
            // separate clone, so the merge on the next step combines two independent outcomes.
            Buffer b1 = (Buffer) automaton.clone(), b2 = (Buffer) automaton.clone();
            boolean bb1 = term1.evaluateBool(b1), bb2 = term2.evaluateBool(b2);
            automaton.setAutomaton(Buffer.unionAutomaton(b1, b2));
            return (bb1 || bb2);
	}

        
	@Override
	public boolean evaluateBool(Buffer automaton){
            return this.isTrue(automaton);
	}

        
	@Override
	public int containsLoad(){
            // Returns the first operand's result unless it is -1, the value that loadless nodes
            // here return; otherwise it falls through to the second operand.
            if (term1.containsLoad() != -1)
                return term1.containsLoad();
            else
                return term2.containsLoad();
        }

	@Override
	public boolean containsLoadAt(int i){
            if (term1.containsLoadAt(i) || term2.containsLoadAt(i))
                return true;
            return false;
        }
        
        
	@Override
	public Object clone(){
            // super.clone leaves the operand references pointing at this node's operands, so they
            // are replaced with their own clones to keep the copy's tree independent.
            Or o = (Or) super.clone();            
            o.term1 = (Expression) term1.clone();
            o.term2 = (Expression) term2.clone();
            return o;
        }
        
	@Override
	public String evaluatedString(){
		return new String("(" + term1.evaluatedString() + "||" + term2.evaluatedString() + ")");
        }

        @Override
	public int type(){
            return Constants.STATEMENT_BOOLEAN_OPERATION;
	}
        
	@Override
	public void apply(Buffer automaton){
            throw new InternalError("Or cannot be applied");
        }



	@Override
    /**
     * 
     * @param p the object to compare with
     * @return true if p and this are the same Or
     */
	public boolean equals(Object p){
            if (!(p instanceof Or))
                return false;
            Or tmpp = (Or) p;
            if (!term1.equals(tmpp.term1))
                return false;
            if (!term2.equals(tmpp.term2)) 
                return false;
            return true;
        }
        
        @Override
	public boolean isTrue(Vector<Buffer> automata){ return evaluateBool(automata);}
	@Override
	public int evaluateInt(Vector<Buffer> automata){throw new InternalError("Or cannot be evaluated integer");}
	@Override
	public boolean evaluateBool(Vector<Buffer> automata){		
		// Clones element by element, so t1 and t2 line up index for index with automata. The merge
		// loop below depends on that alignment to write the union of the j-th clones back into the
		// j-th original buffer.
		Vector<Buffer> t1 = new Vector<Buffer>();
		Vector<Buffer> t2 = new Vector<Buffer>();
        Iterator<Buffer> i = automata.iterator();
        Buffer b;
        while (i.hasNext()){
        	b = i.next();
        	t1.add((Buffer)b.clone());
        	t2.add((Buffer)b.clone());
        }
        boolean c1 = term1.evaluateBool(t1), c2=term2.evaluateBool(t2);
        for (int j =0; j<automata.size(); j++){
        	Buffer b1 = t1.elementAt(j), b2 = t2.elementAt(j);		
        	automata.elementAt(j).setAutomaton(Buffer.unionAutomaton(b1, b2));
        }
        return c1||c2;
	}

	public int hashCode() {
		return term1.hashCode() ^ term2.hashCode();
	}
	
	/**
	 * True when either operand reports a buffer change.
	 */
	public boolean bufferModified() {
		return term1.bufferModified() || term2.bufferModified();
	}
};
