/*
 * Abstract base for translated expressions. Subclasses evaluate to an int or a boolean against
 * either one buffer or a vector of buffers, and report truth and whether buffers changed.
 */
package dorteza;

import buffer.Buffer;

import java.util.Vector;

public abstract class Expression extends Action {
   
	
	public Expression(String text_, DorteZa cg) {
		super(text_, cg);
	}
	public abstract int evaluateInt(Buffer buffer);
	public abstract boolean evaluateBool(Buffer buffer);
	

	@Override
	public abstract boolean bufferModified();

	@Override
	public abstract boolean isTrue(Vector<Buffer> b);
	public abstract int evaluateInt(Vector<Buffer> b);
	public abstract boolean evaluateBool(Vector<Buffer> b);
	
}
