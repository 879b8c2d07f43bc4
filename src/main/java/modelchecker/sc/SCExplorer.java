/*
 * Explores a program's state space under sequential consistency by recursive depth-first search.
 * The constructor builds the initial SCState from the control graphs and pushes it onto the stack.
 * DFS works on the stack top: a state already in the hash set is marked equal to its stored twin
 * and popped, and any other state is stored, checked for errors and then expanded over its
 * non-null successors. finish numbers the states starting from the initial state and then prints
 * the graph.
 */
package modelchecker.sc;

import dorteza.ControlGraphs;

import java.util.Iterator;
import java.util.Vector;

import modelchecker.AbstractState;
import modelchecker.Explorer;
import modelchecker.Memory;
import modelchecker.MyHashSet;
import modelchecker.MyStack;

import options.Constants;
import options.Options;

public class SCExplorer extends Explorer {
	
	public SCExplorer(ControlGraphs controlGraphs, Vector<Vector<Integer>> jumpLocations) {
		super(jumpLocations);
		this.controlGraphs = controlGraphs;
		
		stack = new MyStack<>();
		hashTable = new MyHashSet<>();

		// Must run after the stack is created, because it pushes the initial state.
		initExploration();
		
	}
	
	public void initExploration() {
		Memory mem = controlGraphs.initMemory();
		modelchecker.Process[] pros = controlGraphs.initProcesses();
		initialState = new SCState(null, mem, pros);
		stack.push(initialState);
	}
	
	@Override
	public void storeState(AbstractState p) {
		nbStatesStored++;
		hashTable.add(p);
	}
	
	@Override
	public boolean contains(AbstractState q) {
		if (hashTable.contains(q))
			return true;
		else
			return false;
	}
	
	@Override
	public AbstractState visited(AbstractState q) {
		if (hashTable.contains(q))
			return hashTable.get(q);
		else
			return null;
	}
	
	@Override
	public void removeState(AbstractState q) {
		hashTable.remove(q);
		nbStatesStored--;
	}
	
	public int getNbStates() {
		return hashTable.size();
	}

	@Override
	protected void DFS() throws Exception{
		SCState p = (SCState) stack.peek();	
		AbstractState q = null;
		
		printInfo();
		
		/* if there is a visited state equal to p, mark p as fully visited */
		AbstractState r = visited(p); 
		// A repeated state is not expanded again; it keeps a link to the stored equal state so
		// numbering and error traces can refer to it.
		if (r != null) {
			p.setEqualState(r);
			p.setStateType(Constants.STATE_TYPE_EQUAL);
			nbStatesVisited++;			
			stack.pop();
			return; 
		}
		else {
			storeState(p);
			nbStatesVisited++;
		}
		
		// for each successor q of p
		Vector<AbstractState> succs = p.computeSuccessors(controlGraphs);

		// The deadlock check must come before the null successors are removed, since
		// check4Deadlock reports a deadlock only when the successor list is non-empty and every
		// entry is null.
		if (Options.getProperty() == Constants.PROPERTY_SAFETY && p.isErrorState()) {
			if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR)
				throw new Exception("First Error");
			else if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION)
				throw new InternalError("no error correction in SC");
		}
		else if (Options.getProperty() == Constants.PROPERTY_DEADLOCK && p.check4Deadlock(controlGraphs)
				&& (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR
						|| Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION)) {
			throw new Exception("First Error");
		}
			
		// Null successors come from transitions blocked by the lock or a false guard, so they are
		// dropped before recursion.
		p.removeDisabledSucc();
		removeDisabledSucc(succs);
					
		for (Iterator<AbstractState> iterator = succs.iterator(); iterator.hasNext();) {
			q = iterator.next();	
			// push q on stack
			stack.push(q);
			// Depth is the stack size after the push, so the root plus one child gives 2.
			currDepth = stack.size();	
			if (maxDepth < currDepth)
				maxDepth = currDepth;	
			DFS();
		}
		// Post-order
		stack.pop();		
	}
	
	private void removeDisabledSucc(Vector<AbstractState> succ) {
		for (Iterator<AbstractState> iterator = succ.iterator(); iterator.hasNext();) {
			AbstractState q = iterator.next();
			if (q == null){
				iterator.remove();
			}
		}
	}

	@Override
	public void finish() {
	    printStates();
	}
	
	/* Assign state numbers to each state and print out in Graphviz DOT format */
	public void printStates() {
		int startval = 0;
		boolean bChangeValue = false;

		// number the states recursively starting at the initial state
		startval = initialState.setStateNumbersAndText(startval, bChangeValue);

		initialState.globalDot();		
	}

}
