package modelchecker.sc;

import buffer.Buffer;
import buffer.BufferStoreContent;

import dorteza.ControlGraphs;
import dorteza.Transition;
import dorteza.actions.Assign;
import dorteza.actions.LDV;
import dorteza.actions.ST;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import modelchecker.AbstractState;
import modelchecker.Memory;
import modelchecker.MemoryVariable;

import options.Constants;

/**
 * 
 * a state of a program is determined by the control locations 
 * of each concurrent process and the values of each shared 
 * variable.
 *
 */
public class SCState extends AbstractState {

	/**
	 * Set by computeSuccessors, and read by the step methods when they push global memory.
	 */
	ControlGraphs controlGraphs;
		
	public SCState(AbstractState pred, Memory mem, modelchecker.Process[] processes) {
		super(pred, mem, processes);
	}
		
	@Override
	public Object clone(){
		return super.clone();
	}
	
	@Override
	public boolean equals(Object anObject){
		// Equality comes from AbstractState. hashCode below must stay consistent with it, or the
		// visited set will miss equal states.
		if(!super.equals(anObject))	return false;
		if(!(anObject instanceof SCState))	return false;
		
		return true;
	}
	
	@Override
	public int hashCode(){
		return this.memory.hashCode() ^ Arrays.hashCode(processes) ^ this.lock.hashCode();
	}
	
	@Override
	public String toString(){
		text = nbGlobalState + ": (";
		for (int i=0; i<processes.length;++i) {
			text += processes[i].getControlLocation();
			text += ",";
		}
		text += this.memory.printMemory() + ")";
		return text;
	}

	/**
	 * computes all successor for each concurrent process with respect to sequential consistency
	 */
	public Vector<AbstractState> computeSuccessors(ControlGraphs controlGraphs) {
		this.controlGraphs = controlGraphs;
		succ = new Vector<>();
		
		for (int i=0; i<processes.length; ++i) { // each process
			Iterator<Transition> iterator = processes[i].getCurrentNode().getTransitionsIterator();	
			
			while (iterator.hasNext()) { // each outgoing transition	
				Transition t = iterator.next();	
				SCState q  = computeSuccessor(t, i);	
				succ.add(q);
			}
		}
		return succ;
	}
	
	public void removeDisabledSucc() {
		for (Iterator<AbstractState> iterator = succ.iterator(); iterator.hasNext();) {
			AbstractState q = iterator.next();
			if (q == null){
				iterator.remove();
			}
		}
	}
	
	/**
	 * automatically computes the successor state 
	 * to state_ with respect to the transition 
	 * and the corresponding advanced process  
	 */
	private SCState computeSuccessor(Transition t, int advancedProcess) {
		SCState q = null;	
		// Commit transitions have no meaning without store buffers, so they are rejected.
		switch (t.getType()) {
			case Constants.OPERATION_STORE: q = store(t, advancedProcess); 
						break;
			case Constants.OPERATION_LOAD: 	q = load(t, advancedProcess);
						break;
			case Constants.OPERATION_MFENCE:	q = mfence(t, advancedProcess);
						break;	
			case Constants.OPERATION_SFENCE:	q = sfence(t, advancedProcess);
						break;	
			case Constants.OPERATION_LOAD_VAL: 	q = loadVal(t, advancedProcess);
						break;			
			case Constants.OPERATION_COMMIT: throw new InternalError("no commits in SC");
			case Constants.OPERATION_LOCAL: q = local(t, advancedProcess);
						break;
			case Constants.OPERATION_LOCK: q = lock(t, advancedProcess);
						break;
			case Constants.OPERATION_UNLOCK: q = unlock(t, advancedProcess);
						break;
			case Constants.OPERATION_BOOLEAN: 	q = boolOp(t, advancedProcess);
						break;
			default: throw new InternalError("something special to happen - " + t.getType()); 
		}
		return q;
	}
	
	/** 
	 * computes the successor of a local transition.
	 * creates a new state q as a copy of state_. 
	 * modifies the control locations for process i 
	 * when process i executes its transition from 
	 * s.processes[i]->s.processes[controlEnd] 
	 * return the successor
	 */
	private SCState local(Transition tFollowed, int advancedProcess) {
		// The guard is evaluated with the process's local memory pushed into the control-graph
		// memory. A false guard gives null, which marks the transition disabled.
		SCState q = (SCState) clone();		

		q.processes[advancedProcess].pushLocalMem2DorteZaMem();
		if (!tFollowed.isTrue((Buffer) null))
			return null;
		
		if (tFollowed.getAction().type() != Constants.STATEMENT_EXPRESSION)
			tFollowed.apply(null);	
		
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		q.processes[advancedProcess].popLocalMemFromDorteZaMem();
		
		q.bSC = null;
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_LOCAL;
		return q;
	}
	
	/**
	 * computes the successor of a load transition; 
	 * creates a new state q as a copy of state;
	 * modifies the control locations for process i 
	 * when process i executes a transition. 
	 */
	private SCState load(Transition tFollowed, int advancedProcess) {
		// Shared-memory access is enabled only when the lock is free (-1) or held by this process.
		if (lock.locked() != advancedProcess && lock.locked() != -1 )
			return null;
				
		SCState q = (SCState) clone();		
		Buffer buffer = emptyBuffer();							
		q.processes[advancedProcess].pushLocalMem2DorteZaMem();	// concatenate local variables with local variables in memory
		// Globals come from this state's memory, which q has just copied and not yet changed.
		pushGlobalMem2ControlGraphsMem(controlGraphs);	// concatenate the global variables with memory
		if (!tFollowed.isTrue(buffer)) 
			return null;

		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode()); // increase location within the process
				
		q.bSC = null;
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_LOAD;
		return q;
	}
	
	/**
	 * computes the successor of a store transition.
	 * creates a new state q as a copy of state; 
	 * modifies the control locations for process i 
	 * when process i executes a transition
	 * 
	 * The update depends on the memory model.
	 */
	private SCState store(Transition tFollowed, int advancedProcess){
		if (lock.locked() != advancedProcess && lock.locked() != -1 )
			return null;
		
		SCState q = (SCState) clone();
		Buffer buffer = emptyBuffer();							
		pushGlobalMem2ControlGraphsMem(controlGraphs); 
		q.processes[advancedProcess].pushLocalMem2DorteZaMem();
		
		ST st = (ST) tFollowed.getAction();		
		// The action writes its value into the fresh buffer. getStoreContent then reads it back,
		// and it goes straight into q's memory, because sequential consistency has no store
		// buffering.
		tFollowed.apply(buffer);									
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode()); // increase location within the process
		BufferStoreContent content = st.getStoreContent(buffer);
		
		q.memory.setMemory(content.getId(), content.isBool(), content.intValue(), content.boolValue()); /* store the written value */			

		q.bSC = content;	
				
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_STORE;
		return q;	
	}
	
	/**
	 * creates a successor state for loadValue and modifies 
	 * the control locations for the changing processes 
	 *
	 */
	private SCState loadVal(Transition tFollowed, int advancedProcess) {		
		if (lock.locked() != advancedProcess && lock.locked() != -1 )
			return null;
		
		BufferStoreContent bSC = null;

		SCState q = (SCState) clone();
		int id = ((Assign) tFollowed.getAction()).loadsVar();
		// The loaded value is taken from the successor's memory and wrapped as buffer content, so
		// the Assign can apply it like a buffered value.
		MemoryVariable mV = q.memory.getMemoryVariableAt(id);
		LDV lDV = (LDV) ((Assign) tFollowed.getAction()).getExpression();
		BufferStoreContent content = new BufferStoreContent(id, mV.isBool(), mV.boolValue(), mV.intValue(), lDV.getGlobalVariable().getName(), null);		
		
		q.processes[advancedProcess].pushLocalMem2DorteZaMem();
		pushGlobalMem2ControlGraphsMem(controlGraphs);
		((Assign) tFollowed.getAction()).apply(content);	
		
		/* pop local variables from memory */
		q.processes[advancedProcess].popLocalMemFromDorteZaMem();												
		
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode()); // increase location within the process
		q.bSC = bSC;
		
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_LOAD_VAL;
		return q;	
	}
	
	/**
	 * creates a successor state for boolOp and modifies 
	 * the control locations for the changing processes
	 */
	private SCState boolOp(Transition tFollowed, int advancedProcess) {
		SCState q = (SCState) clone();
		q.processes[advancedProcess].pushLocalMem2DorteZaMem();
		pushGlobalMem2ControlGraphsMem(controlGraphs);
		// The guard is checked first. The lock only matters when the transition actually loads a
		// global (containsLoad is not -1).
		if (!tFollowed.isTrue(emptyBuffer()))
			return null;

		if (tFollowed.containsLoad() != -1) {
			if (lock.locked() != advancedProcess && lock.locked() != -1 )
				return null;
		}
		
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		q.bSC = null;
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_BOOLEAN;
		return q;
	}
	
	/**
	 * creates a successor state for lock and modifies 
	 * the control locations for the changing processes
	 */
	private SCState lock(Transition tFollowed, int advancedProcess) {
		BufferStoreContent bSC = null;
		// The process that already holds the lock may take it again.
		if (lock.locked() != -1 && lock.locked() != advancedProcess)
			return null;
		SCState q = (SCState) clone();
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		q.lock.getLock(advancedProcess);
		q.bSC = bSC;
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_LOCK;
		return q;
	}
	
	/**
	 * creates a successor state for unlock and modifies 
	 * the control locations for the changing processes
	 *
	 */
	private SCState unlock(Transition tFollowed, int advancedProcess) {
		if (lock.locked() != advancedProcess && lock.locked() != -1 )
			return null;
		SCState q = (SCState) clone();
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		q.bSC = null;
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_UNLOCK;
		// The lock is released only in the successor.
		q.lock.releaseLock();
		return q;
	}
	
	/**
	 * creates a successor state for mfence and modifies 
	 * the control locations for the changing processes 
	 */
	private SCState mfence(Transition tFollowed, int advancedProcess) {
		SCState q = (SCState) clone();
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());	
		q.bSC = null;
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_MFENCE;
		return q;
	}
	
	/**
	 * creates a successor state for sfence and modifies 
	 * the control locations for the changing processes 
	 */
	private SCState sfence(Transition tFollowed, int advancedProcess) {
		SCState q = (SCState) clone();
		q.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());	// increase location within the process
		q.bSC = null;
		q.pred = this;
		q.succ = null;
		q.advancedProcess = advancedProcess;
		q.tFollowed = tFollowed;
		q.operationType = Constants.OPERATION_SFENCE;
		return q;
	}
	
	/**
	 * returns an empty buffer to store local values which are going to be stored
	 */
	private Buffer emptyBuffer() {
		// A new buffer is returned on each call, so nothing carries over from one transition to
		// the next.
		return new Buffer();	
	}

	/**
	 * Set the state number for this state
	 * iterate over succ and set numbers for them
	 */
	@Override
	public int setStateNumbersAndText(int startval, boolean bChangeValue){		
		// Numbers are given in pre-order, and the return value is the next free number. For
		// example, a root with two leaf successors numbered from 0 gets 0, 1, 2 and returns 3.
		nbGlobalState = startval;
		startval++;
		text = nbGlobalState + ": (";
		for (int i=0; i<processes.length;++i) {
			text += processes[i].getControlLocation();
			text += ",";
		}
		text += this.memory.printMemory() + ")";
		// An equal state was stored earlier in the same depth-first order, so it already has its
		// number when this text is built.
		if (stateType == Constants.STATE_TYPE_EQUAL)
			text += " -- eq: " + equalState.getGlobalStateNb();
		
		if (succ != null)	{
			// visit all successors
			for (AbstractState q : succ) {
				if (q != null)
					startval = q.setStateNumbersAndText(startval, bChangeValue);
			}
		}
		return startval;
	}
	
	@Override
	protected boolean computeErrorTraces() {
		boolean flag = false;
		// normal state
		if (stateType == Constants.STATE_TYPE_NEW) {
			// Null successors have already been removed by the explorer, so no null check is
			// needed here.
			for (AbstractState q : succ) {
				if (((SCState)q).computeErrorTraces())
					flag = true;
			}
		}
		// full visited state  // copy the value of the equalState
		else if (stateType == Constants.STATE_TYPE_EQUAL) {
			// A revisited state is on an error trace exactly when its equal state is.
			flag = ((SCState) equalState).errorTraceState;
		}
		errorTraceState = flag || errorFlag;		
	
		return errorTraceState;
	}
	
	@Override
	public String dotNodeTextErrorTraces() {
		String t = "";
		if (!errorTraceState) {
			return t;
		}
	
		// Only states on an error trace appear in the DOT output. Equal and included states are
		// drawn as boxes.
		t = nbGlobalState + " [label=\"" + text + "\"";
		if (stateType == Constants.STATE_TYPE_EQUAL || stateType == Constants.STATE_TYPE_INCL_EQ ||
				stateType == Constants.STATE_TYPE_INCLUDED)
				t += ",shape=box";
			
		if (errorFlag) {
			t += ",style=filled,color=red"; 	
			System.out.println("error state nb: " + nbGlobalState);
			printStackTrace();
			System.out.println();
		}
			
		t += "];\n";

		if (succ != null)	{
			for (AbstractState q : succ) {
				// Edges are drawn only to successors that are on an error trace.
				if (!((SCState)q).errorTraceState)
					continue;
				
				t += nbGlobalState + " -> " + q.getGlobalStateNb();
				if (((SCState)q).tFollowed != null)
					t += " [label = \"" + ((SCState)q).tFollowed.getLabelGlobalDot() + "\"]";
				t += "\n";
				
				t += ((SCState)q).dotNodeTextErrorTraces();
			}
		}
		
		if (equalState != null && ((SCState) equalState).errorTraceState) {
			t += nbGlobalState + " -> " + equalState.getGlobalStateNb();
			t+= " [label = \"equals\"]";
			t += "\n";
		}
		
		return t;
	}
	
	@Override
	protected void printCurrentTrace() {}

	public boolean check4Deadlock(ControlGraphs controlGraphs) {
		// A state with no outgoing transitions has terminated, so it is not a deadlock. Only a
		// state whose transitions are all disabled counts: for example, two transitions that both
		// give null.
		if (succ.size() == 0) {
			return false;
		}
		for (AbstractState q : succ) {
			if (q != null) {
				return false;
			}
		}
		
		deadlockFlag = true;
		// The counter is incremented before assignment, so the first deadlock gets number 1.
		nbDeadlock = ++countDeadlocks;
		return true;
	}
}
