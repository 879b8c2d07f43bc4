/*
 * A boolean expression that checks a value expression against a load of the variable bound to an
 * identifier, together with a flag saying whether that value differs from the variable's current
 * one. Each evaluation first resolves the variable through the DorteZa and picks the boolean or
 * the integer path. It then asks the buffer for its corresponding load-not buffer and copies that
 * buffer's automaton back into the given buffer. bufferModified records whether the result was
 * non-empty and different from the input, and the answer is true only when the updated buffer is
 * non-empty.
 */
package dorteza.actions;

import buffer.Buffer;
import buffer.BufferStoreContent;

import dorteza.DorteZa;
import dorteza.Expression;
import dorteza.Identifier;
import dorteza.Transition;
import dorteza.Variable;

import java.util.Vector;

import options.Constants;

public class LDDIFF extends Expression {

	private Identifier identifier;
	/**
	 * Stays null until setLV, getVarId or an evaluation binds it; while null, containsLoad reports
	 * 1000 and containsLoadAt throws.
	 */
	private Variable lV = null;
	private Expression expression;
	private Transition t;
	/**
	 * Overwritten by every evaluation, so it only describes the most recent call.
	 */
	private boolean bufferModified = false;

	/**
	 * @param id the identifier to be loaded to
	 * @param e the expression compared with the value of the variable
	 * @param cG DorteZa containing the identifier
	 */
	public LDDIFF(Identifier id, Expression e, DorteZa cG) {
		super(new String("Load(" + id.toString() + "," + e.toString() + ")"), cG);
		this.identifier = id;
		this.expression = e;
	}

	/**
	 * Builds the negated form of an LD from that LD's identifier and expression; the name is the
	 * LD's text prefixed with '!'.
	 */
	public LDDIFF(LD l, DorteZa cG){
		super(new String("!"+l.toString()),cG);
		this.identifier = l.getIdentifier();
		this.expression = l.getExpression();
	}
	
	public void setBufferModified(boolean test){
		bufferModified=test;
	}
	
	public boolean bufferModified(){
		return bufferModified;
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

	public int evaluateInt(Buffer b) {
		throw new InternalError("LDDIFF is not integer, but boolean");
	}

	public boolean isTrue(Buffer b) {
		return this.evaluateBool(b);
	}

	public boolean evaluateBool(Buffer b) {
		// The variable is re-resolved on every evaluation, so a value given earlier through setLV
		// is replaced here.
		lV = cG.getVariable(identifier);
		if (lV.isBool())
			return evaluate4Bool(b);
		else
			return evaluate4Int(b);

	}

	private boolean evaluate4Bool(Buffer b) {
		boolean val = expression.evaluateBool(b);
		boolean diff = false;
		// diff is true when the variable's current value and the evaluated value disagree, e.g.
		// the variable holds true and the expression yields false.
		if (lV.getBoolValue() != val)
			diff = true;
		// The boolean path fills the boolean slot with val and passes 0 for the integer slot.
		Buffer bNew = b.getCorrespondingBufferLoadNot(new BufferStoreContent(
				lV.getId(), lV.isBool(), val, 0, lV.getName(), null), diff);
		// An empty result counts as unmodified, even though its automaton is still copied into b
		// below.
		if (bNew.isEmpty() || b.equals(bNew))
			bufferModified = false;
		else
			bufferModified = true;
		// b is changed in place, so the caller's buffer keeps the new automaton; the truth value
		// is then read from b itself.
		b.setAutomaton(bNew.getAutomaton());
		if (b.isEmpty())
			return false;
		else
			return true;
	}

	private boolean evaluate4Int(Buffer b) {
		int val = expression.evaluateInt(b);
		boolean diff = false;
		if (lV.getIntValue() != val)
			diff = true;
		// The integer path passes false for the boolean slot and val for the integer slot, e.g. a
		// variable holding 2 loaded against 5 gives diff true.
		Buffer bNew = b.getCorrespondingBufferLoadNot(new BufferStoreContent(
				lV.getId(), lV.isBool(), false, val, lV.getName(), null), diff);
		if (bNew.isEmpty() || b.equals(bNew))
			bufferModified = false;
		else
			bufferModified = true;
		b.setAutomaton(bNew.getAutomaton());
		if (b.isEmpty())
			return false;
		else
			return true;
	}

	public int containsLoad() {
		// 1000 signals a load whose variable is not bound yet; otherwise the bound variable's id
		// is returned.
		return (lV == null) ? 1000 : lV.getId();
	}

	public boolean containsLoadAt(int varId) {
		if (lV == null)
			throw new InternalError("must initialize variable before");
		return (lV.getId() == varId);
	}

	public Object clone() {
		LDDIFF result = (LDDIFF) super.clone();
		// Identifier, variable and expression are each cloned so the copy can be rebound and
		// evaluated on its own; the transition is not recloned here.
		result.identifier = (Identifier) identifier.clone();
		if (lV != null)
			result.lV = (Variable) lV.clone();
		result.expression = (Expression) expression.clone();
		return result;
	}

	public String evaluatedString() {
		// Needs lV to be bound; if it is still null this throws a NullPointerException.
		return new String("Load(" + lV.toString() + "," + expression.evaluatedString()
				+ ")");
	}

	public int type() {
		return Constants.STATEMENT_EXPRESSION;
	}

	public void apply(Buffer b) {
		throw new InternalError("LDDIFF cannot be applied");
	}

	public int getVarId() {
		// Resolves and caches the variable as a side effect, as evaluation does.
		lV = cG.getVariable(identifier);
		return lV.getId();
	}

	/**
	 * Compares only identifier and expression, so the name text, bound variable, transition and
	 * flag are ignored; an LDDIFF built from an LD equals one built directly from the same parts.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof LDDIFF)) {
			return false;
		}
		LDDIFF cast = (LDDIFF) o;
		if (!(this.identifier.equals(cast.identifier))){
			return false; }
		if (!(this.expression.equals(cast.expression))){
			return false; }
		return true;
	}
	
	@Override
	public boolean isTrue(Vector<Buffer> buffer) {
		throw new InternalError("LDDIFF cannot be checked for truth using several buffers");
	}
	
	@Override
	public int evaluateInt(Vector<Buffer> buffer) {
		throw new InternalError("LDDIFF cannot be evaluated using several buffers");
	}
	
	@Override
	public boolean evaluateBool(Vector<Buffer> buffer) {
		lV = cG.getVariable(identifier);
		// The vector is indexed by variable id, so it must hold a buffer at the position of this
		// variable's id.
		Buffer b = buffer.elementAt(lV.getId());
		if (lV.isBool())
			return evaluate4Bool(b);
		else
			return evaluate4Int(b);
	}
	public int hashCode() {
		// The identifier name's hash, as equals ignores the bound variable.
		return identifier.getName().hashCode()*m+b+expression.hashCode();
	}

}
