package modelchecker.pso;

import buffer.Buffer;
import buffer.BufferContent;

import dorteza.DorteZa;
import dorteza.ControlGraphs;
import dorteza.Transition;

import exceptions.MfenceException;
import exceptions.NoRelaxationException;
import exceptions.SfenceException;
import exceptions.SuffixException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import modelchecker.AbstractState;
import modelchecker.Explorer;
import modelchecker.Memory;
import modelchecker.MyHashSet;
import modelchecker.MyStack;
import modelchecker.Process;
import modelchecker.TransitionAndSuccessor;

import options.Constants;
import options.Options;

/**
 * Depth-first PSO exploration with sleep sets. Revisits are detected by exact equality in
 * hashTable and by inclusion through sSPs.
 */
public class PsoExplorer extends Explorer {

	public PsoExplorer(ControlGraphs controlGraphs,
			Vector<Vector<Integer>> v) {
		super(v);
		this.controlGraphs = controlGraphs;
		stack = new MyStack<AbstractState>();
		sSPs = new StateStaticParts();
		hashTable =  new MyHashSet<>();
		initExploration();
	}
	
	public void initExploration() {
		/* initialize memory */
		Memory memory = controlGraphs.initMemory();
		
		/* initialize processes */
		Process[] processes = controlGraphs.initProcesses();
		
		/* initialize buffer */
		Buffer[] buffer = controlGraphs.initBuffer(Constants.MEMORY_PSO);
		
		/* initialize state */
		initialState = new PsoState(null, memory, processes, buffer);
		
		stack.push(initialState);
	}

	/**
	 * A stored state goes into both hashTable and sSPs. removeState must undo both.
	 */
	public synchronized void storeState(AbstractState state) {
		nbStatesStored ++;
		hashTable.add(state);
		sSPs.addState((PsoState)state);
	}
	
	public synchronized boolean contains(AbstractState state) {
		if(hashTable.contains(state)) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized AbstractState visited(AbstractState state) {
		if(hashTable.contains(state)) {
			return hashTable.get(state);
		} else {
			return null;
		}
	}

	public synchronized Vector<AbstractState> included(AbstractState state) {
		return sSPs.included((PsoState)state);
	}

	public void removeState(AbstractState state) {
		hashTable.remove(state);
		sSPs.removeState((PsoState)state);
		nbStatesStored --;
	}

	/**
	 * True when some stored state with equal memory and processes includes the incoming one.
	 */
	public synchronized boolean includedIn(AbstractState incomingState) {
		if (sSPs.included((PsoState)incomingState) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The state must be on the stack; otherwise indexOf gives -1 and elementAt throws.
	 */
	private PsoState getStateOnStack(PsoState state) {
		return (PsoState)stack.elementAt(stack.indexOf(state));
	}
	
	public int getNbStates() {
		return hashTable.size();
	}

	/**
	 * The current state is the stack top. Recursion depth grows with the length of the explored
	 * path.
	 */
	protected void DFS() throws MfenceException, SuffixException, NoRelaxationException, Exception, SfenceException {
		PsoState currentState = (PsoState) stack.peek();
		AbstractState visitedState;
		Vector<AbstractState> includingVector;
		Vector<TransitionAndSuccessor> nextTrans = null;
		HashSet<Transition> currSS = null;
		
		printInfo();

		visitedState = visited(currentState);
		includingVector = included(currentState);
		
		if (currentState.getEqualState() != null && !currentState.equals(currentState.getEqualState())) {
		    System.out.println("not possible");
		}
		
		// New state: every enabled transition except those in its sleep set.
		if (visitedState == null && includingVector == null) {
			// state is not visited before
			currentState.setStateType(Constants.STATE_TYPE_NEW);
			nextTrans = currentState.computeT(controlGraphs);
			// remove all transitions already in the sleepset
			Iterator<TransitionAndSuccessor> tsIt = nextTrans.iterator();
			while (tsIt.hasNext()) {
				Transition tran = tsIt.next().getTransition();
				if (currentState.getSleepSet().contains(tran)) {
					tsIt.remove();
				}
			}
		} else {
			// Start from the stored sleep set. An equal state is linked to a different stored
			// object, but not on a delay revisit.
			if (visitedState != null) {
				currSS = new HashSet<Transition>();
				currSS.addAll(visitedState.getSleepSet());
				
				if (visitedState != currentState && currentState.getFromDelayFlag() == false) {
					currentState.setEqualState(visitedState);
					currentState.setStateType(Constants.STATE_TYPE_EQUAL);
				}
			}
			
			// With inclusion, keep only transitions asleep in every including state: included only,
			// or both visited and included.
			if (includingVector != null) {
				if (currSS == null) {
					currSS = new HashSet<Transition>();
					currSS.addAll(includingVector.elementAt(0).getSleepSet());
				}
				
				for(AbstractState includedState : includingVector) {
					currSS.retainAll(includedState.getSleepSet());
				}
				
				currentState.setIncludingVector(includingVector);
				if (visitedState == null) {
					currentState.setStateType(Constants.STATE_TYPE_INCLUDED);
				}
				else {
					currentState.setStateType(Constants.STATE_TYPE_INCL_EQ);
				}
			}
			
			// explore only the transitions of the stored sleep set that are not in the current one
			Vector<Transition> minuss = new Vector<Transition>();
			// Explore only what the earlier visit slept on and this path allows. Example: stored
			// {a,b}, current {b}, so explore a.
			minuss.addAll(currSS);
			minuss.removeAll(currentState.getSleepSet());
			sort(minuss);
			
			nextTrans = 
				currentState.computeT(controlGraphs, minuss);
			
		}
		
		// transitions of partial error state processes get explored last
		if ((Options.getProperty() == Constants.PROPERTY_SAFETY &&
				Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) ||
				Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR) {
			sort2KeepPartialErrorState(currentState, nextTrans);
		}

		// A delay revisit skips these checks; the state already passed them when first entered.
		if (currentState.getFromDelayFlag() == false) {
			if ((Options.getProperty() == Constants.PROPERTY_SAFETY) &&
					(currentState.isErrorState() == true)) {
				// current state is an error state
				if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR) {
					// First-error mode stops at the first error by exception. Error correction
					// inserts an sfence after the last relaxation and aborts with SfenceException.
					throw new Exception("First Error");
				} else if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {
					/* find last relaxation */
					Transition lastRelaxation = currentState.searchLastRelaxation(controlGraphs);
					
					// put sfence and add it to the list of inserted fences
					DorteZa cG = lastRelaxation.getDorteZa();
					Explorer.addInsertedFence(cG.putSfence(lastRelaxation));

					throw new SfenceException();
				}				
			} else if ((Options.getProperty() == Constants.PROPERTY_DEADLOCK) &&
					(currentState.isDeadlockState() == true)) {
				// current state is a deadlock state
				if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR) {
					throw new Exception("First Error");
				} else if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {
					/* find last relaxation */
					Transition lastRelaxation = currentState.searchLastRelaxation(controlGraphs);

					// put sfence and add it to the list of inserted fences
					DorteZa cG = lastRelaxation.getDorteZa();
					Explorer.addInsertedFence(cG.putSfence(lastRelaxation));

					throw new SfenceException();
				}		
			}
		}
		
		// Shrink the stored sleep set to the intersection and copy it to the including states, so
		// later visits prune less.
		if (visitedState == null) {
			// store the new state
			storeState(currentState);
		} else { 
			/* shrink sleep set of visitedState, and point currentState to old state, keep visitedState 
			 * in the hash table for future (more) shrinking
			 */
			currentState.setEqualState(visitedState);
			// Must run before the copies below, which take the shrunk set.
			currentState.getSleepSet().retainAll(currSS);
			visitedState.getSleepSet().clear();
			visitedState.getSleepSet().addAll(currentState.getSleepSet());
			if (includingVector != null) {
				for(AbstractState includedState : includingVector) {
					includedState.getSleepSet().clear();
					includedState.getSleepSet().addAll(currentState.getSleepSet());
				}
			}
		}
		nbStatesVisited ++;
		
		// explore all the transitions
		
		// new sleep set
		HashSet<Transition> extendedSleep = new HashSet<Transition>();
		// Each explored transition is added after its subtree, so later siblings get it in their
		// sleep sets.
		extendedSleep.addAll(currentState.getSleepSet());
		
		for(TransitionAndSuccessor ts: nextTrans) {
			Transition tran = ts.getTransition();
			PsoState nextState = (PsoState)ts.getAbstractState();
			// Computed before the stack check because the delay set below uses the successor's
			// sleep set.
			nextState.updateSleepSetIndependence(tran, extendedSleep);
			currDepth = stack.size();
			// The successor is on the stack, so it is not re-entered. Its sleep set is queued on
			// the stacked copy for a revisit when that copy is popped.
			if (stack.contains(nextState)) {
				PsoState psoState = getStateOnStack(nextState);
				if (!psoState.equals(nextState)) {
				    System.out.println("also not possible");
				}
				psoState.addSetToDelaySet(nextState.getSleepSet());
			} else {
				if(tran.getType() == Constants.OPERATION_COMMIT) {
					incrementCommitCounter();
				} else {
					incrementOtherOpsCounter();
				}
				nextState.clearDelay();
				currentState.addSuccessor(nextState);
				
				stack.push(nextState);
				
				// currDepth is the stack size before the push.
				if( maxDepth < currDepth) {
					maxDepth = currDepth;
				}
		
				DFS();
			}
			
			extendedSleep.add(tran);
		}
		// After all successors, a queued delay set becomes the sleep set and the state is explored
		// again, flagged as a delay revisit.
		currentState = (PsoState) stack.pop();
		if(currentState.delaySetSize() > 0) {
			// revisit the state with the delayed sleep set
			currentState.getSleepSet().clear();
			currentState.getSleepSet().addAll(currentState.getAndRemoveDelaySet());
			currentState.setFromDelayFlag(true);
			stack.push(currentState);
			DFS();
		}
	}

	/*
	 * moves non-commit transitions before the commit transitions
	 */
	private void sort(Vector<Transition> outgoingTransitions) {
		Transition[] ts = new Transition[outgoingTransitions.size()];
		outgoingTransitions.toArray(ts);
		int i, index = -1, temp = -1;
		for(i=0; i < ts.length; i++) {
			if(ts[i].getType() == Constants.OPERATION_COMMIT) {
				index = i;
				temp = i + 1;
				break;
			}
		}
		// With no commit transition the order is left unchanged.
		if(index == -1) return;
		while(temp < ts.length) {
			if(ts[temp].getType() == Constants.OPERATION_COMMIT) {
				temp ++;
			} else {
				Transition tempT = ts[index];
				ts[index] = ts[temp];
				ts[temp] = tempT;
				temp ++;
				index ++;
				for( ; ;) {
					if(index < ts.length) {
						if(ts[index].getType() == Constants.OPERATION_COMMIT) {
							// Below temp the commits already found stand; temp is the next
							// element to check.
							if(index >= temp) {
								temp = index + 1;
							}
							break;
						}
					} else {
						break;
					}
					if(index < ts.length) {
						index ++;
					} else {
						index ++;
						temp = ts.length;
						break;
					}
				}
			}
		}
		
		outgoingTransitions.clear();
		for(i = 0; i < ts.length; i ++) {
			outgoingTransitions.add(ts[i]);
		}
	}
	
	/**
	 * Non-commit transitions of processes in a partial error state move to the end. Both groups
	 * keep their relative order.
	 */
	private void sort2KeepPartialErrorState(PsoState currentState, Vector<TransitionAndSuccessor> nextTrans) {
		Vector<TransitionAndSuccessor> tmpNextTrans =
			new Vector<TransitionAndSuccessor>();

		PsoState psoState = currentState;
		for(Iterator<TransitionAndSuccessor> it = 
			nextTrans.iterator(); it.hasNext(); ) {
			TransitionAndSuccessor ts = it.next();
			if (ts.getTransition().getType() != Constants.OPERATION_COMMIT &&
					isPartialErrorStateProcess(psoState, ts.getTransition().getNbProcess())) {
				tmpNextTrans.add(ts);
				it.remove();
			}
		}
		
		for(TransitionAndSuccessor ts : tmpNextTrans) {
			nextTrans.add(ts); // partial error states get explored in the end
		}
	}

	public void finish() {
		if(Options.getVerbose()) {
			printStoreBufferContents();
		}
		if (Options.getPrintGlobalStateSpace() ||
				Options.getPrintErrorTraces() ||
				Options.getPrintStateBuffers()) {
			printStates();
		}
		if (Options.getPrintErrorTraces()) {
		    initialState.printErrorTraces();
		}
	}
	
	public void printStates() {
		// Numbering runs here, before globalDot and the error traces printed by finish use it.
		initialState.setStateNumbersAndText(0, Options.getPrintStateBuffers());
		if (Options.getPrintGlobalStateSpace()) {
		    initialState.globalDot();
		}
	}
	
	public void printStoreBufferContents() {
		BufferContent.printBufferContents();
	}

	private StateStaticParts sSPs;
}
