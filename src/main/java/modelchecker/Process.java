/*
 * Models one thread of the checked program: its number, its current control location, its local
 * registers and the ids of variables it loaded from the store buffer. Clones copy the registers
 * and loaded ids but share the control graph. Because of that, registers are pushed into the graph
 * before work on it and popped back afterwards. Equality and hashing use only the process number,
 * control location and registers.
 */
package modelchecker;

import dorteza.DorteZa;
import dorteza.Node;
import dorteza.Variable;

import java.util.Arrays;
import java.util.HashSet;

public class Process implements Cloneable {
	/*
	 * local variables / registers
	 */
	private MemoryVariable[] localVars;
	/*
	 * number of this process
	 */
	private final int nbProcess;
	/*
	 * current control location
	 */
	private int controlLocation = 0;
	
	/**
	 * Control graph shared by this process and all its clones; it supplies the node for each
	 * control location and a register bank.
	 */
	private DorteZa cG;
	
	/*
	 * variables loaded from global store buffer
	 */
	private HashSet<Integer> loadedVarsIds;
	
	/*
	 * multiplier and increment for the hash code
	 */
	private final int multiplier = 1103515245;
	private final int increment = 12345;
	
	/**
	 * Register slots start null and must be filled through setLocalVars before the register
	 * setters, push, pop, clone or equals can use them.
	 */
	public Process(int nbThread, int nbLocalVariables, DorteZa cG) {
		nbProcess = nbThread;
		localVars = new MemoryVariable[nbLocalVariables];
		this.cG = cG;
		loadedVarsIds = new HashSet<Integer>();
	}
	
	/**
	 * Adds ids to the existing set without clearing it, so ids from earlier calls stay.
	 */
	public void setLoadedVars(HashSet<MemoryVariable> loadedVars) {
		if (loadedVarsIds == null) {
			loadedVarsIds = new HashSet<Integer>();
		}
		for (MemoryVariable loadedVar : loadedVars) {
			loadedVarsIds.add(loadedVar.getVarId());
		}
	}

	public void setLocalVars(MemoryVariable[] vars) {
		if (localVars.length != vars.length) {
			throw new InternalError("size error in local memory");
		}
		for (int i = 0; i < localVars.length; i++) {
			localVars[i] = (MemoryVariable) vars[i].clone();
		}
	}
	
	public int getProcessNb() { return nbProcess; }
	
	public int getControlLocation() {
	    return(controlLocation);
	}
	
	public HashSet<Integer> getLoadedVarIds() {
		return loadedVarsIds;
	}
	
	/**
	 * Only an index at or above the register count is caught here; the register keeps its type
	 * flag and only its integer value changes.
	 */
	public void setLocalVar(int index, int intValue) {
		if (index >= localVars.length) {
			throw new InternalError("index error in local variables");
		}
		localVars[index].setValue(intValue);
	}
	
	public void setLocalVar(int index, boolean value) {
		if (index >= localVars.length) {
			throw new InternalError("index error in local variables");
		}
		localVars[index].setValue(Boolean.valueOf(value));
	}
	
	public Object clone() {
		Process process = null;
		try {
			process = (Process)super.clone();
		} 
		catch(CloneNotSupportedException e) { 
			throw(new InternalError("At least one subclass of Process" +
	                            "does not implement Cloneable"));
		}
		
		// super.clone shares the register array and the loaded-id set, so both are rebuilt here;
		// cG stays shared.
		process.localVars = new MemoryVariable[localVars.length];
		for (int i = 0; i < localVars.length; i++) {
			process.localVars[i] = (MemoryVariable) localVars[i].clone();
		}
		process.loadedVarsIds = new HashSet<Integer>();
		for (Integer loadedVarId : loadedVarsIds) {
			process.loadedVarsIds.add(loadedVarId);
		}
		return process;
	}

	/**
	 * Mixes the same three parts that equals compares, so equal processes hash alike;
	 * loadedVarsIds and cG are left out of both.
	 */
	public int hashCode() {
	     int result = this.nbProcess;
	     result = result * multiplier + increment + Arrays.hashCode(localVars);
	     result = result * multiplier + increment + this.controlLocation;
	     return(result);
	}

	public boolean equals(Object o) {
		if ( !(o instanceof Process) ) {
			return false;
		}
		
		final Process process = (Process)o;
		
		if ( nbProcess != process.nbProcess ) {
		    return(false);
		}
		
		if ( controlLocation != process.controlLocation ) {
		    return(false);
		}
		
		for (int i = 0; i < localVars.length; i++) {
			if (!localVars[i].equals(process.localVars[i])) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * The graph is shared by all clones, so its registers hold whichever process state pushed
	 * last. Read them back with popLocalMemFromDorteZaMem before another push.
	 */
	public void pushLocalMem2DorteZaMem() {
		int i;
		for ( i = 0; i < localVars.length; i++ ) {
			if(localVars[i].isBool()) {
				cG.setLocalVar(i, localVars[i].boolValue());
			} else {
				cG.setLocalVar(i,localVars[i].intValue());
			}
		}
	}
	
	/**
	 * Reads each register back from the graph, taking the integer or boolean value according to
	 * this process's own type flag for that slot.
	 */
	public void popLocalMemFromDorteZaMem() {
		int i;
		Variable tmpVar;
		for ( i = 0; i < localVars.length; i++ ) {
		    tmpVar = cG.getLocalVariableAt(i);
    		if(!localVars[i].isBool()) {
    		    localVars[i].setValue(tmpVar.getIntValue());
    		} else {
    		    localVars[i].setValue(Boolean.valueOf(tmpVar.getBoolValue()));
    		}
		}
	}
	
	public Node getCurrentNode() {
		return cG.getControlLocationNode(controlLocation);
	}
	
	public void setControlLocation(int controlLocation) {
	    this.controlLocation = controlLocation;
	}
}
