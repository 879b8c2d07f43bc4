/*
 * Indexes stored states by their memory and processes, so inclusion checks only look at states
 * that share those parts. Each key maps to a list of states in insertion order.
 */
package modelchecker.pso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import modelchecker.AbstractState;

public class StateStaticParts {

	public StateStaticParts() {
		map = 
			new HashMap<StateStaticPart, LinkedList<PsoState>>();
	}

	public void addState(PsoState state) {
		StateStaticPart s = new StateStaticPart(state.getMemory(),
				state.getProcesses());
		if (map.containsKey(s)) {
			map.get(s).add(state);
		} else {
			LinkedList<PsoState> list = new LinkedList<PsoState>();
			list.add(state);
			map.put(s, list);
		}
	}

	/**
	 * Returns the stored states with the same key that include the given state without being equal
	 * to it. When none qualify it returns null, never an empty vector.
	 */
	public Vector<AbstractState> included(PsoState state) {
		StateStaticPart s = new StateStaticPart(state.getMemory(),
				state.getProcesses());
		if (!map.containsKey(s))
			return null;
		Vector<AbstractState> ret = new Vector<AbstractState>();
		for (PsoState predecessor : map.get(s)) {
			if (predecessor.includes(state) && !predecessor.equals(state)) {
				ret.add(predecessor);
			}
		}
		if(ret.size() == 0)
			return null;
		return ret;
	}

	/**
	 * Removes by reference identity, not equals, so an equal but distinct state stays listed; a
	 * list emptied this way remains in the map.
	 */
	public void removeState(PsoState state) {
		StateStaticPart s = new StateStaticPart(state.getMemory(),
				state.getProcesses());
		if (!map.containsKey(s))
			return;
		Iterator<PsoState> it = map.get(s).iterator();
		while (it.hasNext()) {
			PsoState tmp = it.next();
			if (tmp == state) {
				it.remove();
			}
		}
	}

	private HashMap<StateStaticPart, LinkedList<PsoState>>
		map;
}
