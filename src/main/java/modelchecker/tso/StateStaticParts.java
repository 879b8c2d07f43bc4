package modelchecker.tso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import modelchecker.AbstractState;

/**
 * @brief A class implementing the inclusion dependent hash table
 * <br>
 * By this class all states are added to the global hash-table. An entry in this hashtable
 * has the key-type of class StateStaticPart and the value-type of a linked list
 * of type TsoState.
 * During the reachability analysis two method-calls are cruial:
 * <ul>
 * <li>addState(TsoState) 
 * <li>included(TsoState) 
 * </ul><br>
 * 
 * The method addState(TsoState) adds a new program-state to the hashtable. The entry is given by 
 * extracting the corresponding static-parts of handed over program-state. For details see
 * the class StateStaticPart.
 * A call to included(TsoState) searches for stored program-states with the same static part
 * which include the handed over program-state. A TsoState includes another program-state
 * if the threads of the first program-state are fully able to simulate the threads of the second 
 * program-state. For details of this inclusion check see class modelchecker.tso.TsoState and
 * method includes(TsoState).
 */
public class StateStaticParts {
    /**
     * The global hash table which is partioned into different lists of tso-states (keys are given by
     * a "static"-part of program-state). This gives a faster access to a subset of program-states
     */
    private HashMap<StateStaticPart, LinkedList<TsoState>> map;
    
    /**
     * Constructor: allocates the hash-map
     */
    public StateStaticParts() {
        map = new HashMap<StateStaticPart, LinkedList<TsoState>>();
    }
    
    /**
     * Method to add handed over tso-state to the hash map
     * 
     * @param state program-state to be added to the map
     */
    public void addState( TsoState state ) {
        // A fresh key is built on every call. It finds the existing bucket only through
        // StateStaticPart.equals and hashCode.
        StateStaticPart sSP = new StateStaticPart(state.getMemory(), state.getProcesses());
        if( map.containsKey(sSP) ) {
            // There is no duplicate check, so adding the same state twice lists it twice.
            map.get(sSP).add(state);
        } else {
            LinkedList<TsoState> list = new LinkedList<TsoState>();
            list.add(state);
            map.put(sSP, list);
        }
    }
    
    /**
     * Method returning all stored program-states which include the handed over state.
     * Equal program-states are not returned.
     * <br>
     * A state e includes another state s, if the simulating threads are sufficient to mimic
     * the behaviour of the threads of state s. 
     * 
     * @param state the program-state 
     * @return <ul>
     *  <li>null: no including states are stored, otherwise
     *  <li>vector of including states
     * </ul>
     */
    public Vector<AbstractState> included( TsoState state ) {
        // Returns null, never an empty vector, both when the bucket is missing and when nothing in
        // it qualifies. Callers test for null.
        StateStaticPart sSP = new StateStaticPart(state.getMemory(), state.getProcesses());
        if( !map.containsKey(sSP) )
            return null;
        else {
            Vector<AbstractState> vector = new Vector<AbstractState>();
            for( TsoState st : map.get(sSP) ) {
                // States equal to the argument are left out; equal states are found through the
                // global hash table instead.
                if( st.includes(state) && !st.equals(state) ) {
                    vector.add(st);
                }
            }
            if( vector.size() == 0 ) {
                return null;
            }
            return vector;
        }
    }
    
    /**
     * Method to remove a state from the global hash map
     * 
     * @param s the state to be removed
     */
    public void removeState( TsoState s ) {
        StateStaticPart sSP = new StateStaticPart(s.getMemory(), s.getProcesses());
        if( !map.containsKey(sSP) ) {
            return;
        } else {
            // Buckets are never removed, so a bucket can become empty. For an empty bucket,
            // included() returns null.
            Iterator<TsoState> iter = map.get(sSP).iterator();
            while( iter.hasNext() ) {
                // This compares identity, so only this exact object is removed, with every
                // occurrence of it. Equal but distinct states stay.
                if( iter.next() == s ) {
                    iter.remove();
                }
            }
        }
    }
}
