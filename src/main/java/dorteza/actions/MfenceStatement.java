/*
 * A memory fence marker action with no operands; applying it or testing its truth throws. It
 * reports no load, and unlike Lock it throws when asked whether it modified a buffer. All
 * instances are equal and share one fixed hash.
 */
package dorteza.actions;

import buffer.Buffer;

import dorteza.Action;
import dorteza.DorteZa;

import java.util.Vector;

import options.Constants;

public class MfenceStatement extends Action {

	public MfenceStatement(DorteZa cG) {
		super("Mfence", cG);
	}

	public void apply(Buffer b) {
		throw new InternalError("Mfence cannot be applied");
	}

	public int containsLoad() {
		return -1;
	}

	public boolean containsLoadAt(int varId) {
		return false;
	}

	public Object clone() {
		MfenceStatement result = (MfenceStatement) super.clone();
		return result;
	}

	public String evaluatedString() {
		return this.toString();
	}

	public boolean isTrue(Buffer b) {
		throw new InternalError("Mfence cannot be tested on true or not");
	}

	public int type() {
		return Constants.STATEMENT_MFENCE;
	}
	
	/**
	 * Any two MfenceStatement objects are equal, since none carries any state.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof MfenceStatement)) {

			return false;

		}
		return true;
	}

	@Override
	public boolean isTrue(Vector<Buffer> buffer) {
		throw new InternalError("Mfence cannot be tested on true or not");
	}
	public int hashCode() {
		// A constant, matching equals treating all instances as one.
		return 12345678;
	}
	@Override
	public boolean bufferModified() {
		// Callers must not query this for a fence, unlike LockStatement, which answers false.
		throw new InternalError("should never be asked if mfence modified a buffer");
	}
}
