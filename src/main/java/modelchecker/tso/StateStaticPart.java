package modelchecker.tso;

import java.util.Arrays;

import modelchecker.Memory;

/**
 * @brief A class used to store the "static" part of a state. It consists of two parts:
 * <ul>
 *   <li>The first one is a pointer to a Memory-object - the object is shared by all program-states
 *   <li>The second part is an array of pointers to Process-objects: each process-object belongs to
 *  exactly one program-state
 *   </ul>
 * These two parts form a hash-key for the states and need to be equal if two program-states
 * need to be inclusion-checked (cf. class StateStaticParts).
 */
public class StateStaticPart {
    /**
     * The shared memory
     */
    private Memory memory;
    /**
     * The process-list
     */
    private modelchecker.Process[] processes;
    
    /**
     * Constructor: stores the handed over values
     * 
     * @param memory the shared memory
     * @param processes the related process list
     */
    public StateStaticPart( Memory memory, modelchecker.Process[] processes) {
        // The references are kept, not copied. Changing the memory or the process array after this
        // object is used as a hash key changes its hash and strands the map entry.
        this.memory = memory;
        this.processes = processes;
    }
    
    /**
     * Overriding if another state is inclusion-checked. For this two program-states must have the
     * same "static" part (cf. Memory.equals(Object); Process.equals(Object)). They are stored
     * in the same hashtable-field and inclusion check takes the entire program-state into account.
     * 
     * @return true: the object obj has same "static"-part
     *         false: the object has another "static" part
     */
    @Override
    public boolean equals(Object obj) {
        if( ! (obj instanceof StateStaticPart) )
            return false;
        StateStaticPart sSP = (StateStaticPart)obj;
        
        // Memory and process entries are compared with their own equals, so on this side both must
        // be non-null.
        if( ! this.memory.equals(sSP.memory) )
            return false;
        
        if( this.processes.length != sSP.processes.length )
            return false;
        
        // Processes are compared pairwise by index, so the same processes in another order give a
        // different key.
        for( int i=0; i< this.processes.length; i++ ) {
            if( ! this.processes[i].equals(sSP.processes[i]) )
                return false;
        }
        return true;
    }

    /**
     * Compute a hash value taking the shared memory and the processes into account
     */
    @Override
    public int hashCode() {
        // Agrees with equals: Arrays.hashCode combines the element hashes in order, so
        // Process.hashCode must agree with Process.equals.
        return memory.hashCode() ^ Arrays.hashCode(processes);
    }
}
