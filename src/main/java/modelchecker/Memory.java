/*
 * Stores a fixed-size array of global variables indexed by variable id. Setters and clone copy
 * each variable, so a Memory never shares variable objects with its source. equals and hashCode
 * compare contents, which lets memories act as keys when states are hashed.
 */
package modelchecker;

import java.util.Arrays;

public class Memory implements Cloneable {
	/*
	 * memory
	 */
	private MemoryVariable[] globalVars;
	/*
	 * number of global variables
	 */
	private final int nbVars;

	public Memory(int nbVars) {
		this.nbVars = nbVars;
		globalVars = new MemoryVariable[nbVars];
	}
	
	public int getNbVars() { return nbVars; }

	public void setMemory(MemoryVariable[] vars) {
		// The given array must match the slot count; each entry is cloned, so later edits to the
		// caller's variables do not reach this memory.
		if (globalVars.length != vars.length)
			throw new InternalError("size error in global memory");
		for (int i = 0; i < globalVars.length; i++) {
			globalVars[i] = (MemoryVariable) vars[i].clone();
		}
	}
	
	/**
	 * The variable goes into the slot named by its own id, so that id must lie in 0..nbVars-1.
	 */
	public void setMemory(MemoryVariable var) {
		globalVars[var.getVarId()] = (MemoryVariable) var.clone();
	}

	public void setMemory(int index, boolean bool, int integerValue,
			boolean boolValue) {
		globalVars[index].setValue(boolValue);
		globalVars[index].setValue(integerValue);
	}

	public Object clone() {
		Memory copy = null;
		try {
			copy = (Memory)super.clone();
		} 
		catch(CloneNotSupportedException e) { 
			throw(new InternalError("At least one subclass of Memory" +
	                            "does not implement Cloneable"));
		}
		
		// super.clone copied only the array reference; a fresh array with cloned entries keeps the
		// copy and the original independent.
		copy.globalVars = new MemoryVariable[globalVars.length];
		for (int i = 0; i < globalVars.length; i++) {
			if (globalVars[i] != null) {
				copy.globalVars[i] = (MemoryVariable) globalVars[i].clone();
			} else {
				copy.globalVars[i] = null;
			}
		}
		return copy;
	}
	
	public int hashCode() {
		return(Arrays.hashCode(globalVars));
	}
	
	public boolean equals(Object o) {
		if ( !(o instanceof Memory) ) {
			return false;
		}
		
		Memory mem = (Memory)o;
		
		for (int i = 0; i < globalVars.length; i++) {
			if ((globalVars[i] == null && mem.globalVars[i] != null) || (globalVars[i] != null && mem.globalVars[i] == null)) {
				return false;
			}
			if ((globalVars[i] == null && mem.globalVars[i] == null) ||
				globalVars[i].equals(mem.globalVars[i])) {
			} else {
				return false;
			}
		}
		return true;
	}

	public MemoryVariable getMemoryVariableAt(int varId) {
		return globalVars[varId];
	}

	public String printMemory() {
		String str = new String();
		for (int i=0; i<globalVars.length;i++) {
			str += globalVars[i].printVariable();
			if(i<globalVars.length-1) {
				str += ",";
			}
		}
		return str;
	}
}
