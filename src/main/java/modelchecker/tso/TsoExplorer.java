package modelchecker.tso;

import buffer.Buffer;
import buffer.BufferContent;

import dorteza.ControlGraphs;
import dorteza.Transition;

import exceptions.MfenceException;
import exceptions.NoRelaxationException;
import exceptions.SuffixException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import modelchecker.AbstractState;
import modelchecker.Explorer;
import modelchecker.Memory;
import modelchecker.MyHashSet;
import modelchecker.MyStack;
import modelchecker.TransitionAndSuccessor;

import options.Constants;
import options.Options;

/**
 * @brief This class controls the reachability analysis and the operations between the
 * verification steps
 * <br>
 * This class extends Explorer and controls the reachability analysis or rather brings preparation
 * and finalization work around the recursive method DFS() (see Explorer). DFS() is implemented
 * in this class and operates in contrast to the generic implementation in Explorer over the TsoState
 * objects (in contrast to the abstract states).<br>
 * Before the reachability analysis is started, global objects are prepared:
 * <ul><li>allocation of object that stores the state graph
 *     <li>allocation of the global hash table
 *     <li>allocation and preparation of inclusion dependent hash table (cf. StateStaticParts)
 *     <li>allocation and initialization of memory
 *     <li>allocation and initialization of processes
 *     <li>allocation and initialization of buffer
 * </ul><br>
 * After the reachability analysis is done the graph (kripke structure) can be printed and/or
 * the error traces. Additionally method trigger the various verification and correction steps
 * how they are introduced by TsoState.java.
 */
public class TsoExplorer extends Explorer {
    /**
     * Hash table which is indexed in an inclusion dependent way
     */
    private StateStaticParts sSPs;
    
    /**
     * Constructor: sets up all global objects and calls initExploration()
     * 
     * @param cGs control flow graphs of program to be verified
     * @param errors list of error states chosen
     */
    public TsoExplorer( ControlGraphs cGs, Vector<Vector<Integer>> errors ) {
        // Fields are set before initExploration() because it reads controlGraphs and pushes onto
        // stack.
        super(errors);
        controlGraphs = cGs;
        stack = new MyStack<AbstractState>();
        sSPs = new StateStaticParts();
        hashTable = new MyHashSet<AbstractState>();
        initExploration();
    }
  
    public void initExploration() {
        Memory mem = controlGraphs.initMemory();
        modelchecker.Process[] p = controlGraphs.initProcesses();
        Buffer[] b = controlGraphs.initBuffer(Constants.MEMORY_TSO);
        initialState = new TsoState(null, mem, p, b);
        
        // DFS() starts by peeking at this state, so the stack must hold it before the first call.
        stack.push(initialState);
    }
    
    /**
     * Every stored state goes into both tables. removeState() must undo both so that visited() and
     * included() stay in agreement.
     */
    public synchronized void storeState( AbstractState s ) {
        nbStatesStored++;
        hashTable.add(s);
        sSPs.addState((TsoState)s);
    }
    
    /**
     * Calls from hash table the contain()-method
     * 
     * @param s handed over state
     * @return true: equal program-state is in the hash table
     *         false: otherwise
     */
    public synchronized boolean contains( AbstractState s ) {
        if( hashTable.contains(s) ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Called from hash table 
     * 
     * @param s handed over state
     * @return <ul>
     * <li>null: state was not visited
     * <li>returns representative state
     *   </ul>
     */
    public synchronized AbstractState visited( AbstractState s ) {
        // Returns the stored representative. This may be another object equal to s, or s itself
        // when s was stored earlier.
        if( hashTable.contains(s) ) { 
            return hashTable.get(s);
        } else {
            return null;
        }
    }
    
    /**
     * Searching in sSPs for program-states that include the handed over state
     *
     * @param s program stats to be searched
     * @return <ul>
     *   <li>null: no including states
     *   <li>vector of including states
     * </ul>
     */
    public synchronized Vector<AbstractState> included( AbstractState s ) {
        return sSPs.included((TsoState)s);
    }
    
    /**
     * Removes program-state from hash table and sSPs.
     * Decreases the number of states
     * 
     * @param s state to be removed
     */
    public void removeState( AbstractState s ) {
        hashTable.remove(s);
        sSPs.removeState((TsoState)s);
        nbStatesStored--;
    }
    
    /**
     * Asks sSPs for states including the handed over state
     * 
     * @param s state to be searched
     * @return <ul>
     *   <li>true: there are including states
     *   <li>false: there are no including states
     * </ul>
     */
    public synchronized boolean includedIn( AbstractState s ) {
        // True only if at least one stored state with the same static part includes s and is not
        // equal to it.
        if( sSPs.included((TsoState)s) == null )
            return false;
        else
            return true;
    }
    
    /**
     * Searching the first occurence of a program-state on the current stack. Is called only if 
     * the handed over state is already on the stack - in other words: must be successful.
     *  
     * @param s the state to search
     * @return the state on the stack
     */
    private TsoState getStateOnStack( TsoState s ) {
        // Precondition: s is on the stack. The lookup uses equality, so the element returned is
        // the first one equal to s, possibly a different object.
        int index = stack.indexOf(s);
        return (TsoState)stack.elementAt(index);
    }
    
    /**
     * Shows number of stored states
     */
    public int getNbStates() {
        return hashTable.size();
    }
    
    /**
     * Recursive method traversing the state space. For an overview see TsoState.java
     */
    @SuppressWarnings("unchecked")
    protected void DFS() throws MfenceException, SuffixException, NoRelaxationException, Exception {
        // The state is peeked, not popped. It stays on the stack while its successors are explored
        // and is popped at the end of this call.
        TsoState currentPState = (TsoState) stack.peek(); //new current state is peeked from Stack
        AbstractState pState = null; //state from HashTable
        HashSet out = null; //retainAll-set
        Vector<TransitionAndSuccessor> T = null; //generated successors
        Vector<AbstractState> incl = null; //states including currentState
        
        printInfo(); //print debug information

        //look for similar states or including ones
        pState = visited(currentPState);
        incl = included(currentPState);

        //if there are neither equal nor including states, build new successors
        if (pState == null && incl == null) {
            currentPState.setStateType(Constants.STATE_TYPE_NEW);

            // For a new state, all enabled successors are built, then those whose transition is in
            // the sleep set are dropped.
            T = currentPState.computeT(controlGraphs);
            
            //it can happen that for the given set of enabled transitions no succ becomes
            //generated, in this case we have a deadlock.
            
            //delete sleeping transitions, such that these do not get evaluated
            Iterator<TransitionAndSuccessor> iter = T.iterator();

            Transition element = null;
            while (iter.hasNext()) {
                element = iter.next().getTransition();
                
                if (currentPState.getSleepSet().contains(element))
                    iter.remove();
            }
        } else {
            if (pState != null) {
                // out starts as the sleep set of the stored equal state, that is, the transitions
                // that were not explored from it.
                out = new HashSet();
                out.addAll(pState.getSleepSet());
                
                //if both states are equal, set equal state
                if (pState != currentPState && !currentPState.getFromDelayFlag() ) {
                	currentPState.setEqualState(pState);
                    currentPState.setStateType(Constants.STATE_TYPE_EQUAL);
                }
            }
            
            if (incl != null) {
                // Without an equal state, out is seeded from the first including state. The loop
                // below intersects it with that same set again, which leaves it unchanged.
                if (out == null) {
                    out = new HashSet();
                    out.addAll(incl.elementAt(0).getSleepSet()); //first state is including one
                }
                
                // out becomes the intersection of all these sleep sets. For example, {a,b} and
                // {b,c} give {b}: only b was skipped by every covering state.
                for (AbstractState s : incl)
                    out.retainAll(s.getSleepSet());
                
                currentPState.setIncludingVector(incl);
                
                if( pState == null ) {
                    currentPState.setStateType(Constants.STATE_TYPE_INCLUDED);
                } else {
                    currentPState.setStateType(Constants.STATE_TYPE_INCL_EQ);
                }
            }
            
            //out contains all symbols to be visited
            Vector<Transition> outVector = new Vector<Transition>();
            // Only transitions skipped by the covering states but not asleep here are explored.
            // For example, out {a,b} with sleep set {b} leaves {a}.
            outVector.addAll(out);
            outVector.removeAll(currentPState.getSleepSet());
            sort(outVector);
            T = currentPState.computeT(controlGraphs, outVector);
        }
                
        /* ****
         * Here starts the verification of previous all prepared states
         * FIRST-ERROR and ERROR-CORRECTION modes are treated here
         */
        if ( (( Options.getProperty() == Constants.PROPERTY_SAFETY ) && ( Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION))
        		 || (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR)) {
        	// Reordering happens after sleep-set filtering and before the error check, so it
        	// changes only the visiting order of T.
        	sort2KeepPartialErrorState(currentPState, T);
        }
        
        /*
         * If the state is explored again from its delay set, no check is done
         */
        
        if (!currentPState.getFromDelayFlag()) {
        	if (( Options.getProperty() == Constants.PROPERTY_SAFETY ) && (currentPState.isErrorState()) ) {
        		if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR){
                    // A plain Exception unwinds the whole recursion. The state is neither stored
                    // nor counted as visited.
                    throw new Exception("First Error");
        		} else if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {
                    // A fence is put after the last relaxation on the path and the new fence is
                    // recorded. MfenceException then unwinds the recursion before the state is
                    // stored.
                    Transition TlastRelaxation = currentPState.searchLastRelaxation();
                    Explorer.addInsertedFence(TlastRelaxation.getDorteZa().putMfence(TlastRelaxation));
                    throw new MfenceException();
        		}
            } else if ((Options.getProperty() == Constants.PROPERTY_DEADLOCK )
            		&& currentPState.isDeadlockState()) {

                if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR) {
                    throw new Exception("First Error");
                } else if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {
                        Transition TlastRelaxation = currentPState.searchLastRelaxation();
                        Explorer.addInsertedFence(TlastRelaxation.getDorteZa().putMfence(TlastRelaxation));
                        throw new MfenceException();
                }
            }
        }
        
        //store state
        if (pState == null) {
            // States that are only included are stored too, so they become entries that later
            // states are compared with.
            storeState(currentPState);
        } else {
                currentPState.setEqualState(pState);
                // The equal state keeps current sleep ∩ out, so its sleep set only shrinks as more
                // transitions get explored from some copy of it.
                currentPState.getSleepSet().retainAll(out);
                pState.getSleepSet().clear();
                pState.getSleepSet().addAll(currentPState.getSleepSet());

                //sleep set of including / equal states must be intersected with the new
                //sleep set
                if (incl != null) {
                    for (AbstractState s : incl) {
                        s.getSleepSet().clear();
                        s.getSleepSet().addAll(currentPState.getSleepSet());
                    }
                }
        }
        
        //statistics
        nbStatesVisited++;
        
        //create new sleep set for successors (only for new T, not for pS and incl in case
        //they are already covered
        HashSet newSleep = new HashSet();
        // This is a copy, so transitions added below must not enter the current state's own sleep
        // set.
        newSleep.addAll(currentPState.getSleepSet());
        
        //iterate over enabled transitions, build succ and store state
        for ( TransitionAndSuccessor tAS : T) {
            Transition t = tAS.getTransition();
            
            TsoState succState = (TsoState) tAS.getAbstractState();
            succState.updateSleepSetIndependence(t, newSleep);
                       
            //deviations for computation of errors
            currDepth = stack.size();

            //successor already on the stack: delay it instead of exploring it again
            if(stack.contains(succState)) {
				TsoState toBeDelayedAfter = getStateOnStack(succState);
                // There can be two different occurence of "equal" states. Actually, they have to be the same
				if (!toBeDelayedAfter.equals(succState)) {
					System.out.println("also not possible");
				}
				toBeDelayedAfter.addSetToDelaySet(succState.getSleepSet());
            }
            else
            {	
            	// The counters cover only successors that are actually pushed.
            	if (t.getType() == Constants.OPERATION_COMMIT) {
            		incrementCommitCounter();
            	} else {
            		incrementOtherOpsCounter();
            	}
            	succState.clearDelay();
            	currentPState.addSuccessor(succState);
            	stack.push(succState);
            	
            	if (maxDepth < currDepth) {
                    maxDepth = currDepth;
                }
            	
            	DFS();
            }
            
            //put transition in sleep set
            newSleep.add(t);
        }
    	
        // Pushes and pops are balanced, so this is the current state. Its sleep set is replaced by
        // the delay set, and getAndRemoveDelaySet empties that set, so another re-run needs new
        // delays.
        TsoState poppedRep = (TsoState) stack.pop();
        if (poppedRep.delaySetSize() > 0) {
        	poppedRep.getSleepSet().clear();
        	poppedRep.getSleepSet().addAll(poppedRep.getAndRemoveDelaySet());
			poppedRep.setFromDelayFlag(true);
			stack.push(poppedRep);// explore again
			DFS();
		}
    }
    
    /*  this function is used to be sure that when there are non fifo operations, it takes it in priority
     *   to synchronize with the irreflexive transitive closure and find the error far more quickly
     */
    private void sort(Vector<Transition> outVector) {
        // This works on an array copy; the vector is cleared and refilled, so only the order of
        // its elements changes.
        Transition[] transitions= new Transition[outVector.size()];
        outVector.toArray(transitions);
        
        int i=-1, j=-1;
        for (int ind=0 ; ind< transitions.length ; ind++) {
            if (transitions[ind].getType() == Constants.OPERATION_COMMIT) {
                i = ind;
                break;
            }
        }
        
        // Without any commit transition the order stays as it is.
        if (i == -1) {
            //no non fifo operations
            return;
        }
        
        j=i+1;
        while(j < transitions.length) {
            if (transitions[j].getType() == Constants.OPERATION_COMMIT) {
                j++;
                continue;
            }
            
            // Moves the non-commit transition at j into slot i, and the commit from slot i into
            // slot j.
            Transition tmp = transitions[i];
            transitions[i]= transitions[j];
            transitions[j]=tmp;
            
            i++;j++;
            while(i < transitions.length) {
                if (transitions[i].getType() == Constants.OPERATION_COMMIT) {
                    // Below j the commits already found stand; j is the next element to check.
                    if (i >= j) {
                        j=i +1;                     
                    }
                    break;
                } else if (i < transitions.length){
                    i++;
                } else {
                    i++;
                    j = transitions.length;
                }
            }
        }
        outVector.clear();

        for (int ind =0 ; ind < transitions.length ; ind++) {
            outVector.add(transitions[ind]);
        }       
    }
    
    /**
     * This function modifies the order of a list of transitions: successors of non-commit
     * transitions whose process is in a partial error state are moved to the end of the list.
     * 
     * Used in FIRST-ERROR mode and in ERROR-CORRECTION mode for safety properties
     */
    private void sort2KeepPartialErrorState(TsoState currentPState, Vector<TransitionAndSuccessor> T) {

        // This is a stable partition: non-commit transitions of processes in a partial error state
        // move to the end in their original order, e.g. [N1(err), C, N2] becomes [C, N2, N1].
        // Commit transitions are never moved.
        Iterator<TransitionAndSuccessor> iter = T.iterator();
        TransitionAndSuccessor tAS;
        Vector<TransitionAndSuccessor> alreadySeen = new Vector<TransitionAndSuccessor>();
    	
        while (iter.hasNext()) {
        	tAS = iter.next();
        	
        	if (tAS.getTransition().getType() != Constants.OPERATION_COMMIT) {
				if (isPartialErrorStateProcess(currentPState, tAS.getTransition().getNbProcess())) {
					alreadySeen.add(tAS);
					// Removing through the iterator avoids ConcurrentModificationException while T
					// is traversed.
					iter.remove();
				}
        	}
        }

        for (TransitionAndSuccessor tAS2 : alreadySeen) {
        	T.add(tAS2);
        }
    }
    
    /**
     * Called after reachability analysis is fully explored. Def in Explorer.java
     */
    @Override
    public void finish() {
        if (Options.getVerbose())
            printStoreBufferContents();
        
        // Each of these three outputs triggers printStates().
        if (Options.getPrintGlobalStateSpace() || Options.getPrintErrorTraces() || Options.getPrintStateBuffers()) {
            printStates();
        }
        
        //handle errors
        if (Options.getPrintErrorTraces() || Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR) {
            initialState.printErrorTraces();
        }
    }
    
    /**
     * For viewing the implicitly generated state graph it is set to the initial program state. From 
     * there the state space gets traversed.
     */
    public void printStates() {
        // States are numbered from 0 before globalDot is run.
        initialState.setStateNumbersAndText(0, Options.getPrintStateBuffers());
        
        if ( Options.getPrintGlobalStateSpace() ) {
            initialState.globalDot();
        }
    }
    
    /**
     * Store-buffers can be dumped to the command shell
     */
    public void printStoreBufferContents() {
        BufferContent.printBufferContents();
    }
    
}
