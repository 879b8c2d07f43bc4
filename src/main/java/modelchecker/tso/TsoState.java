/*
 * Represents one global state of a program in which each process keeps a buffer of pending stores,
 * and builds that state's successors. computeT and computeEnabled collect every process transition
 * plus one commit per committable buffer entry. Each goes through computeSuccessor to an operation
 * handler that clones this state, and the result is paired with its transition; a disabled
 * transition carries a null state until removeDisabledTransitions drops it. Every new successor is
 * linked back through pred and runs cycleDetection, which walks that chain for an earlier state
 * equal up to the moving process's buffer and then widens that buffer to cover the repeated
 * stores. computeT also shrinks the set to a persistent set, and sleep sets, delay sets, deadlock
 * flags and relaxation searches all work over the same pred chain.
 */
package modelchecker.tso;

import buffer.Buffer;
import buffer.BufferContent;
import buffer.BufferStoreContent;

import dorteza.Action;
import dorteza.ControlGraphs;
import dorteza.Expression;
import dorteza.Node;
import dorteza.Transition;
import dorteza.actions.Assign;
import dorteza.actions.Commit;
import dorteza.actions.LD;
import dorteza.actions.LDDIFF;
import dorteza.actions.LDV;
import dorteza.actions.ST;

import exceptions.NoRelaxationException;
import exceptions.SuffixException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import modelchecker.AbstractState;
import modelchecker.Memory;
import modelchecker.MemoryVariable;
import modelchecker.TransitionAndSuccessor;

import options.Constants;
import options.Options;

/**
 * Cloneable because every successor starts as a clone of its predecessor; clone deep-copies the
 * buffers, so a handler can change the successor's buffer without touching this state.
 */
public class TsoState extends AbstractState implements Cloneable{
	/**
	 * One buffer per process, indexed like processes; buffers[i] holds the pending stores of
	 * process i. cycleSimilar compares it with strongLoadEquivalent for the moving process and
	 * with equals for all others.
	 */
	private Buffer[] buffers;
	/**
	 * States this one is included in, set through setIncludingVector; computeErrorTraces and the
	 * numbering text read it when stateType marks the state as included.
	 */
	private Vector<AbstractState> includedIn = null;
	/**
	 * Created lazily on the first addIncludingOrEqualState call, so it stays null for states that
	 * never get one.
	 */
	private Vector<AbstractState> includingOrEquals = null;
	/**
	 * Set only from outside through setBufferClearedFlag and reported by emptyBuffers; nothing in
	 * this class derives it from the buffers.
	 */
	private boolean bufferCleared = false;
	/**
	 * Set by computeT and computeEnabled before any successor is built. The handlers pass it to
	 * pushGlobalMem2ControlGraphsMem, and commits use it to reach the process's control graph, so
	 * no successor method may run before one of those calls.
	 */
	private ControlGraphs controlGraphs;
	//the following realize the delay set
	private Vector<Vector<Transition>> delay = new Vector<Vector<Transition>>();
	//the following are only needed during cycle detection
	private boolean cycleFlag = false;
	/**
	 * The earlier state on the pred chain that this state repeats. cycleSimilar sets it together
	 * with cycleFlag, cycleProcess, cycleType and suffixCycle, and cycleDetection and
	 * makeStrongCycle follow it to jump over a found cycle.
	 */
	private TsoState cycleFrom = null;
	private int cycleType = Constants.CYCLE_NO;
	/**
	 * -1 means no cycle; otherwise it is the process whose buffer repeated between cycleFrom and
	 * this state.
	 */
	private int cycleProcess = -1;
	/**
	 * Buffer of the stores repeated along the cycle; a later cycle search that passes over this
	 * state reuses it as an unlimited suffix.
	 */
	private Buffer suffixCycle = null;
	/**
	 * True when the step into this state removed or narrowed buffer content: a load that modified
	 * the buffer, a loadval that restricted it, or an mfence or unlock that reset it.
	 * cycleStopCondition ends a cycle search at such load and boolean steps.
	 */
	private boolean reducedBuffer = false;
	/**
	 * True when a load ran while the loading process's buffer was not the empty string;
	 * searchLastRelaxation stops at such a state. clone resets it, so only the step that set it
	 * carries it.
	 */
	private boolean TSORelaxation = false;


	/**
	 * Construct a new state
	 */
	public TsoState(AbstractState state, Memory memory, modelchecker.Process[] processes, Buffer[] buffers){
		// The buffer array is kept as passed, not copied, so the caller must not share it with
		// another state.
		super(state, memory, processes);
		this.buffers = buffers;
	}
	
	/**
	 * Overwrites the inherited text field as a side effect. Example: state 5 with two processes at
	 * locations 3 and 7 gives "5: (3,7," followed by the memory print and ")".
	 */
	public String toString(){
		text = nbGlobalState + ": (";
		for (int i = 0; i<processes.length; i++){
			text = text + processes[i].getControlLocation();
			text = text + ",";
		}
		text = text + memory.printMemory() + ")";
		return text;
	}
	
	public void setBufferClearedFlag(boolean value){
		bufferCleared = value;
	}
	
	public void addIncludingOrEqualState(AbstractState state){
		if (includingOrEquals == null)
			includingOrEquals = new Vector<AbstractState>();
		includingOrEquals.add(state);
	}
	
	public boolean emptyBuffers(){
		return bufferCleared;
	}
	
	public void setIncludingVector(Vector<AbstractState> vect){
		includedIn = vect;
	}
	
	/**
	 * Computes the successors for the given transitions only
	 */
	public Vector<TransitionAndSuccessor> computeT(ControlGraphs controlGraphs, Vector<Transition> t) throws SuffixException{
		// Unlike the no-argument overload, this one runs no deadlock check and no persistent-set
		// reduction. It only builds successors for the given transitions, using each transition's
		// own process number, and then drops the disabled ones.
		Vector<TransitionAndSuccessor> T = new Vector<TransitionAndSuccessor>();
		this.controlGraphs = controlGraphs;
		
		Iterator<Transition> it = t.iterator();
		while (it.hasNext()){
			Transition nextT = it.next();
			// A handler returns a vector holding one null for a disabled transition, or several
			// states for a loadval that can read several values.
			Vector<TsoState> states = computeSuccessor(nextT, nextT.getNbProcess());
			if (states != null)
				for (TsoState s : states)
					T.add(new TransitionAndSuccessor(nextT, s));
		}
		
		removeDisabledTransitions(T);
		return T;
	}
	
	public Vector<TransitionAndSuccessor> computeT(ControlGraphs controlGraphs) throws SuffixException {
		// Order matters: check4Deadlock needs the null successors of disabled transitions, so it
		// runs before removeDisabledTransitions. computePersistentSet also still sees them, but
		// skips null successors when it picks a candidate.
		Vector<TransitionAndSuccessor> T =  new Vector<TransitionAndSuccessor>();
		this.controlGraphs = controlGraphs;
		
		computeTransitionsAndSuccessors(T);
		
		//check for deadlocks
		if (Options.getProperty() == Constants.PROPERTY_DEADLOCK)
			check4Deadlock(T);

		//reduce transitions
		computePersistentSet(T);
		
		//remove disabled transitions
		removeDisabledTransitions(T);
		
		return T;
	}
		
	public Vector<TransitionAndSuccessor> computeEnabled(ControlGraphs controlGraphs) throws SuffixException {
		// Same as computeT without the persistent-set step, so every enabled transition is
		// returned; check4Deadlock(ControlGraphs) relies on that.
		Vector<TransitionAndSuccessor> T =  new Vector<TransitionAndSuccessor>();
		this.controlGraphs = controlGraphs;
		
		computeTransitionsAndSuccessors(T);
		
		//check for deadlocks
		if (Options.getProperty() == Constants.PROPERTY_DEADLOCK)
			check4Deadlock(T);
		
		//remove disabled transitions
		removeDisabledTransitions(T);
		
		return T;
	}
	
	private void computeTransitionsAndSuccessors(Vector<TransitionAndSuccessor> t) throws SuffixException{
		// Fills t with pairs for every outgoing transition of every process's current node first,
		// then for every committable buffer entry; onlyLocalTransitions and noCommits rely on this
		// order. Disabled transitions are added with a null state.
		Vector<TsoState> states = null;
		Node n = null;
		Transition commit = null;
		char[] storeNbSet = null;
		BufferStoreContent bSC = null;

		
		//all possible transitions of the processes
		for (int i = 0; i<processes.length; i++){
			Iterator<Transition> it = processes[i].getCurrentNode().getTransitionsIterator();
			while (it.hasNext()){
				Transition nextT = it.next();
				states = computeSuccessor(nextT, i);
				if (states != null)
					for (TsoState s : states)
						t.add(new TransitionAndSuccessor(nextT, s));
			}
		}
		//all possible commits of the buffers
		for (int i = 0; i<buffers.length; i++){
			// Null means process i has nothing to commit; otherwise each char is a key that
			// BufferContent maps back to the store content to commit.
			storeNbSet = buffers[i].getOutTransitionsFromInit();
			if (storeNbSet != null){
				//compute successor states
				n = processes[i].getCurrentNode();
				// One commit transition per candidate, looping on the current node because a
				// commit does not move the program. Example: two committable entries give two
				// commits, each told there are two possible commits, so independentSleepSet never
				// pairs them as independent with same-process loads.
				for (char k : storeNbSet){
					bSC = BufferContent.getStoreContent(k);
					//commit transition
					commit = new Transition(n, n, "Commit", i, null, Constants.OPERATION_COMMIT,
							new Commit(processes[i], bSC, controlGraphs.getDorteZa(i)));
					((Commit)commit.getAction()).setNbPossibleCommits(storeNbSet.length);
					states = computeSuccessor(commit, i);
					// commit always returns exactly one entry, possibly null, and the pair is
					// added either way so disabled commits stay visible to check4Deadlock.
					for (TsoState s : states)
						t.add(new TransitionAndSuccessor(commit, s));
				}
			}
		}
	}

	/**
	 * Dispatches on the transition type to a handler that works on a clone of this state. The loop
	 * at the end then resets per-state bookkeeping copied over by clone and runs cycle detection
	 * for the process that moved.
	 */
	private Vector<TsoState> computeSuccessor(Transition t, int i) throws SuffixException{
		Vector<TsoState> states = null;
		switch (t.getType()){
		case Constants.OPERATION_STORE : { //store
			states = store(t, i);
			break;
		}
		case Constants.OPERATION_LOAD : { //load
			states = load(t, i);
			break;
		}
		case Constants.OPERATION_COMMIT : { //commit
			states = commit(t, i);
			break;
		}
		case Constants.OPERATION_MFENCE: { //mfence
			states = mfence(t, i);
			break;
		}
		case Constants.OPERATION_LOCAL: { //local
			states = local(t, i);
			break;
		}
		case Constants.OPERATION_LOCK : { //lock
			states = lock(t, i);
			break;
		}
		case Constants.OPERATION_UNLOCK : { //unlock
			states = unlock(t, i);
			break;
		}
		case Constants.OPERATION_LOAD_VAL : { //load value
			states = loadVal(t, i);
			break;
		}
		case Constants.OPERATION_BOOLEAN : { //boolean operation
			states = boolOp(t, i);
			break;
		}
		case Constants.OPERATION_SFENCE : { //sfence
			states = sfence(t, i);
			break;
		}
		// Reached only for a transition type that has no handler here.
		default: throw new InternalError("something special to happen - " + t.getType());
		}

		// The reset comes after the handler because clone copies data such as delay, errorFlag and
		// the cycle fields from this state, and those belong to the predecessor alone.
		for (TsoState s : states){
			if (s != null){
				s.cycleFlag = false;
				s.cycleFrom = null;
				s.cycleType = Constants.CYCLE_NO;
				s.suffixCycle = null;
				s.cycleProcess = -1;
				s.errorFlag = false;
				s.delay.clear();
				s.equalState = null;
				if (s.includedIn != null)
					s.includedIn.clear();
				s.fromDelayFlag = false;
				s.stateType = Constants.STATE_TYPE_UNKNOWN;
			}

			// Runs only after the reset, so the cycle fields that cycleDetection sets on this new
			// state start cleared; a null entry means the transition is disabled and is skipped.
			if (s != null)
				s.cycleDetection(s.advancedProcess);
		}
		
		return states;
	}

	/**
	 * Succeeds only when the chosen entry can be committed from buffer i, the buffer is not empty
	 * after t.apply removes it, and the lock is free or held by i. The variable is then written to
	 * global memory, and the control location stays where it was.
	 */
	private Vector<TsoState> commit(Transition t, int i) {
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();		
		
		//check precondition for commit
		Buffer buffer = s.buffers[i];
		BufferStoreContent contentToCommit = ((Commit)t.getAction()).getBufferStoreContent();
		if (!buffer.checkPossibleCommit(BufferContent.getChar(contentToCommit))){
			states.add(null);
			return states;
		}

		//apply t
		pushGlobalMem2ControlGraphsMem(controlGraphs);
		s.processes[i].pushLocalMem2DorteZaMem();
		// Applies the commit to the clone's buffer; isEmpty is only checked afterwards, on the
		// result.
		t.apply(buffer);
		
		//check for lock
		if (buffer.isEmpty() == true){
			states.add(null);
			return states;
		}
		// A commit of buffer i is blocked while another process holds the lock.
		if (lock.locked() != i && lock.locked() != -1){
			states.add(null);
			return states;
		}
		
		//now apply write action
		s.memory.setMemory(contentToCommit.getId(), contentToCommit.isBool(), contentToCommit.intValue(), contentToCommit.boolValue());
		
		//make hierarchical graph:
		s.bSC = null;
		// Linking pred builds the exploration tree that cycle detection, proviso, deadlock
		// reporting and the relaxation searches walk back through.
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_COMMIT;
		s.reducedBuffer = false; 

		states.add(s);
		return states;
	}
	
	/**
	 * Appends the store to the clone's buffer instead of memory, and keeps the stored content in
	 * bSC so cycleDetection can add it again when it builds the repeated suffix. A store has no
	 * guard and is never disabled here.
	 */
	private Vector<TsoState> store(Transition t, int i) {
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();
		Buffer buffer = s.buffers[i];
		
		pushGlobalMem2ControlGraphsMem(controlGraphs);

		//G_i  --> G'_i
		s.processes[i].pushLocalMem2DorteZaMem();
		//get some values for the store
		BufferStoreContent bsc = ((ST)t.getAction()).getStoreContent(buffer);

		//apply t
		t.apply(buffer);
		s.processes[i].setControlLocation(t.getTargetNode().getNbNode());
		
		//make hierarchical graph:
		s.bSC = bsc;
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_STORE;
		s.reducedBuffer = false; 
		
		states.add(s);
		return states;
	}
	
	/**
	 * Evaluates the guard with no buffer, so a local transition never reads global values; an
	 * expression is only a guard and is not applied.
	 */
	private Vector<TsoState> local(Transition t, int i) {
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();
		
		//G_i --> G'_i
		s.processes[i].pushLocalMem2DorteZaMem();
		
		//check first if precondition for t is satisfied
		if (!t.isTrue((Buffer)null)){
			states.add(null);
			return states;
		}
		
		//apply t, unless it is an expression
		if (t.getAction().type() != Constants.STATEMENT_EXPRESSION)
			t.apply(null);
		s.processes[i].setControlLocation(t.getTargetNode().getNbNode());
		
		//G_i --> G_i
		s.processes[i].popLocalMemFromDorteZaMem();
		s.bSC = null;
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_LOCAL;
		s.reducedBuffer = false; 
		
		states.add(s);
		return states;
	}

	/**
	 * Enabled when the guard holds against the clone's buffer and no other process holds the lock.
	 * Evaluating the guard can narrow the buffer; LD and LDDIFF report that through
	 * bufferModified, which becomes reducedBuffer.
	 */
	private Vector<TsoState> load(Transition t, int i) {
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();
		
		Buffer buffer = s.buffers[i];
		
		s.processes[i].pushLocalMem2DorteZaMem();
		
		pushGlobalMem2ControlGraphsMem(controlGraphs);

		
		if (t.isTrue(buffer) == true)
			if (lock.locked() == i || lock.locked() == -1){
				//check for relaxation
				if (buffers[i].isEmptyString() == false)
					s.TSORelaxation = true;

				//apply t
				s.processes[i].setControlLocation(t.getTargetNode().getNbNode());

				s.bSC = null;
				
				//make hierarchical graph:
				s.pred = this;
				s.succ = null;
				s.advancedProcess = i;
				s.tFollowed = t;
				s.operationType = Constants.OPERATION_LOAD;
				Action a = t.getAction();
				if (a instanceof LD){
					if (((LD)t.getAction()).bufferModified())
						s.reducedBuffer = true;
					else
						s.reducedBuffer = false;
				}
				else if (a instanceof LDDIFF){
					if (((LDDIFF)t.getAction()).bufferModified())
						s.reducedBuffer = true;
					else
						s.reducedBuffer = false;
				}
				
				states.add(s);
				return states;
			}
		// Reached when the guard fails or another process holds the lock.
		states.add(null);
		return states;
	}
	
	/**
	 * Creates one successor per value the loaded variable can have: each candidate store from
	 * buffer i, plus the memory value when prepareLoadBuffer ends its result with null. Example:
	 * two candidate stores and a null tail give three successors, unless the memory entry equals
	 * one already in the vector.
	 */
	private Vector<TsoState> loadVal(Transition t, int i){
		Vector<TsoState> states = new Vector<TsoState>();
		// Checked before cloning, so no clone is made while another process holds the lock.
		if (lock.locked() != i && lock.locked() != -1){
			states.add(null);
			return states;	
		}
		TsoState s = (TsoState)this.clone();
		boolean isNewBufferContent = false;
		BufferStoreContent bufferSC = null;
		s.processes[i].pushLocalMem2DorteZaMem();
		// Id of the variable the loadval reads, used both to query the buffer and to build the
		// memory candidate.
		int var2load = ((Assign)t.getAction()).loadsVar();
		
		//get all possible preceding buffer operations if load from buffer of process i
		Vector<BufferStoreContent> vect = s.buffers[i].prepareLoadBuffer(var2load);
		
		if (vect.size() == 0)
			throw new InternalError("Impossible");

		// A trailing null stands for reading global memory. It is replaced by a content built from
		// the current memory value, so that read goes through the same loop as the buffered ones.
		if (vect.lastElement() == null){
			vect.removeElementAt(vect.size() - 1);
			MemoryVariable var = s.memory.getMemoryVariableAt(var2load);
			isNewBufferContent = true;
			LDV action = (LDV)((Assign)t.getAction()).getExpression();
			bufferSC = new BufferStoreContent(var2load, var.isBool(), var.boolValue(), var.intValue(), action.getGlobalVariable().getName(), null);
			if (vect.contains(bufferSC) == false)
				vect.add(bufferSC); 
		}

		
		for (BufferStoreContent bufferContent : vect){
			// Each candidate starts from a fresh clone of this state; the first clone s only
			// served to compute the candidates.
			TsoState newState = (TsoState)this.clone();
			//G_i --> G'_i
			newState.processes[i].pushLocalMem2DorteZaMem();
	
			//apply t
			pushGlobalMem2ControlGraphsMem(controlGraphs);
			((Assign)t.getAction()).apply(bufferContent);
			
			// Uses this state's buffer, before any restriction, to decide whether the read may
			// have bypassed pending stores.
			if (buffers[i].isEmptyString() == false)
				newState.TSORelaxation = true;

			//G'_i --> G_i
			newState.processes[i].popLocalMemFromDorteZaMem();
			
			newState.processes[i].setControlLocation(t.getTargetNode().getNbNode());
			
			// Buffer before restriction, kept so the comparison below can see whether
			// getCorrespondingBuffer changed it.
			Buffer bufferBack = newState.buffers[i];
			
			//apply buffer operation
			if (isNewBufferContent == true && bufferContent.equals(bufferSC)){
				// The true flag marks the candidate built from memory rather than from a pending
				// store.
				newState.buffers[i] = newState.buffers[i].getCorrespondingBuffer(bufferContent, true);
			}
			else
				newState.buffers[i] = newState.buffers[i].getCorrespondingBuffer(bufferContent, false);
			
			newState.bSC = null;
			
			//make hierarchical graph:
			newState.pred = this;
			newState.succ = null;
			newState.advancedProcess = i;
			newState.tFollowed = t;
			newState.operationType = Constants.OPERATION_LOAD_VAL;
			LDV action = (LDV)((Assign)t.getAction()).getExpression();
			// The buffer is compared before and after the restriction. Any change marks the
			// successor as reducedBuffer and sets bufferModified on the load expression, which the
			// sleep-set rules read; updateSleepSetIndependence sets it again for each successor.
			if (bufferBack.equals(newState.buffers[i])){
				newState.reducedBuffer = false;
				action.setBufferModified(false);
			}
			else {
				newState.reducedBuffer = true;
				action.setBufferModified(true);
			}
			

			states.add(newState);
		}
		return states;
	}

	/**
	 * Fails if another process holds the lock; taking it while already holding it is allowed. The
	 * buffer is not touched, so a lock leaves pending stores in place.
	 */
	private Vector<TsoState> lock(Transition t, int i){
		Vector<TsoState> states = new Vector<TsoState>();
		if (lock.locked() != -1 && lock.locked() != i){
			states.add(null);
			return states;
		}
		TsoState s = (TsoState)this.clone();

		//apply t
		s.processes[i].setControlLocation(t.getTargetNode().getNbNode());

		s.lock.getLock(i);
		s.bSC = null;
		
		//make hierarchical graph:
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_LOCK;
		s.reducedBuffer = false; 

		states.add(s);
		return states;
	}

	/**
	 * Enabled only when buffer i accepts the empty string; resetBuffer then empties it and returns
	 * whether that changed anything, which is kept in reducedBuffer.
	 */
	private Vector<TsoState> mfence(Transition t, int i){
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();
		
		if (s.buffers[i].acceptsEmptyString() == false){
			states.add(null);
			return states;
		}
		
		boolean result = s.buffers[i].resetBuffer();
		s.reducedBuffer = result;

		//apply t
		s.processes[i].setControlLocation(t.getTargetNode().getNbNode());

		s.bSC = null;

		//make hierarchical graph:
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_MFENCE;

		states.add(s);
		return states;
	}
	/**
	 * Always enabled; it only advances the control location, with buffer and memory unchanged.
	 */
	private Vector<TsoState> sfence(Transition t, int i){
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();
		
		//apply t
		s.processes[i].setControlLocation(t.getTargetNode().getNbNode());

		s.bSC = null;

		//make hierarchical graph:
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_SFENCE;
		s.reducedBuffer = false; 

		states.add(s);
		return states;
	}

	/**
	 * Needs the lock free or held by i and, like mfence, a buffer that accepts the empty string.
	 * The buffer is then reset and the lock released on the clone.
	 */
	private Vector<TsoState> unlock(Transition t, int i){
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();
		if ((lock.locked() != i && lock.locked() != -1) || (s.buffers[i].acceptsEmptyString() == false)){
			states.add(null);
			return states;
		}
	
		boolean result = s.buffers[i].resetBuffer();
		s.reducedBuffer = result;

		//apply t
		s.processes[i].setControlLocation(t.getTargetNode().getNbNode());

		s.bSC = null;
		
		//make hierarchical graph:
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_UNLOCK;

		s.lock.releaseLock();
		
		states.add(s);
		return states;
	}
		
	/**
	 * The guard is checked before the lock, and the lock only matters when the expression reads a
	 * global variable, that is when containsLoad is not -1.
	 */
	private Vector<TsoState> boolOp(Transition t, int i) {
		Vector<TsoState> states = new Vector<TsoState>();
		TsoState s = (TsoState)this.clone();
		Buffer buffer = s.buffers[i];
		
		//G_i --> G'_i
		s.processes[i].pushLocalMem2DorteZaMem();
		
		pushGlobalMem2ControlGraphsMem(controlGraphs);
		if (t.isTrue(buffer) == false){
			states.add(null);
			return states;
		}
		
		if (t.containsLoad() != -1 && lock.locked() != i && lock.locked() != -1){
			states.add(null);
			return states;
		}
		
		if (t.containsLoad() != -1){
			//check for relaxation
			if (buffers[i].isEmptyString() == false)
				s.TSORelaxation = true;

			// Taken from the transition, which reports whether its guard evaluation narrowed the
			// buffer.
			s.reducedBuffer = t.bufferModified();
		}
		
		//apply t
		s.processes[i].setControlLocation(t.getTargetNode().getNbNode());

		s.bSC = null;
		
		//make hierarchical graph:
		s.pred = this;
		s.succ = null;
		s.advancedProcess = i;
		s.tFollowed = t;
		s.operationType = Constants.OPERATION_BOOLEAN;

		states.add(s);
		return states;
	}
	
	/**
	 * pred must be set, returns true if cycle, false otherwise
	 */
	private boolean cycleDetection(int p) throws SuffixException{
		//checks whether p still progresses?
		if (cycleStopCondition(this, p) == true)
			return false;
		
		//check whether graph contains cycle
		Buffer cycleSuffix = new Buffer();
		
		//these suffixes will be added with u without increasing the threshold
		Vector<Buffer> unlimitedSuffixes = new Vector<Buffer>();
		
		// Walks back from pred and compares each earlier state with this one. cycleSuffix
		// collects, oldest first, the stores p made since the compared state. mustBeStored keeps
		// the latest of them per variable id, since the walk meets later stores first.
		BufferStoreContent[] mustBeStored = new BufferStoreContent[getMemory().getNbVars()]; 
		for (int i = 0; i<mustBeStored.length; i++)
			mustBeStored[i] = null;
		
		// This state's own store is part of the repeated segment.
		if (getOperationType() == Constants.OPERATION_STORE && advancedProcess == p){
			BufferStoreContent bSC = getBufferStoreContent();		
			if (bSC != null){
				if (mustBeStored[bSC.getId()] == null)
					mustBeStored[bSC.getId()] = bSC;
				cycleSuffix.addStore(bSC);
			}
		}
		
		TsoState last = (TsoState)this.pred;
		int cycleNext;
		
		// The walk ends at the root, at the first cycle found, or at a step where p drained or
		// narrowed its buffer.
		while (last != null){
			cycleNext = cycleSimilar(last, p, mustBeStored, unlimitedSuffixes, cycleSuffix);
			switch (cycleNext){
			case Constants.CYCLE_FOUND : return true;   //stop at first cycle
			case Constants.CYCLE_SEARCH_STOP : return false;
			default: {
				if (cycleStopCondition(last, p) == true)
					return false;
				if (last.advancedProcess == p){
					//cycle detected and handling of different cycle types!
					if (last.cycleFlag && last.cycleProcess == p){
						if (last.cycleType == Constants.CYCLE_STRONG)
							unlimitedSuffixes.add(last.suffixCycle);
						else {
							unlimitedSuffixes.add(last.suffixCycle);
							Buffer u = Buffer.getUnionStar(unlimitedSuffixes);
							unlimitedSuffixes.clear();
							cycleSuffix = Buffer.getConcatenation(u, cycleSuffix);
						}
						last = last.cycleFrom;
						continue;
					}
					
					// Before p's store is prepended, the collected unlimited suffixes are closed:
					// cycleSuffix becomes (u1|u2|...)* followed by the old cycleSuffix.
					Buffer u = Buffer.getUnionStar(unlimitedSuffixes);
					unlimitedSuffixes.clear();
					cycleSuffix = Buffer.getConcatenation(u, cycleSuffix);
					
					if (last.tFollowed.getType() == Constants.OPERATION_STORE){
						cycleSuffix.addStoreBefore(last.bSC);
						BufferStoreContent bSC = last.bSC;
						if (bSC != null)
							if (mustBeStored[bSC.getId()] == null)
								mustBeStored[bSC.getId()] = bSC;
					}
				}
				last = (TsoState)last.pred;
			}
			}
		}
		
		//no cycle
		return false;
	}

	/**
	 * Only steps of p can stop the search: commits, mfence, lock and unlock, and loads, loadvals
	 * or boolean steps that narrowed the buffer. A step of another process never stops it.
	 */
	private boolean cycleStopCondition(TsoState last, int p) {
		if (last.advancedProcess != p)
			return false;
		
		int type = last.tFollowed.getType();
		//commit, mfence, lock, unlock
		if (type == Constants.OPERATION_COMMIT || type == Constants.OPERATION_MFENCE
				|| type == Constants.OPERATION_LOCK || type == Constants.OPERATION_UNLOCK)
			return true;
		
		//load, load value
		if (type == Constants.OPERATION_LOAD || type == Constants.OPERATION_LOAD_VAL)
			if (last.reducedBuffer == true)
				return true;
		//boolean operation
		if (type == Constants.OPERATION_BOOLEAN)
			if (last.reducedBuffer == true)
				return true;
		return false;
	}

	/**
	 * returns CYCLE_FOUND if a cycle was found and CYCLE_CONTINUE if the search must be continued
	 */
	private int cycleSimilar(TsoState last, int p, BufferStoreContent[] mustBeStored, Vector<Buffer> unlimitedSuffixes, Buffer cycleSuffix) throws SuffixException{
				
		//check global attributes
		if (memory.equals(last.memory) == false)
			return Constants.CYCLE_CONTINUE;
		
		//check position of processes
		for (int i = 0; i < processes.length; i++){
			// A cycle needs equal memory, equal processes and equal buffers for every process
			// except p; p's buffer is compared afterwards with strongLoadEquivalent.
			if (processes[i].equals(last.processes[i]) == false)
				return Constants.CYCLE_CONTINUE;
			
			if (i == p) //check later for p but not equal.
				continue;
			
			//make a difference!
			if (buffers[i].equals(last.buffers[i]) == false) 
				return Constants.CYCLE_CONTINUE;
			
		}
		
		//check buffer contents
		Buffer b1 = buffers[p];
		Buffer b2 = last.buffers[p];
		// strongLoadEquivalent gets both memories and mustBeStored, the latest store per variable
		// that p made since last.
		boolean checkResult = b1.strongLoadEquivalent(b2, memory, last.memory, mustBeStored);
		int result = Constants.CYCLE_CONTINUE;

		// On a match this state becomes the cycle end, and its suffix is the union star of the
		// unlimited suffixes followed by cycleSuffix. If last passes checkStrongParallel, p's
		// buffer takes makeStrongCycle's automaton; otherwise makeWeakCycleWithSuffix widens it
		// using last's buffer.
		if (checkResult == true){
			//add cycleSuffix to unlimitedSuffixesVector
			Buffer concatBuffer = Buffer.getConcatenation(Buffer.getUnionStar(unlimitedSuffixes), cycleSuffix);
			//check for strong cycle
			if (result == Constants.CYCLE_CONTINUE)
				if (last.checkStrongParallel(p, mustBeStored) == true){
					result = Constants.CYCLE_FOUND;
					cycleFlag = true;
					cycleFrom = last;
					cycleProcess = p;
					cycleType = Constants.CYCLE_STRONG; 
					suffixCycle = concatBuffer;
					Buffer cycleAutomaton = last.makeStrongCycle(concatBuffer, p);
					b1.setAutomaton(cycleAutomaton.getAutomaton());
				}
				else {
					result = Constants.CYCLE_FOUND;
					cycleFlag = true;
					cycleFrom = last;
					cycleProcess = p;
					cycleType = Constants.CYCLE_SEMI_STRONG;
					suffixCycle = concatBuffer;
					b1.makeWeakCycleWithSuffix(b2, concatBuffer, 0);
				}
		}
		return result;
	}

	//only to be called if a cycle contains a strong cycle of p
	private Buffer makeStrongCycle(Buffer cycleSuffix, int p) {
		// Walks back through consecutive strong cycles of p from this state and collects their
		// suffixes. At the first state without one, its buffer of p becomes the prefix; at a
		// semi-strong cycle, the buffer at its cycleFrom is used instead. The result is that
		// prefix followed by the union star of all collected suffixes, cycleSuffix included.
		Buffer weakCycle = new Buffer();
		Vector<Buffer> vect = new Vector<Buffer>();
		vect.add(cycleSuffix);
		TsoState s = this;
		while (s != null){
			if (s.cycleFlag && s.cycleProcess == p && s.cycleType == Constants.CYCLE_STRONG){
				vect.add((Buffer)s.suffixCycle.clone());
				s = s.cycleFrom;
			}
			else {
				if (s.cycleFlag && s.cycleProcess == p && s.cycleType == Constants.CYCLE_SEMI_STRONG){
					vect.add((Buffer)s.suffixCycle.clone());
					weakCycle = (Buffer)s.cycleFrom.buffers[p].clone();
					break;
				}
				weakCycle = (Buffer)s.buffers[p].clone();
				break;
			}
		}
		Buffer unionStar = Buffer.getUnionStar(vect);
		return Buffer.getConcatenation(weakCycle, unionStar); 
	}
	
	/**
	 * reduces T to a persistent set,
	 * only considers local transitions for a reduction
	 */
	private void computePersistentSet(Vector<TransitionAndSuccessor> T){
		//select t_loc
		Vector<TransitionAndSuccessor> TAlgo1 = new Vector<TransitionAndSuccessor>();
		// Full copy, so T can be restored if the chosen candidate's dependent set is not purely
		// local.
		TAlgo1.addAll(T);
		
		Vector<TransitionAndSuccessor> TLoc = new Vector<TransitionAndSuccessor>();
		// Moves at most one candidate out of T into TLoc.
		look4LocalProvisioTransition(T, TLoc);
		
		if (TLoc.size() == 1){
			// Grows TLoc with every remaining transition that depends on something already in
			// TLoc.
			computePersistentSet(T, TLoc);
			
			//check this potential transition
			if (onlyLocals(TLoc)){
				T.clear();
				T.addAll(TLoc);
			}
			else {
				T.clear();
				T.addAll(TAlgo1);
			}
		}
		else {
			// No candidate was found. When every process transition is local or store and none is
			// excluded, T is emptied.
			if (onlyLocalTransitions(T)){
				T.clear();
				return;
			}
			// Otherwise, when every process transition is local or store, the commits are dropped
			// from T.
			if (noCommits(T)){
				Iterator<TransitionAndSuccessor> it = T.iterator();
				while (it.hasNext()){
					Transition tAux = it.next().getTransition();
					int type = tAux.getType();
					if (type == Constants.OPERATION_COMMIT)
						it.remove();
				}
			}
		}
	}
	
	/**
	 * select a local or store transition t_loc with a successor state,
	 * move it from T to TLoc
	 */
	private void look4LocalProvisioTransition(Vector<TransitionAndSuccessor> T, Vector<TransitionAndSuccessor> TLoc){
		//select t_loc
		Iterator<TransitionAndSuccessor> it = T.iterator();
		while (it.hasNext()){
			TransitionAndSuccessor t = it.next();
			Transition tAux = t.getTransition();
			int type = tAux.getType();
			//only local and store transitions
			if (type != Constants.OPERATION_LOCAL && type != Constants.OPERATION_STORE)
				continue;
			
			//get t_loc
			if (type == Constants.OPERATION_BOOLEAN && t.getTransition().getAction().containsLoad() != -1)
				continue;
			
			// Disabled transitions are still in T at this point and cannot be candidates.
			if (t.getAbstractState() == null)
				continue;
			
			// For deadlock checking the first candidate is taken. For safety it must pass the
			// proviso, and processes in a partial error state are excluded in first-error,
			// all-errors and error-correction mode.
			if (Options.getProperty() == Constants.PROPERTY_DEADLOCK){
				TLoc.add(t);
				it.remove();
				break;
			}
			else {
				if (Options.getProperty() == Constants.PROPERTY_SAFETY){//only proviso must be fulfilled
					if (proviso(t) == true)
						if (!TsoExplorer.isPartialErrorStateProcess(this, t.getTransition().getNbProcess())
								|| (Options.getExplorationMode() != Constants.EXPLORATION_MODE_ERROR_CORRECTION
										&& Options.getExplorationMode() != Constants.EXPLORATION_MODE_ALL_ERRORS
										&& Options.getExplorationMode() != Constants.EXPLORATION_MODE_FIRST_ERROR)){
							TLoc.add(t);
							it.remove();
							break;
						}
				}
			}
		}
	}
	
	
	/**
	 * Each transition of T is checked against TLoc as it grows, so one added early can pull in
	 * later ones. Example: if t1 depends on the candidate and t2 depends only on t1, both join
	 * when t1 comes before t2 in T.
	 */
	private void computePersistentSet(Vector<TransitionAndSuccessor> T,
			Vector<TransitionAndSuccessor> TLoc) {
		//now compute persistent sets
		Iterator<TransitionAndSuccessor> it = T.iterator();
		while (it.hasNext()){
			TransitionAndSuccessor tAAbS = it.next();
			Transition t = tAAbS.getTransition();
			
			Iterator<TransitionAndSuccessor> itt = TLoc.iterator();
			while (itt.hasNext()){
				TransitionAndSuccessor tTA = itt.next();
				Transition tt = tTA.getTransition();
				if (independent(t, tt) == false){
					// Breaking right after the add means the TLoc iterator is not used again once
					// TLoc has changed.
					TLoc.add(tAAbS);
					break;
				}
			}
		}
	}

	/**
	 * returns true if all transitions are local, store or lock transitions
	 */
	private boolean onlyLocals(Vector<TransitionAndSuccessor> TLoc) {
		Iterator<TransitionAndSuccessor> it = TLoc.iterator();
		boolean error = false;
		while (it.hasNext()){
			Transition t = it.next().getTransition();
			int type = t.getType();
			
			if (type != Constants.OPERATION_LOCAL && type != Constants.OPERATION_STORE && type != Constants.OPERATION_LOCK){
				error = true;
				break;
			}
			// In safety checking with first-error, all-errors or error-correction exploration, a
			// transition of a process in a partial error state makes the set unusable.
			if (TsoExplorer.isPartialErrorStateProcess(this, t.getNbProcess())
					&& Options.getProperty() == Constants.PROPERTY_SAFETY
					&& (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION
							|| Options.getExplorationMode() == Constants.EXPLORATION_MODE_ALL_ERRORS
							|| Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR)){
				error = true;
				break;
			}
			if (type == Constants.OPERATION_BOOLEAN)
				if (t.getAction().containsLoad() != -1){
					error = true;
					break;
				}
		}
		return !error;
	}
	
	/**
	 * check whether all transitions before the first commit are local or store transitions
	 */
	private boolean onlyLocalTransitions(Vector<TransitionAndSuccessor> T){
		// Since all process transitions come before the commits in T, stopping at the first commit
		// still covers every process transition.
		Iterator<TransitionAndSuccessor> it = T.iterator();
		boolean error = false;
		while (it.hasNext()){
			Transition t = it.next().getTransition();
			int type = t.getType();
			
			if (type == Constants.OPERATION_COMMIT)
				break;
			
			if (type != Constants.OPERATION_LOCAL && type != Constants.OPERATION_STORE){
				error = true;
				break;
			}
			if (TsoExplorer.isPartialErrorStateProcess(this, t.getNbProcess())
					&& Options.getProperty() == Constants.PROPERTY_SAFETY
					&& (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION
							|| Options.getExplorationMode() == Constants.EXPLORATION_MODE_ALL_ERRORS
							|| Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR)){
				error = true;
				break;
			}
			if (type == Constants.OPERATION_BOOLEAN)
				if (t.getAction().containsLoad() != -1){
					error = true;
					break;
				}
		}
		return !error;
	}

	/**
	 * Same test as onlyLocalTransitions but without the partial-error exclusion; it is also true
	 * when T is empty or starts with a commit.
	 */
	private boolean noCommits(Vector<TransitionAndSuccessor> T) {
		Iterator<TransitionAndSuccessor> it = T.iterator();
		boolean error = false;
		while (it.hasNext()){
			Transition t = it.next().getTransition();
			int type = t.getType();
			
			if (type == Constants.OPERATION_COMMIT)
				break;
			
			if (type != Constants.OPERATION_LOCAL && type != Constants.OPERATION_STORE
					|| (type == Constants.OPERATION_BOOLEAN && t.getAction().containsLoad() != -1)){
				error = true;
				break;
			}
		}
		return !error;
	}
	
	//simple proviso 
	private boolean proviso(TransitionAndSuccessor tAAbS){
		// Rejects a transition that is in this state's sleep set, or one whose successor equals a
		// state on the path back to the root, starting with next.pred, which is this state. A
		// reduced step therefore never closes a cycle on the current path.
		Transition t = tAAbS.getTransition(); 
		TsoState next = (TsoState)tAAbS.getAbstractState();
		TsoState fromStack = (TsoState)next.pred;

		//t must not be in the sleep set
		if (sleepSet.contains(t) == true)
			return false;
		
		//the new state must not be one of its predecessors
		while (fromStack != null){
			if (next.equals(fromStack))
				return false;
			fromStack = (TsoState)fromStack.pred;
		}
		return true;
	}
	
	/**
	 * removes entries from the list which have no successor state.
	 */
	private void removeDisabledTransitions(Vector<TransitionAndSuccessor> T){
		//remove all, which have no successor states.
		Iterator<TransitionAndSuccessor> it = T.iterator();
		// Uses the iterator's remove so entries can be dropped while walking the vector.
		while (it.hasNext()){
			TransitionAndSuccessor h = it.next();
			if (h.getAbstractState() == null)
				it.remove();
		}
	}

	/**
	 * keeps the transitions of the sleep set of nextState which are independent of t
	 */
	public synchronized void updateSleepSetIndependence(Transition t, TsoState nextState){
		// Replaces this state's sleep set rather than adding to it; a transition from nextState's
		// sleep set survives only if independentSleepSet says it commutes with t.
		sleepSet  = new HashSet<Transition>();
		Iterator<Transition> it = nextState.sleepSet.iterator();
		while (it.hasNext()){
			Transition tSS = it.next();
			if (independentSleepSet(t, tSS) == true){
				sleepSet.add(tSS);
			}
		}
	}
	
	/** here the previously computed sleepset of the predecessor must be considered
	 * 
	 * @param t
	 * @param preSleepSet
	 */
	public synchronized void updateSleepSetIndependence(Transition t, HashSet<Transition> preSleepSet){
		// All successors of a loadval share its load expression, so it takes this one's flag.
		if (operationType == Constants.OPERATION_LOAD_VAL && t == tFollowed)
			((LDV)((Assign)t.getAction()).getExpression()).setBufferModified(reducedBuffer);
		// Built fresh from preSleepSet, the predecessor's set, keeping only transitions
		// independent of t, the step that led here.
		sleepSet = new HashSet<Transition>();
		Iterator<Transition> it = preSleepSet.iterator();
		while (it.hasNext()){
			Transition tSS = it.next();
			if (independentSleepSet(t, tSS) == true){
				sleepSet.add(tSS);
			}
		}
		
		// When this state ends a cycle of the process that moved and the cycle's start also ends
		// one, only transitions asleep at both states are kept.
		if (cycleFlag && cycleProcess == advancedProcess){
			TsoState anAbS = cycleFrom;
			if (anAbS.cycleFlag && anAbS.cycleProcess == advancedProcess)
				sleepSet.retainAll(anAbS.getSleepSet());
		}
	}
	
	/**
	 * Returns true iff the two argument transitions are independent. This means
	 * that executing them in either order leads to the same result.
	 */
	private boolean independent(Transition x, Transition y) {
		// Used for persistent sets. For one process, a pair is independent only when one is a
		// commit and the other a store, local, lock or load-free boolean step. For different
		// processes only the listed pairs of commits, loads, loadvals, locks, unlocks and loading
		// boolean steps are dependent.
		int proc_x = x.getNbProcess();
		int proc_y = y.getNbProcess();
		int trans_x = x.getType();
		int trans_y = y.getType();

		// Same process: only store, local, lock and boolean operations without load are independent of commits
		if (proc_x == proc_y) {
			if ((trans_x == Constants.OPERATION_STORE || trans_x == Constants.OPERATION_LOCAL || trans_x == Constants.OPERATION_LOCK)
					&& trans_y == Constants.OPERATION_COMMIT)
				return true;
			if ((trans_y == Constants.OPERATION_STORE || trans_y == Constants.OPERATION_LOCAL || trans_y == Constants.OPERATION_LOCK)
					&& trans_x == Constants.OPERATION_COMMIT)
				return true;
			if (trans_x == Constants.OPERATION_BOOLEAN && x.containsLoad() == -1 && trans_y == Constants.OPERATION_COMMIT)
				return true;
			if (trans_y == Constants.OPERATION_BOOLEAN && y.containsLoad() == -1 && trans_x == Constants.OPERATION_COMMIT)
					return true;
			return false;
		}

		// Different processes

		// two commits are never independent
		if ((trans_x == Constants.OPERATION_COMMIT) && (trans_y == Constants.OPERATION_LOAD))
			return false;
		if ((trans_x == Constants.OPERATION_COMMIT) && (trans_y == Constants.OPERATION_COMMIT))
			return false;
		if ((trans_x == Constants.OPERATION_LOAD) && (trans_y == Constants.OPERATION_COMMIT))
			return false;
		if ((trans_x == Constants.OPERATION_LOAD_VAL) && (trans_y == Constants.OPERATION_COMMIT))
			return false;
		if ((trans_x == Constants.OPERATION_COMMIT) && (trans_y == Constants.OPERATION_LOAD_VAL))
			return false;

		// Lock operations conflict with each other and with another process's access to global
		// memory.
		if ((trans_x == Constants.OPERATION_LOCK) && (trans_y == Constants.OPERATION_LOCK))
			return false;
		if ((trans_x == Constants.OPERATION_UNLOCK) && (trans_y == Constants.OPERATION_LOCK))
			return false;
		if ((trans_x == Constants.OPERATION_LOCK) && (trans_y == Constants.OPERATION_UNLOCK))
			return false;
		if ((trans_x == Constants.OPERATION_LOCK || trans_x == Constants.OPERATION_UNLOCK)
				&& (trans_y == Constants.OPERATION_LOAD_VAL || trans_y == Constants.OPERATION_LOAD || trans_y == Constants.OPERATION_COMMIT))
			return false;
		if ((trans_y == Constants.OPERATION_LOCK || trans_y == Constants.OPERATION_UNLOCK)
				&& (trans_x == Constants.OPERATION_LOAD_VAL || trans_x == Constants.OPERATION_LOAD || trans_x == Constants.OPERATION_COMMIT))
			return false;
		if (trans_x == Constants.OPERATION_BOOLEAN && x.containsLoad() != -1
				&& (trans_y == Constants.OPERATION_COMMIT || trans_y == Constants.OPERATION_LOCK
						|| trans_y == Constants.OPERATION_UNLOCK))
			return false;
		if (trans_y == Constants.OPERATION_BOOLEAN && y.containsLoad() != -1
				&& (trans_x == Constants.OPERATION_COMMIT || trans_x == Constants.OPERATION_LOCK
						|| trans_x == Constants.OPERATION_UNLOCK))
			return false;
		return true;
	}

	/**
	 * independence of two transitions for the sleep sets
	 */
	private boolean independentSleepSet(Transition x, Transition y) {
		// Finer than independent, because it looks at which variable a commit writes and which
		// variables a load reads. Example: a commit of variable 3 by one process and a load of
		// only variable 5 by another are independent here, while independent calls them dependent.
		int proc_x = x.getNbProcess();
		int proc_y = y.getNbProcess();
		int trans_x = x.getType();
		int trans_y = y.getType();

		// Same process
		if (proc_x == proc_y) {
			//reordering of STORE, R can happen without changing the execution
			//both are executed with no other memory access after each other
			//but the order changes: independent if the other store cannot happen on only that path until the end.
			
			if ((trans_x == Constants.OPERATION_STORE || trans_x == Constants.OPERATION_LOCAL || trans_x == Constants.OPERATION_LOCK)
					&& trans_y == Constants.OPERATION_COMMIT)
				return true;
			if ((trans_y == Constants.OPERATION_STORE || trans_y == Constants.OPERATION_LOCAL || trans_y == Constants.OPERATION_LOCK)
					&& trans_x == Constants.OPERATION_COMMIT)
				return true;
			// A same-process load commutes with a commit only when that commit was the only
			// possible one and the load did not narrow the buffer.
			if (trans_x == Constants.OPERATION_LOAD && trans_y == Constants.OPERATION_COMMIT){
				Commit c = ((Commit)y.getAction());
				Action r = x.getAction();
				if (r instanceof LD && c.getNbPossibleCommits() == 1 && ((LD)r).bufferModified() == false)
					return true;
				if (r instanceof LDDIFF && c.getNbPossibleCommits() == 1 && ((LDDIFF)r).bufferModified() == false)
					return true;
				// A load transition must carry an LD or LDDIFF action; anything else raises
				// InternalError.
				if (r instanceof LD == false && r instanceof LDDIFF == false)
					throw new InternalError("must be load or loaddiff");
			}
			if (trans_y == Constants.OPERATION_LOAD && trans_x == Constants.OPERATION_COMMIT){
				Commit c = ((Commit)x.getAction());
				Action r = y.getAction();
				if (r instanceof LD && c.getNbPossibleCommits() == 1 && ((LD)r).bufferModified() == false)
					return true;
				if (r instanceof LDDIFF && c.getNbPossibleCommits() == 1 && ((LDDIFF)r).bufferModified() == false)
					return true;
				if (r instanceof LD == false && r instanceof LDDIFF == false)
					throw new InternalError("must be load or loaddiff");

			}
			// For a loadval the flag sits on the LDV expression, which updateSleepSetIndependence
			// sets for the successor being handled.
			if (trans_y == Constants.OPERATION_LOAD_VAL && trans_x == Constants.OPERATION_COMMIT){
				if (((Commit)x.getAction()).getNbPossibleCommits() == 1)
					if (((LDV)((Assign)y.getAction()).getExpression()).bufferModified() == false)
						return true;
			}
			if (trans_x == Constants.OPERATION_LOAD_VAL && trans_y == Constants.OPERATION_COMMIT){
				if (((Commit)y.getAction()).getNbPossibleCommits() == 1)
					if (((LDV)((Assign)x.getAction()).getExpression()).bufferModified() == false)
						return true;
			}
			// Two commits of the same process never commute.
			if (trans_x == Constants.OPERATION_COMMIT && trans_y == Constants.OPERATION_COMMIT)
				return false;
			if (trans_x == Constants.OPERATION_BOOLEAN && trans_y == Constants.OPERATION_COMMIT){
				if (x.getAction().containsLoad() == -1 || 
						((Commit)y.getAction()).getNbPossibleCommits() == 1 && ((Expression)x.getAction()).bufferModified() == false)
					return true;
			}
			if (trans_y == Constants.OPERATION_BOOLEAN && trans_x == Constants.OPERATION_COMMIT){
				if (y.getAction().containsLoad() == -1 || 
						((Commit)x.getAction()).getNbPossibleCommits() == 1 && ((Expression)y.getAction()).bufferModified() == false)
					return true;
			}
			return false;
		}

		// Different processes
		
		if ((trans_x == Constants.OPERATION_LOAD) && (trans_y == Constants.OPERATION_COMMIT)){
			int offset_y = ((Commit)y.getAction()).getBufferStoreContent().getId();
			Action r = x.getAction();
			if (r instanceof LD && ((LD)r).containsLoadAt(offset_y) == true)
				return false;
			if (r instanceof LDDIFF && ((LDDIFF)r).containsLoadAt(offset_y) == true)
				return false;
			if (r instanceof LD == false && r instanceof LDDIFF == false)
				throw new InternalError("must be load or loaddiff");
		}
		if ((trans_y == Constants.OPERATION_LOAD) && (trans_x == Constants.OPERATION_COMMIT)){
			int offset_x = ((Commit)x.getAction()).getBufferStoreContent().getId();
			Action r = y.getAction();
			if (r instanceof LD && ((LD)r).containsLoadAt(offset_x) == true)
				return false;
			if (r instanceof LDDIFF && ((LDDIFF)r).containsLoadAt(offset_x) == true)
				return false;
			if (r instanceof LD == false && r instanceof LDDIFF == false)
				throw new InternalError("must be load or loaddiff");
		}
		if ((trans_y == Constants.OPERATION_LOAD_VAL) && (trans_x == Constants.OPERATION_COMMIT)){
			int offset_x = ((Commit)x.getAction()).getBufferStoreContent().getId();
			if (((LDV)((Assign)y.getAction()).getExpression()).containsLoadAt(offset_x) == true)
				return false;
		}
		if ((trans_x == Constants.OPERATION_LOAD_VAL) && (trans_y == Constants.OPERATION_COMMIT)){
			int offset_y = ((Commit)y.getAction()).getBufferStoreContent().getId();
			if (((LDV)((Assign)x.getAction()).getExpression()).containsLoadAt(offset_y) == true)
				return false;
		}
		// Commits of different processes conflict only when they write the same variable id.
		if (trans_y == Constants.OPERATION_COMMIT && trans_x == Constants.OPERATION_COMMIT
				&& ((Commit)x.getAction()).getBufferStoreContent().getId()
				== ((Commit)y.getAction()).getBufferStoreContent().getId())
			return false;

		if (trans_x == Constants.OPERATION_BOOLEAN && trans_y == Constants.OPERATION_COMMIT){
			int offset_y = ((Commit)y.getAction()).getBufferStoreContent().getId();
			if (x.getAction().containsLoadAt(offset_y))
				return false;
		}
		if (trans_y == Constants.OPERATION_BOOLEAN && trans_x == Constants.OPERATION_COMMIT){
			int offset_x = ((Commit)x.getAction()).getBufferStoreContent().getId();
			if (y.getAction().containsLoadAt(offset_x))
				return false;
		}
		//lock and unlock depend on each other and on commits and loads
		if (((trans_x == Constants.OPERATION_LOCK || trans_x == Constants.OPERATION_UNLOCK)
				&& (trans_y == Constants.OPERATION_LOCK || trans_y == Constants.OPERATION_UNLOCK
						|| trans_y == Constants.OPERATION_COMMIT || trans_y == Constants.OPERATION_LOAD
						|| trans_y == Constants.OPERATION_LOAD_VAL))
				|| ((trans_y == Constants.OPERATION_LOCK || trans_y == Constants.OPERATION_UNLOCK)
				&& (trans_x == Constants.OPERATION_LOCK || trans_x == Constants.OPERATION_UNLOCK
						|| trans_x == Constants.OPERATION_COMMIT || trans_x == Constants.OPERATION_LOAD
						|| trans_x == Constants.OPERATION_LOAD_VAL)))
			return false;
		
		if ((trans_x == Constants.OPERATION_LOCK || trans_x == Constants.OPERATION_UNLOCK)
				&& trans_y == Constants.OPERATION_BOOLEAN && y.containsLoad() != -1)
			return false;
		if ((trans_y == Constants.OPERATION_LOCK || trans_y == Constants.OPERATION_UNLOCK)
				&& trans_x == Constants.OPERATION_BOOLEAN && x.containsLoad() != -1)
			return false;
		return true;
	}

	/**
	 * returns true if no delay set exists for this abstract state
	 */
	public boolean isDelayEmpty() {
		return delay.isEmpty();
	}
	
	/**
	 * add a new set to the delay set for this abstract state
	 */
	public void addSetToDelaySet(HashSet<Transition> set2Add){
		if (delay == null)
			delay = new Vector<Vector<Transition>>();
		// Copies the set into a new vector, so later changes to set2Add do not reach the delay
		// set.
		Vector<Transition> d = new Vector<Transition>();
		Iterator<Transition> it = set2Add.iterator();
		while (it.hasNext())
			d.add(it.next());
		delay.add(d);
	}
	
	/**
	 * @return size of delayset, which is a vector of vectors of transitions
	 */
	public int delaySetSize(){
		// Same value as delaySize: the number of queued sets.
		return delay.size();
	}
	

	/**
	 * return the next delay set 
	 */
	public Vector<Transition> getAndRemoveDelaySet(){
		// First in, first out; Vector.remove(0) throws ArrayIndexOutOfBoundsException on an empty
		// delay set, so callers need to check isDelayEmpty first.
		Vector<Transition> set2Return = delay.remove(0);
		return set2Return;
	}
	
	public void clearDelay(){
		delay.clear();
	}
	
	public int delaySize(){
		return delay.size();
	}
	
	public Object clone(){
		// Buffers and the sleep set are copied so successors can change them; the delay vector is
		// new, but its inner vectors are shared with this state. cycleFrom, cycleType and
		// suffixCycle are not cleared here, which is why computeSuccessor resets them.
		TsoState ts = (TsoState) super.clone();
		ts.cycleFlag = false; //by default
		ts.cycleProcess = -1;
		ts.buffers =  new Buffer[buffers.length];
		for (int i = 0; i < buffers.length; i++)
			ts.buffers[i] = (Buffer)buffers[i].clone();
		
		ts.delay = new Vector<Vector<Transition>>(delay);
		if (sleepSet != null){
			ts.sleepSet = new HashSet<Transition>();
			Iterator<Transition> it = sleepSet.iterator();
			while (it.hasNext()){
				Transition tSS = it.next();
				ts.sleepSet.add(tSS);
			}
		}
		// A fresh inclusion list, so computeSuccessor clearing it on the clone leaves this state's
		// list intact.
		ts.includedIn = new Vector<AbstractState>();
		ts.equalState = null;
		ts.TSORelaxation = false;
		return ts;
	}
	
	public boolean equals(Object o){
		// Adds per-process buffer equality to the inherited check.
		if (super.equals(o) == false)
			return false;
		if (o instanceof TsoState == false)
			return false;
		
		TsoState s = (TsoState)o;
		
		//buffers
		if (buffers.length != s.buffers.length)
			return false;
		for (int i = 0; i<buffers.length; i++){
			if (buffers[i].equals(s.buffers[i]) == false)
				return false;
		}

		return true;
	}
	
	/**
	 * returns true if it includes the given state
	 */
	public boolean includes(TsoState s){
		// Subsumption test: memory and every process must be equal, and each buffer of s must be a
		// subset of the matching buffer here, so this state covers every buffer content that s
		// allows.
		if (memory.equals(s.memory) == false)
			return false;
		
		for (int i = 0; i < processes.length; i++){
			if (processes[i].equals(s.processes[i]) == false)
				return false;
		}

		//buffers
		for (int i = 0; i<buffers.length; i++){
			if (s.buffers[i].isSubsetOf(buffers[i]) == false)
				return false;
		}
		
		return true;
	}
	
	public int hashCode() {
        // Combines memory, processes, buffers and lock with XOR.
        return memory.hashCode() ^ Arrays.hashCode(processes) ^
        	Arrays.hashCode(buffers) ^ lock.hashCode(); 
    }

	//only to be called on a state which does contain a loop during cycle detection!
	private boolean checkStrongParallel(int p, BufferStoreContent[] mustBeStored) {
		// Called on last from cycleSimilar. It returns true only when this state itself ended an
		// earlier cycle of p and strongLoadEquivalent passes for its buffer of p, with a clone of
		// that buffer and of the memory on the receiving side.
		TsoState s = this;
		if (s != null){
			Buffer checkStrong = (Buffer)buffers[p].clone();
			Memory ownMemory = (Memory)memory.clone();
			if (s.cycleFlag && s.cycleProcess == p)
				if (checkStrong.strongLoadEquivalent(s.buffers[p], ownMemory, s.memory, mustBeStored))
					return true;
				else
					return false;
		}
		return false;
	}

	public int setStateNumbersAndText(int nbGlobalState, boolean printBuffers){
		// Numbers the subtree in preorder and returns the next free number; the parameter shadows
		// the field, so the field keeps the incoming value and the local counter moves on.
		// Example: a root with two leaf successors, called with 0, gets 0, its successors 1 and 2,
		// and the call returns 3.
		this.nbGlobalState = nbGlobalState;
		nbGlobalState++;
		
		text = this.nbGlobalState + ": (";
		for (int i = 0; i<processes.length; i++){
			text = text + processes[i].getControlLocation();
			text = text + ",";
		}
		text = text + memory.printMemory() + ")";
		// Cycle, deadlock, equality and inclusion notes follow the memory print; equalState and
		// includedIn must be set whenever stateType says so.
		if (cycleFlag == true)
			 text = text + " process " + cycleProcess + ": cycle found -> " + cycleFrom.getGlobalStateNb();
		if (deadlockFlag == true)
			 text = text + "deadlock nb " + nbDeadlock;
		if (stateType == Constants.STATE_TYPE_EQUAL || stateType == Constants.STATE_TYPE_INCL_EQ){
			 text = text + " -- eq: " + equalState.getGlobalStateNb();
		}
		if (stateType == Constants.STATE_TYPE_INCLUDED || stateType == Constants.STATE_TYPE_INCL_EQ){
			 text = text + " -- incl in: ";
			 for (int i = 0; i< includedIn.size(); i++){
			     AbstractState s = includedIn.elementAt(i);
		         text = text + s.getGlobalStateNb();
			     if (i<includedIn.size()-1)
				      text = text + ",";
			 }
		}
		if (succ != null)
			for (AbstractState as : succ){
				nbGlobalState = as.setStateNumbersAndText(nbGlobalState, printBuffers);
			}
		
		// Buffers are printed after the successors are numbered, so this output comes in
		// post-order while the numbering is in preorder.
		if (printBuffers){
			for (int i = 0; i < buffers.length; i++){
				String nbBuffer = this.nbGlobalState + "_" + i;
				buffers[i].printBuffer(nbBuffer);
			}
		}
		return nbGlobalState;
	}
	
	/**
	 * Post-order: a state lies on an error trace if it is an error, leads to one, or is equal to
	 * or included in a state that does.
	 */
	protected boolean computeErrorTraces(){
		boolean flag = false;
		errorTraceState = errorFlag;
		if (succ != null)
			for (AbstractState as : succ){
				if (((TsoState)as).computeErrorTraces())
					flag = true;
			}
		// For an equal or included state, the errorTraceState already stored on equalState, or on
		// any state in includedIn, is taken as it is.
		if ((stateType == Constants.STATE_TYPE_EQUAL || stateType == Constants.STATE_TYPE_INCLUDED
				|| stateType == Constants.STATE_TYPE_INCL_EQ)){
			if (equalState!=null)
				flag = flag | ((TsoState)equalState).errorTraceState;
			if (!flag && includedIn != null)
				for (AbstractState hState : includedIn)
					if (((TsoState)hState).errorTraceState){
						flag = true;
						break;
					}
		}
		errorTraceState = (flag || errorFlag);
		return errorTraceState;
	}
	
	/**
	 * Emits dot text for this state and recurses only into successors on an error trace; boxes
	 * mark equal or included states and a red fill marks error states. Buffers are printed as a
	 * side effect through printBuffer.
	 */
	protected String dotNodeTextErrorTraces(){
		if (!errorTraceState)
			return "";
		String h = nbGlobalState + " [label=\"" + text + "\"";
		if (stateType == Constants.STATE_TYPE_EQUAL || stateType == Constants.STATE_TYPE_INCL_EQ
				|| stateType == Constants.STATE_TYPE_INCLUDED){
			h = h + ",shape=box";
		}
		if (errorFlag){
			h = h + ",style=filled,color=red";
		}
		h = h + "];\n";
		if (succ != null)
			for (AbstractState as : succ){
				if (!((TsoState)as).errorTraceState)
					continue;
				h = h + nbGlobalState + " -> " + as.getGlobalStateNb();
				if (((TsoState)as).tFollowed!=null)
					h = h + " [label = \"" + ((TsoState)as).tFollowed.getLabelGlobalDot() + "\"]";
				h = h + "\n";
				h = h + ((TsoState)as).dotNodeTextErrorTraces();

			}
		for (int i = 0; i < buffers.length; i++){
			String nbBuffer = nbGlobalState + "_" + i;
			buffers[i].printBuffer(nbBuffer);
		}
		return h;
	}

	protected void printCurrentTrace(){
		//nothing to do.
	}
	
	public Transition searchLastRelaxation() throws NoRelaxationException{
		// Walks back to the nearest state reached by a load that read while its buffer was not
		// empty, and returns the last store before it by that state's advancing process. Reaching
		// the root without one throws NoRelaxationException.
		if (TSORelaxation)
			return getTransitionBeforeMFence();
		if (pred != null)
			return ((TsoState)pred).searchLastRelaxation();
		throw new NoRelaxationException();
	}
	
	//throws an InternalError if no crucial relaxation is included
	public Set<Transition> getAllRelaxations(){
		// Collects, for every load-like step on the path whose process still has buffer content
		// after it, the nearest earlier store of that process. The scan continues from the store
		// found, so steps between that store and the load are not checked again.
		Set<Transition> relaxations = new HashSet<Transition>();
		outer:
		for (TsoState s = this; s.pred != null; s = (TsoState)s.pred){
			// The buffer is checked in the state after the load, so any narrowing done by the load
			// is already applied.
			if ((s.operationType == Constants.OPERATION_LOAD || s.operationType == Constants.OPERATION_LOAD_VAL
					|| (s.operationType == Constants.OPERATION_BOOLEAN && s.tFollowed.getAction().containsLoad() != -1))
					&& !s.buffers[s.advancedProcess].isEmptyString()){
				//go back to the preceding store of the loading process
				int loading = s.advancedProcess;
				do {
					// With no earlier store the do-while reaches the root; continue outer then
					// tests s.pred, which is null, so the scan ends.
					if (s.pred == null)
						continue outer;
					s = (TsoState)s.pred;
				} while (s.getAdvancedProc() != loading || s.getOperationType() != Constants.OPERATION_STORE);
				if (!relaxations.contains(s.tFollowed))
					relaxations.add(s.tFollowed);
			}
		}
		// A path with no such load leaves the set empty and raises InternalError.
		if (relaxations.isEmpty()){
			throw new InternalError("impossible to not find a crucial relaxation");
		}
		return relaxations;
	}
	
	public Transition getTransitionBeforeMFence(){
		// Finds the nearest earlier store by the process that advanced into this state; reaching
		// the root without one raises InternalError.
		TsoState s = this;
		while (s.pred!=null){
			s = (TsoState)s.pred;
			if (s.getAdvancedProc() == advancedProcess && s.getOperationType() == Constants.OPERATION_STORE)
				return s.tFollowed;
		}
		throw new InternalError("must find a store operation before the load");
	}
	

	/**
	 * A deadlock here means every buffer accepts the empty string and every enabled transition is
	 * a commit, which includes having none enabled at all.
	 */
	public boolean check4Deadlock(ControlGraphs a_controlGraphs) throws SuffixException{
		//all buffers must accept the empty string
		for (Buffer b : buffers)
			if (!b.acceptsEmptyString())
				return false;
		//all enabled transitions are commits
		boolean b = true;
		// computeEnabled drops disabled transitions, so only enabled ones are tested; with
		// deadlock checking on, it also runs check4Deadlock(Vector) on this state.
		Vector<TransitionAndSuccessor> t = computeEnabled(a_controlGraphs);
		for (TransitionAndSuccessor tANDAbS : t){
			if (tANDAbS.getTransition().getType() != Constants.OPERATION_COMMIT){
				b = false;
				break;
			}
		}
		if (b){
			// countDeadlocks is incremented and its new value becomes this state's deadlock
			// number.
			deadlockFlag = true;
			countDeadlocks++;
			nbDeadlock = countDeadlocks;
			return true;
		}
		return false;
	}
	
	public boolean isDeadlockState(){
		return deadlockFlag;
	}


	/**
	 * Expects the vector before removeDisabledTransitions. It is a deadlock when every buffer
	 * accepts the empty string and there is at least one non-commit transition, none of which has
	 * a successor. Example: two process transitions with null states plus one enabled commit mark
	 * a deadlock; with no process transitions at all, b stays false.
	 */
	public boolean check4Deadlock(Vector<TransitionAndSuccessor> vect){
		//all buffers must accept the empty string
		for (Buffer b : buffers)
			if (!b.acceptsEmptyString())
				return false;
		//there are non-commit transitions and all of them are disabled.
		boolean b = false;
		for (TransitionAndSuccessor tANDAbS : vect){
			if (tANDAbS.getTransition().getType() != Constants.OPERATION_COMMIT){
				b = true;
				if (tANDAbS.getAbstractState()!=null){
					b = false;
					break;
				}
			}
		}
		if (b){
			deadlockFlag = true;
			countDeadlocks++;
			nbDeadlock = countDeadlocks;
			return true;
		}
		return false;
	}
}
