/*
 * Performs integer subtraction of two expression nodes. evaluateInt computes term1 minus term2
 * against one buffer or a vector of buffers, using Java int arithmetic, so results wrap on
 * overflow. Boolean evaluation and apply throw InternalError, while isTrue with a single buffer
 * returns true without evaluating. Clone deep-copies both operands, and equals compares them in
 * order, since swapping them changes the result.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.DorteZa;
import dorteza.Expression;

import java.util.Vector;

import options.Constants;

/**
 * Class for subtraction 
 */
public class Sub extends Expression{
    
	/**
	 * Left and right operands; their order matters because subtraction is not commutative.
	 */
	Expression term1, term2;
        
	public Sub(Expression t1, Expression t2, DorteZa cG) {
		super(new String("(" + t1.toString() +"-" + t2.toString()) + ")", cG);
		term1= t1;
		term2 = t2;
	}
                        
	@Override
	public boolean evaluateBool(Buffer automaton){
            throw new InternalError("Sub is not a boolean expression");
	}

        
	@Override
	public boolean isTrue(Buffer automaton){
            return true;
	}

        
	@Override
	public int evaluateInt(Buffer automaton){
            // The left operand is evaluated before the right. For example, operands evaluating to
            // 7 and 10 give 7 - 10 = -3.
            return (term1.evaluateInt(automaton) - term2.evaluateInt(automaton));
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
            Sub s = (Sub) super.clone();
            s.term1 = (Expression) this.term1.clone();
            s.term2 = (Expression) this.term2.clone();
            return s;
        }
        
	@Override
	public String evaluatedString(){
		return new String("(" + term1.evaluatedString() + "-" + term2.evaluatedString() + ")");
        }

        @Override
	public int type(){
            return Constants.STATEMENT_EXPRESSION;
	}
        
	@Override
	public void apply(Buffer automaton){
            throw new InternalError("Sub cannot be applied");
        }

	
	
	
	
	
	
        
	@Override
	public boolean equals(Object p){
            if (!(p instanceof Sub))
                return false;
            Sub tmpp = (Sub) p;
            if (!term1.equals(tmpp.term1))
                return false;
            if (!term2.equals(tmpp.term2))
                return false;
            return true;
        }
        
        @Override
	public boolean isTrue(Vector<Buffer> automata){throw new InternalError("Sub cannot be checked for truth using several buffers");}
	@Override
	public int evaluateInt(Vector<Buffer> automata){ return term1.evaluateInt(automata) - term2.evaluateInt(automata);}
	@Override
	public boolean evaluateBool(Vector<Buffer> automata){throw new InternalError("Sub cannot be evaluated using several buffers");}

	public int hashCode() {
		// XOR of the operand hashes; equal Subs have equal operands and therefore equal hashes.
		return term1.hashCode() ^ term2.hashCode();
	}
	
	public boolean bufferModified() {
		return false;
	}
};
