/*
 * Holds one variable's value, either boolean or integer as flagged by isBool, together with its
 * id. Both value fields are always present. equals, hashCode and the comparison against buffer
 * contents use all four fields, so two variables match only if type, id and both values agree.
 */
package modelchecker;

import buffer.BufferStoreContent;

public class MemoryVariable implements Cloneable{
	/*
	 * true if the var is a boolean value
	 */
	private boolean isBool;
	/*
	 * true or false of the boolean value
	 */
	private boolean boolValue;
	/*
	 * value of an integer variable // predicate
	 */
	private int intValue;
	/*
	 * variable id 
	 */
	private final int varId;
	
	/*
	 * multiplier and increment for the hash code
	 */
	private final int multiplier = 1103515245;
	private final int increment = 12345;

	public MemoryVariable(boolean boolValue, int id) {
		isBool = true;
		this.boolValue = boolValue;
		varId = id;
		intValue = 0;
	}
	
    public MemoryVariable(int intValue, int id) {
    	isBool = false;
    	this.intValue = intValue;
    	varId = id;
    	boolValue = false;
    }
	
	/**
	 * Creates a variable of the given type with the integer value 0 and the boolean value false.
	 */
	public MemoryVariable(int varId, boolean isBool) {
		// global variable used by our specification
		this.isBool = isBool;
		this.varId = varId;
		boolValue = false;
		intValue = 0;
	}
	
	/**
	 * Sets every field directly, so a boolean variable can carry a nonzero intValue, which still
	 * counts in equals and hashCode.
	 */
	public MemoryVariable(int varId, boolean isBool, boolean trueOrFalse,
			int intValue) {
		// predicate
		this.varId = varId;
		this.isBool = isBool;
		this.intValue = intValue;
		this.boolValue = trueOrFalse;
	}

	public boolean isBool() {
		return isBool;
	}
	
	public boolean boolValue() {
		return boolValue;
	}
	
	public int intValue() {
		return intValue;
	}
	
	public int getVarId() {
		return varId;
	}
	
	public void setValue(Boolean bool) {
		boolValue = bool;
	}
	
	public void setValue(int intValue) {
		this.intValue = intValue;
	}
	
	public Object clone() {
		MemoryVariable var = null;
		try {
			var = (MemoryVariable)super.clone();
		} 
		catch(CloneNotSupportedException e) { 
			throw(new InternalError("Clone not supported in MemoryVariable"));
		}
	
		return var;
	}

	public boolean equals(Object o) {
		if ( !(o instanceof MemoryVariable) ) {
			return false;
		}
		
		final MemoryVariable var = (MemoryVariable)o;
		
		return (boolValue == var.boolValue && 
				isBool == var.isBool &&
				intValue == var.intValue &&
				varId == var.varId);
	}

	/**
	 * Same field-by-field test as equals, but against a buffered entry, whose getId serves as the
	 * id.
	 */
	public boolean equalsToBufferStoreContent(BufferStoreContent bsc) {
		return (boolValue == bsc.boolValue() && 
				isBool == bsc.isBool() &&
				intValue == bsc.intValue() &&
				varId == bsc.getId());
	}

	/**
	 * Folds the four fields in order: type flag, id, boolean value, integer value. Each step
	 * multiplies by the fixed multiplier and adds the increment plus the field, with int overflow
	 * wrapping. For example, the first step from 0 with isBool true gives 0*multiplier + 12345 + 1
	 * = 12346.
	 */
	public int hashCode() {
	     int result = 0;
	     int bVal0 = 0;
	     int bVal1 = 0;
	     if ( isBool == true ) { bVal0 = 1; }
	     if ( boolValue == true ) { bVal1 = 1; }
	     result = result * multiplier + increment + bVal0;
	     result = result * multiplier + increment + varId;
	     result = result * multiplier + increment + bVal1;
	     result = result * multiplier + increment + intValue;
	     return(result);
	}
	
	/**
	 * Prints only the value that matches the variable's type.
	 */
	public String printVariable() {
		if (isBool) {
			return Boolean.toString(boolValue);
		} else {
			return Integer.toString(intValue);
		}
	}
}
