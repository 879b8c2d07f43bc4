/*
 * A lock marker action with no operands; applying it or testing its truth throws. It reports no
 * load and never modifies a buffer, so its type code is what distinguishes it. All instances are
 * equal and share one fixed hash.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.Action;
import dorteza.DorteZa;

import java.util.Vector;

import options.Constants;

public class LockStatement extends Action{
	
	public LockStatement(DorteZa cG) {
		super("Lock", cG);
	}
	
	public void apply(Buffer b) {
		throw new InternalError("Lock cannot be applied");
	}

	public int containsLoad() {
		return -1;
	}

	public boolean containsLoadAt(int varId) {
		return false;
	}

	public Object clone() {
		LockStatement result = (LockStatement) super.clone();
		return result;
	}

	public String evaluatedString() {
		return this.toString();
	}

	public boolean isTrue(Buffer b) {
		throw new InternalError("Lock cannot be tested on true or not");
	}

	/**
	 * The lock code, distinct from the mfence code.
	 */
	public int type() {
		return Constants.STATEMENT_LOCK;
	}
	
	/**
	 * Every LockStatement equals every other, since none carries any state.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof LockStatement)) {

			return false;

		}
		return true;
	}

	@Override
	public boolean isTrue(Vector<Buffer> buffer) {
		throw new InternalError("Lock cannot be tested on true or not");
	}
	public int hashCode() {
		// A constant, which agrees with equals treating all instances as equal.
		return 1234567;
	}
	@Override
	public boolean bufferModified() {
		return false; //Lock cannot modify a buffer
	}
}
