/*
 * Key made only of a memory and a process array, used to group states that agree on these parts.
 * equals compares them element by element. hashCode combines Memory's hash with Arrays.hashCode of
 * the processes, so equal keys hash alike.
 */
package modelchecker.pso;

import java.util.Arrays;

import modelchecker.Memory;
import modelchecker.Process;

public class StateStaticPart {
	private Memory memory;
	private Process[] processes;
	
	public StateStaticPart(Memory memory, Process[] processes) {
		this.memory = memory;
		this.processes = processes;
	}
	
	public boolean equals(Object o) {
		if ( !(o instanceof StateStaticPart) ) {
			return false;
		}
		
		final StateStaticPart sSP = (StateStaticPart)o;
		
		if ( !memory.equals(sSP.memory)) {
		    return(false);
		}
		
		if ( this.processes.length != sSP.processes.length ) {
		    return(false);
		}
		
		for ( int i = 0; i < processes.length; i++ ) {
			if ( (processes[i].equals(sSP.processes[i]) ) == false ) {
			    return(false);
			}
		}

		return true;
	}
	
	public int hashCode() {
		return ( this.memory.hashCode() ^ 
				Arrays.hashCode(processes));
	}
}
