package modelchecker.pso;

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
import dorteza.actions.SfenceStatement;

import exceptions.BufferSfenceException;
import exceptions.NoRelaxationException;
import exceptions.SuffixException;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import modelchecker.AbstractState;
import modelchecker.Memory;
import modelchecker.MemoryVariable;
import modelchecker.TransitionAndSuccessor;

import options.Constants;
import options.Options;

/**
 * A global state under partial store order. Every execution thread has one store buffer per global
 * variable, kept flat so that thread i and variable j sit at buffers[i*nbGlobalVars+j]; with 3
 * globals, thread 2's buffer for variable 1 is index 7. Each thread also has a TSO-like buffer
 * that replays its stores as long as commits can be taken from it. The first commit it cannot
 * replay sets PSOrelaxation.
 */
public class PsoState extends AbstractState implements Cloneable{

	/** the buffers */
	private Buffer[] buffers;  //this is the BUFFER[][] matrix such that index of execution thread i and variable j is 
								//already converted here: buffers[i*nbGlobalVars+j] -> uniform index
	
	private Buffer[] TSOlikeBuffer;	// one TSO-like buffer per execution thread
	
	/** holds the information which other global states (from other nodes) are included in this one */
	private Vector<AbstractState> includedIn=null;
	
	/** holds the information which other global states (from the same node, or reference 
	 * for equivalent states from other nodes) are included in this one or equal to this one (has to be a super set) */
	private Vector<AbstractState> includingOrEquals=null;
	
	/** is true if this state was reached via a cleared store buffer */
	private boolean bufferCleared = false;
	
	/**
	 * the ControlGraphs object
	 */
	private ControlGraphs controlGraphs;
	
	/** this is the delay-set for this state and contains Vectors of Transition objects.
	 * 	This is used in conjunction with P-Bounding to transform
	 *  a scheduling constraint into a delaying constraint.
	 */
	private Vector <Vector <Transition>> delay = new Vector<Vector <Transition>> ();
	
	/** this flag is used to enable cycle detection */
	private boolean cycleFlag = false;
	
	/** if cycleFlag is true, this field gives the corresponding predecessor state */
	private PsoState cycleFrom = null;

	/** determines the type of cycle */
	private int cycleType = Constants.CYCLE_NO;  //no cycle, strong cycle, or semi-strong: weak cycle with suffix
	
	/** this field gives the process in which a cycle was detected */
	private int cycleProcess = -1;  //the execution thread index in which a cycle was detected
	
	/** the cycle suffix if any */
	private Buffer[] suffixCycle;
	
	/** the TSO-like suffix cycle if any */
	private Buffer suffixCycleTSO;
	
	/** the ith flag is set to true whenever the TSO-like buffer of execution thread i is still being constructed */
	private boolean[] constructTSOBuffer;
	
	/** flag is set to true if the buffer was reduced */
	private boolean reducedBuffer = false;
	
	/** flag is set to true if the last commit could not be simulated by the TSO-like buffer */
	private boolean PSOrelaxation = false;
	
	/**
	 * 
	 * @param pred
	 * @param memory
	 * @param processes
	 * @param buffers
	 */
	public PsoState( AbstractState pred, Memory memory, modelchecker.Process[] processes, Buffer[] buffers )
	{
		// The buffers array is kept by reference. Its length must be the number of processes times
		// the number of global variables, or the index arithmetic used throughout goes out of
		// range.
		super(pred, memory, processes);
		this.buffers = buffers;

		//create the TSO like buffer (remark: these buffers are nondeterminisic)
		TSOlikeBuffer = new Buffer[processes.length];
		// Every TSO-like buffer starts empty and under construction.
		constructTSOBuffer = new boolean[processes.length];
		for (int i=0; i<TSOlikeBuffer.length; i++){
			TSOlikeBuffer[i] = new Buffer();
			constructTSOBuffer[i] = true;
		}
	}
	
	public Buffer getTSOlikeBuffer(int id){
		// Returns a clone, so callers cannot change this state's TSO-like buffer.
		return (Buffer) this.TSOlikeBuffer[id].clone();
	}
	
	
	/**
	 * puts together the text which will be shown to the user to show this state
	 */
	public String toString()
	{
		// Overwrites the cached text field, which the dot output later reuses.
		this.text = this.nbGlobalState+": (";
		for (int i = 0; i < this.processes.length; i++)
		{
			this.text += this.processes[i].getControlLocation();
			this.text += ",";
		}
		this.text += this.memory.printMemory() + ")";
		return this.text;
	}
		
	/**
	 * set the bufferCleared flag
	 * @param bufferCleared
	 */
	public void setBufferClearedFlag(boolean bufferCleared)
	{
		this.bufferCleared = bufferCleared;
	}
	
	/**
	 * adds a state to the "includingOrEquals" vector
	 * @param abstractState
	 */
	public void addIncludingOrEqualState(AbstractState abstractState){
		// Created lazily and stays null until the first state is added.
		if (this.includingOrEquals == null){
			this.includingOrEquals = new Vector<AbstractState>();
		}
		this.includingOrEquals.add(abstractState);
	}
	
	/**
	 * if the buffers ere cleared, they are now empty
	 * @return
	 */
	public boolean emptyBuffers()
	{
		// Reports only the flag; the buffers themselves are not inspected.
		return this.bufferCleared;
	}
	
	/**
	 * sets the includedIn vector, which gives the other global states which are included in this one.
	 * If this global state is for example reached, then all included global states are also reached
	 * and do not have to be computed (do not even have to be put to the stack)
	 * @param includedIn
	 */
	public void setIncludingVector(Vector<AbstractState> includedIn)
	{
		// Stores the given vector by reference into includedIn.
		this.includedIn = includedIn;
	}
	
	/**
	 * 
	 * Computes the successor of this global state for the transitions given 
	 * (see description for the superset of this function).
	 * @param controlGraphs
	 * @param intransitions
	 * @throws SuffixException 
	 */
	public Vector<TransitionAndSuccessor> computeT(ControlGraphs controlGraphs, Vector<Transition> intransitions)
		throws SuffixException
		{
		// controlGraphs must be set before computeSuccessor runs, since every handler reads the
		// global variable count from it. Unlike computeT(ControlGraphs), this variant does no
		// deadlock check and no persistent-set reduction. It uses the thread recorded in each
		// transition.
		Vector<TransitionAndSuccessor> t = new Vector<TransitionAndSuccessor>();

		//set attribute controlGraphs such that we do not have to carry this object
		//from interface to interface
		this.controlGraphs = controlGraphs;
		
		//iterate over all given transitions
		Iterator<Transition> transitionIterator = intransitions.iterator();
		while(transitionIterator.hasNext()){
			
			Transition transition = transitionIterator.next();
			
			/* get the successor state for the transition */
			Vector<PsoState> successors = this.computeSuccessor(transition,transition.getNbProcess());
			
			if (successors != null){
				/* add the successor to the temporary vetor */
				for(PsoState s:successors){
					// A null entry marks a disabled transition and is left out.
					if(s!=null)
						t.add(new TransitionAndSuccessor(transition, s));
				}
			}
		}
		
		/* remove the disabled transitions */
		removeDisabledTransitions(t);
		return t;
	}
	
	/**
	 * 
	 * Computes the successor of the global state. The returned vector of
	 * <transition, stateSucc> pairs contains for each transition a global
	 * state that is an abstraction of the successor global state.
	 * @param controlGraphs
	 * @throws SuffixException 
	 */
	public Vector<TransitionAndSuccessor> computeT(ControlGraphs controlGraphs)
		throws SuffixException
	{
		// The order below matters. check4Deadlock(Vector) counts non-commit entries whose
		// successor is null, and the persistent-set step also runs before removal. So both must
		// see the full vector before removeDisabledTransitions drops the null entries.
		Vector<TransitionAndSuccessor> t = new Vector<TransitionAndSuccessor>();

		//set attribute controlGraphs such that we do not have to carry this object
		//from interface to interface
		this.controlGraphs = controlGraphs;
		
		computeTransitionsAndSuccessors(t);
		
		//check whether there is a deadlock
		if (Options.getProperty() == Constants.PROPERTY_DEADLOCK) {
			// Runs only when the checked property is 1. It must see the disabled entries, which
			// are still in t here.
			check4Deadlock(t); //check for deadlock
		}
		
		//compute persistent set
		computePersistentSet(t);
		
		//remove disabled transitions (succ is NULL)
		removeDisabledTransitions(t);
		
	    return t;
	}
	
	/**
	 * 
	 * Computes the enabled transitions and their successor for a given global state.
	 * The returned vector of
	 * <transition, stateSucc> pairs contains for each transition a global
	 * state that is an abstraction of the successor global state.
	 * @param controlGraphs
	 * @throws SuffixException 
	 */
	public Vector<TransitionAndSuccessor> computeEnabled(ControlGraphs controlGraphs)
		throws SuffixException
	{
		// Same as computeT(ControlGraphs) without the persistent-set reduction, so every enabled
		// transition is returned. check4Deadlock(ControlGraphs) relies on this.
		Vector<TransitionAndSuccessor> t = new Vector<TransitionAndSuccessor>();

		//set attribute controlGraphs such that we do not have to carry this object
		//from interface to interface
		this.controlGraphs = controlGraphs;
		
		//get all enabled transitions
		computeTransitionsAndSuccessors(t);
		
		//check whether there is a deadlock
		if (Options.getProperty() == Constants.PROPERTY_DEADLOCK) {
			check4Deadlock(t); //check for deadlock
		}
		
		//remove disabled transitions (succ is NULL)
		removeDisabledTransitions(t);
		
	    return t;
	}
	
	
	/**
	 * 
	 * Computes the transitions and their successors for a given global state: the transitions
	 * of the current control nodes of all processes and the commit transitions of all buffers.
	 * The computed <transition, stateSucc> pairs are added to the given vector.
	 * @param t
	 * @throws SuffixException 
	 */
	private void computeTransitionsAndSuccessors(Vector<TransitionAndSuccessor> t)
	throws SuffixException
	{	
		//a reference to the corresponding transition and control node
		Node currentNode = null;
		Transition tFollowed = null;
		
		// Program transitions of all threads come first and commit transitions are appended after
		// them. onlyLocalTransitions and noCommits stop at the first commit and so only inspect
		// program transitions.
		for (int i=0; i<this.processes.length; i++)
		{
			/* iterate over all available transitions */
			Iterator<Transition> transitionIterator = this.processes[i].getCurrentNode().getTransitionsIterator();
			while(transitionIterator.hasNext()){
				
				tFollowed = transitionIterator.next();
				
				/* get the successor state for the current transition */
				Vector<PsoState> successors = this.computeSuccessor(tFollowed,i);
				
				if (successors != null){		
					/* add the successor to the temporary vetor */
					for(PsoState s:successors){
						t.add(new TransitionAndSuccessor(tFollowed,s));
					}
				}
			}
		}
		
		/* add the additional transition that represents storing a value from the buffer to the memory */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		for (int i=0; i< this.processes.length; i++)
		{
			for (int varIdx=0; varIdx<nbGlobalVars; varIdx++){
				
				// Null means this buffer offers no commit. Each char is turned back into a store
				// content by BufferContent.getStoreContent.
				char[] commitOptions = this.buffers[i*nbGlobalVars+varIdx].getOutTransitionsFromInit();
				if (commitOptions != null){
					
					// A commit is a self-loop on the thread's current node, so the control
					// location does not change.
					currentNode = this.processes[i].getCurrentNode();
					for (char commit : commitOptions){
					
						/* get the content of the possible commit from the buffer */
						BufferStoreContent bSC = BufferContent.getStoreContent(commit);
						
						/* get the action of the transition */
						Commit action = new Commit(this.processes[i], bSC, this.controlGraphs.getDorteZa(i));
						
						/* create the (abstract) transition for the commit */
						tFollowed = new Transition(currentNode, currentNode, "Commit",i,null,Constants.OPERATION_COMMIT,action);
						
						/* compute the successor */
						for (PsoState s : computeSuccessor(tFollowed,i)){
						
							/* store and continue */
							t.add(new TransitionAndSuccessor(tFollowed, s));
						}
					}
				}	
			}
		}
	}

	/**
	 * Computes the corresponding successor for a given transition
	 * @param tFollowed
	 * @param execThread
	 * @throws SuffixException 
	 */
	private Vector<PsoState> computeSuccessor(Transition tFollowed, int execThread)
	throws SuffixException{
		
		Vector<PsoState> returnvector;
		
		// Each handler returns a vector holding either its successors or a single null when the
		// transition is disabled. An unknown type code ends in InternalError.
		switch(tFollowed.getType()){
		case Constants.OPERATION_STORE: // store
			returnvector = this.store(tFollowed, execThread);
			break;
		case Constants.OPERATION_LOAD: // load
			returnvector = this.load(tFollowed, execThread);
			break;
		case Constants.OPERATION_LOAD_VAL: // assignment of a loaded value
			returnvector = this.loadVal (tFollowed, execThread);
			break;
		case Constants.OPERATION_COMMIT: // commit
			returnvector = this.commit(tFollowed, execThread);
			break;
		case Constants.OPERATION_MFENCE: // mfence
			returnvector = this.mfence(tFollowed, execThread);
			break;
		case Constants.OPERATION_LOCAL: // local
			returnvector= this.local (tFollowed, execThread);
			break;
		case Constants.OPERATION_LOCK: // lock
			returnvector = this.lock (tFollowed, execThread);
			break;
		case Constants.OPERATION_UNLOCK: // unlock
			returnvector = this.unlock(tFollowed, execThread);
			break;
		case Constants.OPERATION_BOOLEAN: // boolean operation
			returnvector = this.boolOp(tFollowed, execThread);
			break;
		case Constants.OPERATION_SFENCE: // sfence
			returnvector = this.sfence(tFollowed, execThread);
			break;
		default:
			throw new InternalError("something special to happen - "+tFollowed.getType());
		}

		// Every successor starts from a clone of this state, so the inherited cycle, delay,
		// equality and inclusion bookkeeping is wiped before cycle detection runs. The reset must
		// come first, because cycleDetection may set cycleFlag, cycleFrom and the suffixes on the
		// same successor. Null entries mark disabled transitions and are passed through unchanged.
		for (PsoState succ : returnvector){
			if (succ != null){
				succ.cycleFlag = false;
				succ.cycleFrom = null;
				succ.cycleType = Constants.CYCLE_NO;
				succ.suffixCycle = null;
				succ.suffixCycleTSO = null;
				succ.cycleProcess = -1;
				succ.errorFlag = false;
				succ.delay.clear();
				succ.equalState = null;
				if (succ.includedIn != null)
					succ.includedIn.clear();
				succ.fromDelayFlag = false;
				succ.stateType = Constants.STATE_TYPE_UNKNOWN;
			}
			
			//check for a possible cycle
			if (succ != null)
				succ.cycleDetection(succ.advancedProcess);
		}
		return returnvector;
	}
	
	/**
	 * compute the successor when a commit is executed on the buffer
	 * @param tFollowed
	 * @param advancedProcess
	 * @return
	 */
	private Vector<PsoState> commit(Transition tFollowed,	int advancedProcess) {
	
		// Commits of advancedProcess only. A content id equal to Options.getNbGlobalVars() means
		// one commit over all of the thread's buffers. In that case memory is not written and the
		// TSO-like buffer is left alone. Any other id commits one variable's buffer into memory.
		Vector<PsoState> successors = new Vector<PsoState>();
		PsoState psoState = (PsoState) this.clone();
			
		/* get the corresponding information and number of global variables */
		Commit commitInfo = (Commit) tFollowed.getAction();
		BufferStoreContent bufferStoreContent = commitInfo.getBufferStoreContent();
		int variableIndex=bufferStoreContent.getId();
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
	
		/* save temporarily the control graph memory into global memory */
		this.pushGlobalMem2ControlGraphsMem(this.controlGraphs);
		
		/* store local memory back into the control graph */
		psoState.processes[advancedProcess].pushLocalMem2DorteZaMem();
		
		/* did not buffer sfence before */
		psoState.reducedBuffer = false;
		
		// The first buffer that cannot take the commit disables it. Buffers changed before that
		// point belong to the discarded clone only.
		if (bufferStoreContent.getId()==Options.getNbGlobalVars()){ // simulates all buffers
			
			for (int varIndex=0; varIndex< nbGlobalVars; varIndex++){
			
				char c = BufferContent.getChar(bufferStoreContent);
		
				if (!psoState.buffers[advancedProcess*nbGlobalVars+varIndex].checkPossibleCommit(c))
		    	{
			    	successors.add(null);
			    	return successors;
				}
				
				tFollowed.apply(psoState.buffers[advancedProcess*nbGlobalVars+varIndex]);
			}
			
		}
		else {
			
			/* check whether the commit is executable on the current buffer */
			Buffer bToCommit = psoState.buffers[advancedProcess*nbGlobalVars+variableIndex];
			// Disabled when this variable's buffer cannot commit the given content.
			if (!bToCommit.checkPossibleCommit(BufferContent.getChar(bufferStoreContent)))
				{
			    	successors.add(null);
			    	return successors;
				}
			
			/* commit the value to a value of the memory */
			tFollowed.apply(bToCommit);
			
			/* apply the commit also on all other buffers to keep intact the dependencies between the buffer contents */
			Vector<Buffer> buffersToCheck = new Vector<Buffer>();
			// This thread's slice of the buffers: with 3 globals and thread 1, indices 3, 4 and 5.
			for (int varIndex=0; varIndex< nbGlobalVars; varIndex++){
				buffersToCheck.add(psoState.buffers[advancedProcess*nbGlobalVars+varIndex]);
			}
			try {
				// True means some buffer changed. An exception disables the commit, and the clone
				// with its partly updated buffers is dropped.
				if (this.updateBuffersForSfence(buffersToCheck,variableIndex))
					psoState.reducedBuffer=true;
			} catch (BufferSfenceException e) {
				successors.add(null);
		    	return successors;
			}
			
			/* if the TSO-like buffer is still being constructed */
			if (this.constructTSOBuffer[advancedProcess]){
				Buffer TSOlikeBuffer2Commit = psoState.TSOlikeBuffer[advancedProcess];
				if (TSOlikeBuffer2Commit.checkPossibleCommit(BufferContent.getChar(bufferStoreContent))){
					psoState.PSOrelaxation = false;
					tFollowed.apply(TSOlikeBuffer2Commit);
					psoState.constructTSOBuffer[advancedProcess] = true;
				}
				else {
					psoState.PSOrelaxation = true; //relaxation
					psoState.constructTSOBuffer[advancedProcess] = false;
					psoState.TSOlikeBuffer[advancedProcess].resetBuffer();
				}
			}
			
			/* restart the construction of the TSO-like buffer once all buffers are empty */
			if (!this.constructTSOBuffer[advancedProcess] && psoState.restartTSOBufferConstruction(advancedProcess)){
				psoState.TSOlikeBuffer[advancedProcess].resetBuffer();
				psoState.constructTSOBuffer[advancedProcess] = true;
			}
			
			/* predicate checking -- always false when buffer is empty! */
			if (!bToCommit.isEmpty()){
				
				/* check the lock */
				if ((lock.locked()==advancedProcess)||(lock.locked()==-1)){
	
					/* finally apply the commit to the memory */
					psoState.memory.setMemory(bufferStoreContent.getId(), 
	    					bufferStoreContent.isBool(), 
	    					bufferStoreContent.intValue(), 
	    					bufferStoreContent.boolValue());
				}
				else {
			    	// Another thread holds the lock, so the commit is disabled.
			    	successors.add(null);
			    	return successors;
				}
			}
			else {
				// When bToCommit reports empty after the commit has been applied, the successor is
				// dropped and memory is not written.
				successors.add(null);
		    	return successors;
			}
		}
		
		/* delete temporary data */
		psoState.bSC = null;
		// The commit operation type marks a commit for cycleStopCondition, getEarlyStoreState and
		// searchLastStoreStoreRelaxation.
		psoState.pred = this;
		psoState.succ = null;
		psoState.advancedProcess=advancedProcess;
		psoState.tFollowed =tFollowed;
		psoState.operationType = Constants.OPERATION_COMMIT;
		successors.add(psoState);
		return successors;
	}
	
	
	/**
	 * This calls stores a value to the local buffer and therefore creates the related successor state
	 * @param tFollowed
	 * @param advancedProcess the id of the processor who perform the store operation 
	 * @return
	 */
	private Vector<PsoState> store (Transition tFollowed, int advancedProcess){
		
		// A store only extends the buffer of this thread and variable; memory is untouched. It is
		// never disabled and always yields exactly one successor.
		Vector<PsoState> successors = new Vector<PsoState>();
		
		PsoState psoState = (PsoState) this.clone();
		
		/* save temporarily the control graph memory into global memory */
		this.pushGlobalMem2ControlGraphsMem(this.controlGraphs);
		
		/* store local memory back into the control graph */
		psoState.processes[advancedProcess].pushLocalMem2DorteZaMem();
		
		/* get the global variable id of the corresponding store operation */
		ST action = (ST) tFollowed.getAction();
		int varIdx = action.getVarId();
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		
		/* get the local buffer of the corresponding process */
		Buffer buffer = psoState.buffers[advancedProcess*nbGlobalVars+varIdx];
		
		/* get the new content after the store (it might be a value or a variable) */
		BufferStoreContent bSC = action.getStoreContent(buffer);
		
		/* store the content and create a corresponding transition in the control graph */
		tFollowed.apply(buffer);
		
		// Once construction has stopped, stores are not mirrored into the TSO-like buffer until
		// all buffers are empty again and it restarts.
		if (constructTSOBuffer[advancedProcess]){
			/* apply the store to the TSO-like buffer as well */
			tFollowed.apply(psoState.TSOlikeBuffer[advancedProcess]);
		}
		
		/* set the new control location */ 
		psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
			
		/* create the corresponding pso successor state */
		psoState.bSC = bSC;
		// bSC is kept only on store successors. cycleDetection uses it for the suffixes and for
		// Ck.
		psoState.pred = this;
		psoState.succ=null;
		psoState.advancedProcess=advancedProcess;
		psoState.tFollowed=tFollowed;
		psoState.operationType = Constants.OPERATION_STORE;
		psoState.reducedBuffer = false;
		successors.add(psoState);
		
		return successors;
	}

	/**
	 * This performs a local operation (assignment, jump etc.) and manages the corresponding
	 * successor state (i.e. updates the memory content of the control graph when there
	 * is a global variable contained in the operation).
	 * @param tFollowed
	 * @param advancedProcess the id of the processor who performs the local operation
	 * @return
	 */
	private Vector<PsoState> local (Transition tFollowed, int advancedProcess){
		
		// A local step evaluates its predicate against a fresh empty buffer, so buffered stores
		// never enable or disable it. Expressions move the location without being applied.
		Vector<PsoState> successors = new Vector<PsoState>();
		
		PsoState psoState = (PsoState) this.clone();
			
		/* store local memory back into the control graph */
		psoState.processes[advancedProcess].pushLocalMem2DorteZaMem();
		
		/* check the predicate on an empty buffer */
		if (!tFollowed.isTrue(this.emptyBuffer()))
			{
		    	// Predicate false, so the transition is disabled.
		    	successors.add(null);
		    	return successors;
			}
		
		/* apply the operation (expressions are not applied) */
		if (tFollowed.getAction().type() != Constants.STATEMENT_EXPRESSION)
			tFollowed.apply(null);
		
		/* create the corresponding pso successor state */
		psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		
		/* restore memory */
		psoState.processes[advancedProcess].popLocalMemFromDorteZaMem();
		
		/* finally set the "followed transition" information for the resulting state */
		psoState.bSC = null;
		psoState.pred = this;
		psoState.succ = null;
		psoState.advancedProcess=advancedProcess;
		psoState.tFollowed =tFollowed;
		psoState.operationType = Constants.OPERATION_LOCAL;
		psoState.reducedBuffer = false;
		
		successors.add(psoState);

		return successors;
	}
	
	/**
	 * loads a value from memory or buffer, depending on, given predicate
	 *
	 * @param tFollowed the transition that is executed
	 * @param advancedProcess the process id that is advanced
	 * @return the successor vector 
	 */
	private Vector<PsoState> load(Transition tFollowed, int advancedProcess){

		/* initialize the successors vector */
		Vector<PsoState> successors = new Vector<PsoState>();
		PsoState psoState = (PsoState) this.clone();
		
		/* store local memory back into the control graph */
		psoState.processes[advancedProcess].pushLocalMem2DorteZaMem();
		
		/* save temporarily the control graph memory into global memory */
		this.pushGlobalMem2ControlGraphsMem(this.controlGraphs);
		
		/* get the corresponding buffer */
		Action action = tFollowed.getAction();
		// Only LD and LDDIFF are accepted here; anything else ends in InternalError.
		int varIdx;
		if (action instanceof LD)
			varIdx=((LD) action).getVarId();
		else if (action instanceof LDDIFF)
			varIdx=((LDDIFF) action).getVarId();
		else throw new InternalError("must be either LDDIFF or LD");
		
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		Buffer loadBuffer = psoState.buffers[nbGlobalVars*advancedProcess+varIdx];
		
		/* check the predicate and execute if allowed  */
		if (tFollowed.isTrue(loadBuffer))
		{
			
			// Loading needs the lock to be free (-1) or held by this thread.
			if ((lock.locked()==advancedProcess)||(lock.locked()==-1)){
					
				/* the load operation is an operation that might shorten the buffer */
				if (action instanceof LD) {
					// reducedBuffer first follows the action's own flag. It is forced to true
					// below if the sfence update changes any buffer.
					if (((LD) tFollowed.getAction()).bufferModified())
						psoState.reducedBuffer = true;
					else
						psoState.reducedBuffer = false;
				} else if (action instanceof LDDIFF){
					if (((LDDIFF) tFollowed.getAction()).bufferModified())
						psoState.reducedBuffer = true;
					else
						psoState.reducedBuffer = false;
				}
				
				/* apply the load also on all other buffers to keep intact the dependencies between the buffer contents */
				Vector<Buffer> buffersToCheck = new Vector<Buffer>();
				for (int varIndex=0; varIndex< nbGlobalVars; varIndex++){
					buffersToCheck.add(psoState.buffers[advancedProcess*nbGlobalVars+varIndex]);
				}
				try {
					// The flag is set on the action object of the transition, so every state using
					// this transition sees it. independentSleepSet reads it.
					if (this.updateBuffersForSfence(buffersToCheck,varIdx)){
						
						if (action instanceof LD)
							((LD) tFollowed.getAction()).setBufferModified(true);
						else if (action instanceof LDDIFF)
							((LDDIFF) tFollowed.getAction()).setBufferModified(true);
						
						// buffers have been modified, so state is also modified
						psoState.reducedBuffer = true;
					}
				}  catch (BufferSfenceException e) {
					successors.add(null);
			    	return successors;
				}
				
				/* create the corresponding pso successor state */
				psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
				/* finally set the followed transition information for the resulting state */
				psoState.bSC = null;
				psoState.pred = this;
				psoState.succ = null;
				psoState.advancedProcess=advancedProcess;
				psoState.tFollowed =tFollowed;
				psoState.operationType = Constants.OPERATION_LOAD;
				/* return the vector of successors */
				successors.add(psoState);
				return successors;
			}
		}
		
		// Reached when the predicate or the lock check fails.
		successors.add(null);
		return successors;

	}

	/**
	 * loads a value in the form "buffer content OR buffer content", the value is
	 * either an integer or a bool depending on the variable type
	 * @param tFollowed the transition that is executed
	 * @param advancedProcess the process id that is advanced
	 * @return the successor vector 
	 */
	private Vector<PsoState> loadVal(Transition tFollowed, int advancedProcess) {
		
		// initialize the successors vector 
		Vector<PsoState> successors = new Vector<PsoState>();
		
		// check if lock is owned by process or empty 
		if ((this.lock.locked()!=advancedProcess) && (this.lock.locked()!=-1)) {
			// The lock is checked before any buffer work.
			successors.add(null);
	    	return successors;
		}
		
		BufferStoreContent loadedContent=null; //the value loaded from memory, if any
		// Becomes 1 when one of the candidate values is read from memory rather than from the
		// buffer.
		int completeRead = 0;
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();	
		
		/* create an copy and cast the action to an assignment (statement - must be) */ 
		PsoState psoState = (PsoState) this.clone();
		Assign action = (Assign) tFollowed.getAction();
		psoState.processes[advancedProcess].pushLocalMem2DorteZaMem();
		int varIdx = action.loadsVar();	
		// prepareLoadBuffer yields the readable values. A trailing null means memory is also a
		// source. The vector must not be empty, since lastElement throws on an empty Vector.
		Buffer tmpBuffer = psoState.buffers[varIdx + advancedProcess * nbGlobalVars];
		
		/* find all possible loads on the buffer */
		Vector<BufferStoreContent> readValues = tmpBuffer.prepareLoadBuffer(varIdx);
		
		/* check if there is a read from memory */ 
		if (readValues.lastElement() == null){
			
			/* remove the null element */
			readValues.removeElementAt(readValues.size()-1);
			
			/* read the value from memory */
			MemoryVariable var = psoState.memory.getMemoryVariableAt(varIdx);
			LDV ldv = (LDV) action.getExpression();
			// The memory value is added only if no buffered candidate already equals it, so every
			// distinct value gives one successor.
			loadedContent = new BufferStoreContent(varIdx, var.isBool(), var.boolValue(), var.intValue(), ldv.getGlobalVariable().getName(), null);
			if (!readValues.contains(loadedContent))
				readValues.add(loadedContent);
			completeRead = 1;	
		}
		
		/* iterate over all loads available on the buffer */
		Iterator<BufferStoreContent> iterator = readValues.iterator();
		boolean multipleValues = false;
		// Several candidates mean the load picks one run of the buffer. For example, two buffered
		// values plus memory give three successors, each marked as reduced.
		if (readValues.size()!=1)
			multipleValues=true;
		
		while (iterator.hasNext()){
			
			BufferStoreContent bsc = iterator.next();
			
			/* clone the object, enable equals and set some global flags */
			psoState = (PsoState) this.clone();
			psoState.processes[advancedProcess].pushLocalMem2DorteZaMem();
			this.pushGlobalMem2ControlGraphsMem(this.controlGraphs);
			
			/* perform the load operation with a certain (possible value) */
			action.apply(bsc);
			
			/* clean up */
			psoState.processes[advancedProcess].popLocalMemFromDorteZaMem();
			
			/* set the new control location */
			psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
			
			/* get the correct buffer and buffer content */
			if ((completeRead == 1) && (bsc.equals(loadedContent))){
				// The buffer is narrowed to what is consistent with reading bsc. The second
				// argument is true only when bsc is the value taken from memory.
				psoState.buffers[varIdx + advancedProcess * nbGlobalVars] = 
					psoState.buffers[varIdx + advancedProcess * nbGlobalVars].getCorrespondingBuffer(bsc, true);
				
				
			}
			else{
				psoState.buffers[varIdx + advancedProcess * nbGlobalVars] = 
					psoState.buffers[varIdx + advancedProcess * nbGlobalVars].getCorrespondingBuffer(bsc, false);
			}
			
			/* apply the load also on all other buffers to keep intact the dependencies between the buffer contents */
			Vector<Buffer> buffersToCheck = new Vector<Buffer>();
			for (int varIndex=0; varIndex< nbGlobalVars; varIndex++){
				buffersToCheck.add(psoState.buffers[advancedProcess*nbGlobalVars+varIndex]);
			}
			
			/* ensure that the type information of the LDV node is correctly set */
			LDV ldv = (LDV) action.getExpression();
			try {
				if (this.updateBuffersForSfence(buffersToCheck,varIdx)){
					psoState.reducedBuffer = true;
					// The flag lives on the one LDV expression shared by all candidates;
					// updateSleepSetIndependence sets it again for each successor.
					ldv.setBufferModified(true);
				}
				else {
					psoState.reducedBuffer = multipleValues;
					ldv.setBufferModified(multipleValues);
				}
			} catch (BufferSfenceException e) {
				// Only this candidate is dropped; the others still produce successors.
				continue;
			}
			
			/* clean up */
			psoState.bSC = null;
			psoState.pred = this;
			psoState.succ = null;
			psoState.advancedProcess = advancedProcess;
			psoState.tFollowed = tFollowed;
			psoState.operationType = Constants.OPERATION_LOAD_VAL;
			
			/* add the successor to the vector */
			successors.add(psoState);
		}
		
		// Every candidate was dropped, so a single null marks the transition as disabled.
		if (successors.size() == 0){
			successors.add(null);
		}
		
		/* return the set of successors */
		return successors; 
	}
	
	/**
	 * put a process to waiting-state and lock the global memory
	 * @param tFollowed
	 * @param advancedProcess
	 * @return
	 */
	private Vector<PsoState> lock (Transition tFollowed, int advancedProcess){
		

		Vector<PsoState> successors = new Vector<PsoState>();
		
		// The lock can be taken when free or already held by this thread; otherwise the step is
		// disabled.
		if ((this.lock.locked()==-1)||(this.lock.locked()==advancedProcess)){
	
			/* clone the current state, since we did NOT perform the lock yet */
			PsoState psoState = (PsoState)this.clone();
				
			/* set the successor state */
			psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		    
			//get the lock on the variable
			psoState.lock.getLock(advancedProcess);
			
			/* delete old transition information */
			psoState.bSC = null;
			//set the actual transition information
			psoState.pred = this;
			psoState.succ = null;
			psoState.advancedProcess=advancedProcess;
			psoState.tFollowed =tFollowed;
			psoState.operationType = Constants.OPERATION_LOCK;
			psoState.reducedBuffer = false;
			 
			successors.add(psoState);
			return successors;
		}
		
		successors.add(null);
		return successors;
	}
	
	/**
	 * this performs a mfence operation. Note that this only works if all buffers are empty
	 * @param tFollowed
	 * @param advancedProcess
	 * @return
	 */
	private Vector<PsoState> mfence (Transition tFollowed, int advancedProcess){
		
		Vector<PsoState> successors = new Vector<PsoState>();
		
		/* clone the current state */
		PsoState psoState = (PsoState) this.clone();
		
		/* check whether all buffers are empty */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		// Every buffer of this thread must accept the empty string. With 3 globals and thread 2
		// that is indices 6..8. Their contents are then discarded, not written to memory.
		// reducedBuffer ends up holding the last buffer's reset result.
		for (int i = nbGlobalVars*advancedProcess; i<nbGlobalVars*(advancedProcess+1); i++){
			if (!psoState.buffers[i].acceptsEmptyString()){
				successors.add(null);
				return successors;
			}  
			else {
				psoState.reducedBuffer = psoState.buffers[i].resetBuffer();
			}
		}
			 
		/* set the successor state */
		psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		    
		/* add the flags to the global state */
		psoState.bSC = null;
		psoState.pred = this;
		psoState.succ = null;
		psoState.advancedProcess = advancedProcess;
		psoState.tFollowed = tFollowed;
		psoState.operationType = Constants.OPERATION_MFENCE;
				
		successors.add(psoState);
		return successors;
	}
	
	/**
	 * this performs a sfence operation which reduces all the buffers until no write-sfence
	 * dependencies are available anymore
	 * @param tFollowed
	 * @param advancedProcess
	 * @return
	 */
	private Vector<PsoState> sfence (Transition tFollowed, int advancedProcess){
		
		Vector<PsoState> successors = new Vector<PsoState>();
	
		/* clone the current state */
		PsoState psoState = (PsoState) this.clone();
		
		/* get the corresponding information and pass it to the operation */
		SfenceStatement action = (SfenceStatement) tFollowed.getAction();
		// The action needs its transition before it is applied. The sfence then goes into each of
		// this thread's buffers and is never disabled.
		action.setTransition(tFollowed);
	
		/* apply the sfence to all buffers of the process */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		for (int i = 0; i<nbGlobalVars; i++){
			tFollowed.apply(psoState.buffers[nbGlobalVars*advancedProcess+i]);
		}
		
		/* set the new location */
		psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		
		/* set other flags */
		psoState.bSC = null;
		psoState.pred = this;
		psoState.succ = null;
		psoState.advancedProcess = advancedProcess;
		psoState.tFollowed = tFollowed;
		psoState.operationType = Constants.OPERATION_SFENCE;
		psoState.reducedBuffer = false;
				
		successors.add(psoState);
		return successors;
	}
	
	/**
	 * unlocks memory 
	 * @param tFollowed
	 * @param advancedProcess
	 * @return
	 */
	private Vector<PsoState> unlock (Transition tFollowed, int advancedProcess){
		
		Vector<PsoState> successors = new Vector<PsoState>();
		PsoState psoState = (PsoState) this.clone();
		
		/* check if the lock is owned by the process or free */
		if ((this.lock.locked()!=advancedProcess)&&(this.lock.locked()!=-1)){
	    	// The lock is held by another thread.
	    	successors.add(null);
	    	return successors;
		} 
		
		/* check whether all buffers are empty */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		for (int i = nbGlobalVars*advancedProcess; i<nbGlobalVars*(advancedProcess+1); i++){
			// Unlock has the same empty-buffer precondition as mfence. The lock is released on the
			// clone only after all its fields are set.
			if (!psoState.buffers[i].acceptsEmptyString()){
				successors.add(null);
				return successors;
			}
			else {
				psoState.reducedBuffer = psoState.buffers[i].resetBuffer();
			}
		}
			 
		/* set the successor state */
		psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
		    
		/* add the flags to the global state */
		psoState.bSC = null;
		psoState.pred = this;
		psoState.succ = null;
		psoState.advancedProcess = advancedProcess;
		psoState.tFollowed = tFollowed;
		psoState.operationType = Constants.OPERATION_UNLOCK;
		
		/* release the lock */
		psoState.lock.releaseLock();
		
		successors.add(psoState);
		return successors;
	}

	/**
	 * executes the boolean operation and switches to the corresponding locations.
	 * @param tFollowed
	 * @param advancedProcess
	 * @return
	 */
	private Vector<PsoState> boolOp(Transition tFollowed, int advancedProcess){
		
		Vector<PsoState> successors = new Vector<PsoState>();
		PsoState psoState = (PsoState) this.clone();
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		
		/* get the required information */
		Vector<Buffer> bufferToCheck = new Vector<Buffer>();
		for (int i=0; i<nbGlobalVars; i++){
			bufferToCheck.add(psoState.buffers[advancedProcess*nbGlobalVars+i]);
		}
		
		/* push the global and local memory */
		psoState.processes[advancedProcess].pushLocalMem2DorteZaMem();
		this.pushGlobalMem2ControlGraphsMem(this.controlGraphs);
	
		/* check whether the loads, if any, can be applied and the resulting predicate evaluates true */
		if (tFollowed.isTrue(bufferToCheck)){
			
			/* if a load is required to apply */
			if (tFollowed.containsLoad()!=-1){
				
				/* check whether the lock allows loading the variable */
				if ((this.lock.locked()!=advancedProcess)&&(this.lock.locked()!=-1)){
					// containsLoad() != -1 means the operation reads a global, so the lock matters
					// only then.
					successors.add(null);
					return successors;
				}
				
				/* check whether a shorten of a buffer is forced during the load operation */
				Vector<Buffer> tmpBuffer = new Vector<Buffer>();
				for (int bufferIdx=0; bufferIdx<nbGlobalVars; bufferIdx++){
					tmpBuffer.add(psoState.buffers[advancedProcess*nbGlobalVars+bufferIdx]);
				}
				
				/* through all buffers and check whether there is a load operation on it */
				for (int bufferIdx=0; bufferIdx<nbGlobalVars; bufferIdx++){
					
					/* a load is available, so keep track of dependencies during sfence */
					if (tFollowed.containsLoadAt(bufferIdx)){
						// The boolean result is ignored here; a change is found by the buffer
						// comparison further down.
						try {
							/* apply a possible shorten of the buffer on all buffers */
							updateBuffersForSfence(tmpBuffer, bufferIdx);
						} catch (BufferSfenceException e) {
							successors.add(null);
							return successors;
						}
					}
				}
			}
			
			/* create the corresponding successor state */
			psoState.processes[advancedProcess].setControlLocation(tFollowed.getTargetNode().getNbNode());
			
			/* finally set the flags */
			psoState.bSC = null;
			psoState.pred = this;
			psoState.succ = null;
			psoState.advancedProcess = advancedProcess;
			psoState.tFollowed = tFollowed;
			psoState.operationType = Constants.OPERATION_BOOLEAN;
			
			/* check whether something changed or not */
			if (tFollowed.containsLoad()!=-1) {	
				psoState.reducedBuffer = false;
				// Compares this state's buffers with the successor's, so changes made while
				// evaluating the predicate count as well as sfence updates.
				for (int i=0; i<nbGlobalVars; i++){
					if (!this.buffers[advancedProcess*nbGlobalVars+i].equals(psoState.buffers[advancedProcess*nbGlobalVars+i])){
						psoState.reducedBuffer = true;
						break;
					}
				}
			} else
				psoState.reducedBuffer = false;
				
			/* add the successor to the vector */
			successors.add(psoState);
			
		}
		else /* can not apply since predicate not true */
		{
			successors.add(null);
		}
		
		return successors;
	}


	/**
	 * update the elements in the buffer by applying sfence to them	 
	 * @param buffersToUpdate set the vector of buffers to update/check
	 * @param varID give the id of the variable used in the load/commit
	 * @return true if a sfence was applied something changed, otherwise false
	 */
	private boolean updateBuffersForSfence(Vector<Buffer> buffersToUpdate, int varID) 
	throws BufferSfenceException{
	
		/* clone all before values */
		Vector<Buffer> listToCheck = new Vector<Buffer>();
		// Clones are kept because Buffer.updateForSfence changes the given buffers in place. If it
		// throws, the buffers may be partly updated, and every caller then discards its clone.
		for (Buffer b : buffersToUpdate){
			listToCheck.add((Buffer) b.clone());
		}
		
		/* apply sfence on all buffers */
		Buffer.updateForSfence(buffersToUpdate, varID);
		
		/* now check whether something changed */
		for (int i=0; i<buffersToUpdate.size(); i++){
			if (!buffersToUpdate.elementAt(i).equals(listToCheck.elementAt(i))){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The TSO-like cycle detection algorithm that checks whether the current state
	 * contains an already previously visited state (cycle)
	 * @param LastAdvancedExecThread
	 * @throws SuffixException 
	 */
	private void cycleDetection(int LastAdvancedExecThread) throws SuffixException{
		
		/* check the stop condition */
		if (this.cycleStopCondition(this,LastAdvancedExecThread))
			return;
		
		// Per-variable suffix automata of the stores this thread made after the candidate
		// predecessor. onlyStores holds the same stores in one buffer, matching the TSO-like
		// buffer.
		Buffer[] suffix = new Buffer[this.memory.getNbVars()];
		for (int i = 0; i<suffix.length; i++){
			suffix[i] = new Buffer();
		}
		Vector<Vector<Buffer>> suffixStar = new Vector<Vector<Buffer>>();
		for (int i = 0; i<this.memory.getNbVars(); i++){
			suffixStar.add(new Vector<Buffer>());
		}
		
		/* the set of stores only */
		Buffer onlyStores = new Buffer();
		Vector<Buffer> onlyStoresStar = new Vector<Buffer>();
		
		/* the first store content per variable */
		BufferStoreContent[] Ck = new BufferStoreContent[this.getMemory().getNbVars()];
		for (int i=0; i < Ck.length ; i++){
			Ck[i] = null;
		}
		
		/* check whether it is a store operation and if the store operation is executed by the
		 * current execution thread that has been advanced
		 */
		if ((this.getOperationType()==Constants.OPERATION_STORE)&&(this.advancedProcess==LastAdvancedExecThread)){
			
			/* get the information such that it only changes the accepted language of the buffer */
			BufferStoreContent bsc = this.getBufferStoreContent();
			// Ck keeps, per variable, the first store met while walking back, i.e. this thread's
			// most recent one.
			if (bsc!=null){
				if (Ck[bsc.getId()]==null)
					Ck[bsc.getId()] = bsc;
				
				suffix[bsc.getId()].addStore(bsc);
				onlyStores.addStore(bsc);
			}
		}
		
		/* get the predecessor state */
		PsoState predState = (PsoState) this.pred;
		
		/*  and backtrace all predecessor states until previous "stop" condition has been verified */
		int cycle = Constants.CYCLE_SEARCH_STOP;
		// Walks back along pred until a stop condition or a matching predecessor is found.
		// cycleSimilar runs before the stop test, so a state that stops the walk can still be the
		// target of a cycle. CYCLE_FOUND means the cycle has been recorded on this state.
		while(predState != null){
			
			/* first check whether the current predecessor state forms a visibly simulate relation with the starting state */
			cycle = this.cycleSimilar(predState, LastAdvancedExecThread, Ck, suffixStar, suffix,onlyStoresStar, onlyStores);
			if (cycle == Constants.CYCLE_FOUND) return;
			
			/* check the stop condition when arriving at a predecessor state */
			if (this.cycleStopCondition(predState,LastAdvancedExecThread)){
				return;	
			}
			
			/* adjust the right hand side of the corresponding visibly simulate relation */
			if ((predState.advancedProcess==LastAdvancedExecThread) 
				&&((!predState.cycleFlag)||((predState.cycleFlag)&&(predState.cycleProcess!=LastAdvancedExecThread)))){
				
				/* first calculate the suffix */
				for (int i=0; i<suffix.length; i++){
					// Pending starred loops are resolved before a store is prepended, so the store
					// ends up in front of them. For example, a suffix b, a star set {L} and a
					// store a give a·(L)*·b.
					suffix[i] = Buffer.getConcatenation(Buffer.getUnionStar(suffixStar.elementAt(i)),suffix[i]);
					suffixStar.elementAt(i).clear();
				}
				onlyStores = Buffer.getConcatenation(Buffer.getUnionStar(onlyStoresStar),onlyStores);
				onlyStoresStar.clear();
				
				/* check whether it is a store operation (and therefore we have to update the disjunction */
				if (predState.tFollowed.getType() == Constants.OPERATION_STORE){
					
					suffix[predState.bSC.getId()].addStoreBefore(predState.bSC);
					onlyStores.addStoreBefore(predState.bSC);
				}
				
				/* simulate the sfence operation by adding the sfence before to all the buffers */
				else if (predState.tFollowed.getType() == Constants.OPERATION_SFENCE){
					
					// An sfence of this thread is recorded as a marker in front of every
					// variable's suffix, but not in front of the stores-only suffix of the
					// TSO-like buffer.
					BufferStoreContent sfence = new BufferStoreContent(predState.tFollowed);
					for (int i=0; i<this.memory.getNbVars(); i++){
						suffix[i].addStoreBefore(sfence);
					}
				}
				
				/* potentially update the first store content of the variable */
				if ((predState.bSC != null)&&(Ck[predState.bSC.getId()] == null)){
					
					Ck[predState.bSC.getId()] = predState.bSC;
				}
				
				/* get the predecessor state */
				predState = (PsoState) predState.pred;
			}
			
			/* in this case we can just copy the cycle suffix and the corresponding existing
			 * visibly simulate relation 
			 */
			else if (predState.cycleFlag&&(predState.cycleProcess==LastAdvancedExecThread)){
				
				/* check whether the cycle suffix can be used in exclusion with the store suffix */
				if (predState.cycleType == Constants.CYCLE_STRONG){
					
					/* no, it can't */
					for (int i=0; i<suffixStar.size(); i++){
						// A strong cycle leaves its suffix in the open star set so it can
						// merge with further loops. A weak one is resolved into the
						// suffix at once. In both cases the walk then jumps to cycleFrom and skips
						// the states inside the cycle.
						suffixStar.elementAt(i).add(predState.suffixCycle[i]);
					}
					onlyStoresStar.add(predState.suffixCycleTSO);
				}
				else {
					
					/* yes, it can */
					for (int i=0; i<suffixStar.size(); i++){
					
						/* add the suffix to the star */
						suffixStar.elementAt(i).add(predState.suffixCycle[i]);
						
						/* resolve the star and add the suffix */
						suffix[i] = Buffer.getConcatenation(Buffer.getUnionStar(suffixStar.elementAt(i)),suffix[i]);
						
						/* reset the star for this buffer */
						suffixStar.elementAt(i).clear();
					}
					
					/* also add the tso suffix the only stores star */
					onlyStoresStar.add(predState.suffixCycleTSO);
					
					/* resolve the star set and add it to the suffix */
					onlyStores = Buffer.getConcatenation(Buffer.getUnionStar(onlyStoresStar),onlyStores);
					onlyStoresStar.clear();
				}
			
				/* we can jump directly to the cycle source */ 
				predState = predState.cycleFrom;
				
			}
			else {
				
				/* no simulation relation, visit the predecessor state */
				predState = (PsoState) predState.pred;
			}
			
		}
	}
	
	
	/**
	 * check whether the halting criterion for the detection of cycles is satisfied
	 * @param intendedStartingState
	 * @param LastAdvancedExecThread
	 * @return
	 */
	private boolean cycleStopCondition(PsoState intendedStartingState,	int LastAdvancedExecThread){
		
		// Only steps of the thread under test can stop the walk. Commit, mfence, lock and unlock
		// always stop it. Load, load-assignment and boolean steps stop it only when they reduced a
		// buffer. Stores, locals and sfence let it continue.
		if (intendedStartingState.advancedProcess == LastAdvancedExecThread){
			/* commit, mfence, lock, unlock */
			if ((intendedStartingState.tFollowed.getType() == Constants.OPERATION_COMMIT)
				|| (intendedStartingState.tFollowed.getType() == Constants.OPERATION_MFENCE)
				|| (intendedStartingState.tFollowed.getType() == Constants.OPERATION_LOCK)
				|| (intendedStartingState.tFollowed.getType() == Constants.OPERATION_UNLOCK))
				return true;
			/* load, assignment of a loaded value, boolean operation */
			else if (((intendedStartingState.tFollowed.getType() == Constants.OPERATION_LOAD)
					|| (intendedStartingState.tFollowed.getType() == Constants.OPERATION_LOAD_VAL)
					|| (intendedStartingState.tFollowed.getType() == Constants.OPERATION_BOOLEAN))
					&& intendedStartingState.reducedBuffer)
				return true;
			else 
				return false;
		}
		else
			return false;
	}
	
	
	/**
	 * checks whether the current state is strong similar to 'intendedStartingState'.
	 * @param intendedStartingState	
	 * @param LastAdvancedExecThread
	 * @param Ck
	 * @param suffixUnion
	 * @param suffix
	 * @param onlyStoreSuffixUnion
	 * @param onlyStoreSuffix
	 * @return
	 * @throws SuffixException 
	 */
	private int cycleSimilar(PsoState intendedStartingState, int LastAdvancedExecThread, BufferStoreContent[] Ck, 
			Vector<Vector<Buffer>> suffixUnion, Buffer[] suffix, Vector<Buffer> onlyStoreSuffixUnion, Buffer onlyStoreSuffix) throws SuffixException{
			
		/* check whether both global states are equal in the memory */
		if (!this.memory.equals(intendedStartingState.memory)) 
			return Constants.CYCLE_CONTINUE;
		
		/* check whether both global states are equal in local buffer and process id */
		for (int i=0; i< this.processes.length;i++){
			// A cycle needs equal memory, equal process states and identical buffers for every
			// other thread. Only the advanced thread's buffers may differ, and only up to strong
			// load equivalence.
			if (!this.processes[i].equals(intendedStartingState.processes[i]))
				return Constants.CYCLE_CONTINUE;
			else if ((i!=LastAdvancedExecThread)&&(!this.equalBuffers(intendedStartingState,this,i)))
				return Constants.CYCLE_CONTINUE;
		}	
		
		/* check whether the extended strong loadless similarity condition between both states is checked */
		int strongSim = 0;
		if (this.buffersStrongLoadEquivalent(intendedStartingState,this,LastAdvancedExecThread,Ck))
			strongSim = 1;
		else
			return Constants.CYCLE_CONTINUE;
		
		/* calculate the suffix for strong condition checking */
		Buffer[] sufEx = new Buffer[this.memory.getNbVars()];
		for (int i=0; i<sufEx.length; i++){
			// Example: star set {L} and suffix s give sufEx = (L)*·s for that variable.
			sufEx[i] = Buffer.getUnionStar(suffixUnion.elementAt(i));
			sufEx[i] = Buffer.getConcatenation(sufEx[i], suffix[i]);
		}
		Buffer storeSufEx = Buffer.getConcatenation(Buffer.getUnionStar(onlyStoreSuffixUnion),onlyStoreSuffix);
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		
		/* the buffers of the last advanced execution thread */
		int startIdx = LastAdvancedExecThread*nbGlobalVars;
		int endIdx = startIdx+nbGlobalVars;
			
		/* mark the cycle and adapt the automata of the buffers */
		if (strongSim==1){
			// Strong cycles rebuild the thread's buffers from the predecessor's chain; the last
			// vector element is the TSO-like buffer. Weak cycles extend each buffer with its
			// suffix. The TSO-like buffer is only touched while still under construction.
			if (intendedStartingState.checkStrongParallel(LastAdvancedExecThread,Ck)){
				this.cycleFlag = true;
				this.cycleFrom = intendedStartingState;
				this.cycleProcess = LastAdvancedExecThread;
				this.cycleType = Constants.CYCLE_STRONG;
				this.suffixCycle = sufEx;
				this.suffixCycleTSO = storeSufEx;
				Vector<Buffer> sufExVec = new Vector<Buffer>();
				for (int j = startIdx; j<endIdx; j++){
					sufExVec.add(sufEx[j-startIdx]);
				}
				Vector<Buffer> newBuffers = intendedStartingState.makeStrongCycle(sufExVec,storeSufEx,LastAdvancedExecThread);
				for (int j = startIdx; j<endIdx; j++){
					this.buffers[j].setAutomaton(newBuffers.elementAt(j-startIdx).getAutomaton());
				}
				if (constructTSOBuffer[LastAdvancedExecThread])
					TSOlikeBuffer[LastAdvancedExecThread].setAutomaton(newBuffers.lastElement().getAutomaton());
			} else {
				this.cycleFlag = true;
				this.cycleFrom = intendedStartingState;
				this.cycleProcess = LastAdvancedExecThread;
				this.cycleType = Constants.CYCLE_SEMI_STRONG;
				this.suffixCycle = sufEx;
				this.suffixCycleTSO = storeSufEx;
				for (int j = startIdx; j<endIdx; j++){
					this.buffers[j].makeWeakCycleWithSuffix(intendedStartingState.buffers[j], sufEx[j-startIdx], 0);
				}
				if (constructTSOBuffer[LastAdvancedExecThread])
					TSOlikeBuffer[LastAdvancedExecThread].makeWeakCycleWithSuffix(intendedStartingState.TSOlikeBuffer[LastAdvancedExecThread], storeSufEx, 0);
			}
			// CYCLE_FOUND means a cycle has been recorded on this state; CYCLE_CONTINUE means no
			// match.
			return Constants.CYCLE_FOUND;
		}
		return Constants.CYCLE_CONTINUE;
	}
	
	/**
	 * checks whether this state already closes a cycle of the given execution thread
	 * with strongly load equivalent buffers
	 * @param LastAdvancedExecThread
	 * @param Ck
	 * @return
	 */
	private boolean checkStrongParallel(int LastAdvancedExecThread,	BufferStoreContent[] Ck) {

		// True only when this state already closes a cycle for the given thread and
		// buffersStrongLoadEquivalent holds.
		PsoState hg_act = this;
		if (hg_act != null)
			if ((hg_act.cycleFlag==true)&&(hg_act.cycleProcess==LastAdvancedExecThread)){
				if (this.buffersStrongLoadEquivalent(this,hg_act,LastAdvancedExecThread,Ck))
					return true;
				return false;
			}
		return false;
	}
	
	/**
	 * Construct the forward dependency buffers using strong dependencies and the cycle and suffix content
	 * @param suffixSet
	 * @param onlyStoreSuffixSet
	 * @param processId
	 * @return
	 */
	private Vector<Buffer> makeStrongCycle(Vector<Buffer> suffixSet, Buffer onlyStoreSuffixSet, int processId){
	
		// The result has nbGlobalVars+1 entries. The last one belongs to the TSO-like buffer.
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
	
		/* determine the part of the buffers of the current process */
		int startIdx = nbGlobalVars*processId;
		int endIdx = startIdx + nbGlobalVars;
		
		/* the vector with the resulting buffers */
		Vector<Buffer> forwardDependencyBuffers = new Vector<Buffer>();
		
		/* the vector of suffix buffers */
		Vector<Vector<Buffer>> suffixBuffers = new Vector<Vector<Buffer>>();
		for (Buffer b : suffixSet){
			Vector<Buffer> aSetVector = new Vector<Buffer>(); 
			aSetVector.add((Buffer) b.clone());
			suffixBuffers.add(aSetVector);
			forwardDependencyBuffers.add(new Buffer());
		}
		
		/* the TSO suffix buffers */
		Vector<Buffer> onlyStoreSuffix = new Vector<Buffer>();
		onlyStoreSuffix.add((Buffer) onlyStoreSuffixSet.clone());
		forwardDependencyBuffers.add(new Buffer());
		
		/* start at this state */
		PsoState psoState = this;
		
		/* needed for TSO only */
		Vector<Buffer> tmpBefore = null;
		Buffer tmpLast = null;
		boolean tsoCycle = false;
		
		/* check whether there is predecessor and iterate until null */
		while(psoState != null){
			
			/* check whether the cycle is a strong one */
			if ((psoState.cycleFlag==true)&&(psoState.cycleProcess==processId)&&(psoState.cycleType == Constants.CYCLE_STRONG)){
			
				for (int i=0; i<suffixBuffers.size(); i++){
					suffixBuffers.elementAt(i).add((Buffer) psoState.suffixCycle[i].clone());
				}
				onlyStoreSuffix.add((Buffer) psoState.suffixCycleTSO.clone());
				
				/* add the cycle indirectly to the states buffers */
				psoState = psoState.cycleFrom;
				tsoCycle=false;
				continue;
			}
			/* ... or weak cycle */
			else if ((psoState.cycleFlag==true)&&(psoState.cycleProcess==processId)&&(psoState.cycleType == Constants.CYCLE_SEMI_STRONG)){
				for (int i=0; i<suffixBuffers.size(); i++){
					suffixBuffers.elementAt(i).add((Buffer) psoState.suffixCycle[i].clone());
				}
				onlyStoreSuffix.add((Buffer) psoState.suffixCycleTSO.clone());
				
				/* add the weak cycle to the states buffers and continue directly from there */
				int i;
				// i is declared outside the loop so that after it i equals endIdx, and i-startIdx
				// equals nbGlobalVars, the slot of the TSO-like buffer. With 3 globals and
				// processId 1, indices 3..5 fill slots 0..2 and the TSO-like buffer goes to slot
				// 3.
				for (i=startIdx; i<endIdx; i++){
					forwardDependencyBuffers.set(i-startIdx, (Buffer) psoState.cycleFrom.buffers[i].clone());
				}
				forwardDependencyBuffers.set(i-startIdx, (Buffer) psoState.cycleFrom.TSOlikeBuffer[processId].clone());
				tsoCycle=false;
				break;
			}
			/* otherwise just copy the buffer _back_ to the destination */
			else{
				int i;
				for (i=startIdx; i<endIdx; i++){
					forwardDependencyBuffers.set(i-startIdx, (Buffer) psoState.cycleFrom.buffers[i].clone());
				}

				forwardDependencyBuffers.set(i-startIdx, (Buffer) psoState.cycleFrom.TSOlikeBuffer[processId].clone());
				
				// get the predecessor state 
				psoState = psoState.cycleFrom;
			}
		}
		
		// Stops one short, because the TSO-like slot is built separately below. Each slot becomes
		// its base buffer followed by the star of the union of its collected suffixes.
		for (int i=0; i<forwardDependencyBuffers.size()-1; i++){
			/* calculate the union */
			Buffer unionBuffer =  Buffer.getUnionStar(suffixBuffers.elementAt(i));
			
			if (tsoCycle){
				/* add the preceeding cycle */
				Buffer leftPart = tmpBefore.elementAt(i);
				
				/* now concatenate this */
				unionBuffer = Buffer.getConcatenation(leftPart, unionBuffer);
			}
			
			/* get and concatenate the correct buffer */
			Buffer collectedSuffix = forwardDependencyBuffers.elementAt(i);
			forwardDependencyBuffers.set(i, Buffer.getConcatenation(collectedSuffix, unionBuffer));
		}
		
		/* calculate the same for the "processId-TSO-like" buffer */
		/* calculate the union */
		Buffer unionBuffer =  Buffer.getUnionStar(onlyStoreSuffix);
		
		if (tsoCycle){
			/* add the preceeding cycle */
			Buffer leftPart = tmpLast;
			
			/* now concatenate this */
			unionBuffer = Buffer.getConcatenation(leftPart, unionBuffer);
		}
		
		/* get and concatenate the correct buffer */
		Buffer collectedSuffix = forwardDependencyBuffers.lastElement();
		forwardDependencyBuffers.set(forwardDependencyBuffers.size()-1, Buffer.getConcatenation(collectedSuffix, unionBuffer));
		
		/* finally return the vector of new buffers */
		return forwardDependencyBuffers;
	}
	
		
	/**
	 * check if simulation for the strong dependency is valid
	 * @param hg_1
	 * @param hg_2
	 * @param LastAdvancedExecThread
	 * @param Ck
	 * @return
	 */
	private boolean buffersStrongLoadEquivalent(PsoState hg_1, PsoState hg_2,int LastAdvancedExecThread,BufferStoreContent[] Ck){
		
		/* iterate over all buffers of the last advanced execution thread */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		int startIdx = nbGlobalVars*LastAdvancedExecThread;
		int endIdx = startIdx + nbGlobalVars;
		
		for (int i=startIdx; i<endIdx; i++){
			// Ck is indexed by variable, hence i-startIdx.
			if (!hg_2.buffers[i].strongLoadEquivalentPSO(hg_1.buffers[i],hg_2.memory,hg_1.memory,Ck[i-startIdx]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * checks whether buffers for a given execution thread are identical
	 * @param hg_1
	 * @param hg_2
	 * @param LastAdvancedExecThread
	 * @return
	 */
	private boolean equalBuffers(PsoState hg_1,PsoState hg_2, int LastAdvancedExecThread) {
		
		/* iterate over all buffers of the last advanced execution thread */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		// Works for any thread index; cycleSimilar passes every thread except the advanced one.
		int startIdx = nbGlobalVars*LastAdvancedExecThread;
		int endIdx = startIdx + nbGlobalVars;
		
		for (int i=startIdx; i<endIdx; i++){
			if (!hg_1.buffers[i].equals(hg_2.buffers[i]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * makes strong cycles from the buffers of hg_2 to the buffers of hg_1 for the given execution thread.
	 * @param hg_1
	 * @param hg_2
	 * @param LastAdvancedExecThread
	 */
	public void makeStrongCycles(PsoState hg_1, PsoState hg_2,int LastAdvancedExecThread){
		
		/* iterate over all buffers of the last advanced execution thread */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
		int startIdx = nbGlobalVars*LastAdvancedExecThread;
		int endIdx = startIdx + nbGlobalVars;
		
		// Changes hg_2's buffers in place.
		for (int i=startIdx; i<endIdx; i++){
			hg_2.buffers[i].makeStrongCycle(hg_1.buffers[i]);
		}
	}
	
	/**
	 * Compute the persistent set for the state
	 * @param transitions
	 */
	private void computePersistentSet(Vector<TransitionAndSuccessor> transitions){
		
		// A snapshot is taken because look4LocalProvisioTransition removes its pick from
		// transitions. The snapshot restores the full set when the grown set contains more than
		// locals, stores and locks.
		Vector<TransitionAndSuccessor> tmpTransitions = new Vector<TransitionAndSuccessor>();
		tmpTransitions.addAll(transitions);
		
		/* creates a vector of "persistent transitions" which is at the beginning empty */
		Vector<TransitionAndSuccessor> persistentSet = new Vector<TransitionAndSuccessor>();
		
		/* look for an enabled local or store transition */
		this.look4LocalProvisioTransition(transitions, persistentSet);
		
		/* if exactly one transition has been found, then further check independence and so on */
		if (persistentSet.size()==1){
			
			/* iterate "transitions" and append all transitions which are dependently
			 * connected to the existing persistent set
			 */
			computePersistentSet(transitions,persistentSet);
			
			/* check whether only locals are available and set the new transitions vector */
			if (onlyLocals(persistentSet)){
				transitions.clear();
				transitions.addAll(persistentSet);
			}
			else {
				transitions.clear();
				transitions.addAll(tmpTransitions);
			}
		}
		else {
			
			/* prune if only local variables */
			if (onlyLocalTransitions(transitions)){
				// No single candidate passed, and onlyLocalTransitions holds, so this state gets
				// no successors from here.
				transitions.clear();
			}
			else if (noCommits(transitions)){
			
				/* otherwise prune the commit transitions */
				Iterator<TransitionAndSuccessor> it = transitions.iterator();
				// Removes every commit transition.
				while(it.hasNext()){
					
					TransitionAndSuccessor tas = it.next();
					
					/* prune the commit */
					if (tas.getTransition().getType() == Constants.OPERATION_COMMIT)
						it.remove();
				}
			}
		}
	}


	/**
	 * based on "transitions" look for the first enabled local or store transition that satisfies
	 * the proviso and move it to the persistent set
	 * @param transitions
	 * @param persistentSet
	 */
	private void look4LocalProvisioTransition(Vector<TransitionAndSuccessor> transitions, Vector<TransitionAndSuccessor> persistentSet){
		
		Iterator<TransitionAndSuccessor> it = transitions.iterator();
		// Only a local or store transition with a non-null successor is taken, and at most one,
		// since it is removed from transitions on the spot. Because && binds tighter than ||, the
		// condition reads "deadlock, or (safety and proviso holds and the thread is not a partial
		// error process in first-error, all-errors or error-correction mode)". So for deadlocks
		// both the proviso and the error-process test are skipped.
		while(it.hasNext()){
			
			TransitionAndSuccessor tas = it.next();
			int tType = tas.getTransition().getType();
			
			/* only a local or a store transition is considered */
			if ((tType == Constants.OPERATION_LOCAL) || (tType == Constants.OPERATION_STORE)){
				if(tType==Constants.OPERATION_BOOLEAN){
					if(tas.getTransition().getAction().containsLoad()==-1){
						
						/* state is valid if 1. memory access, 2. property preserved, 3. if error state process: follow transition! */
						if((tas.getAbstractState()!=null)&&
								((Options.getProperty()==Constants.PROPERTY_DEADLOCK)||
									((Options.getProperty()==Constants.PROPERTY_SAFETY)&&proviso(tas))&&
									!((PsoExplorer.isPartialErrorStateProcess(this,	tas.getTransition().getNbProcess()))&&
											((Options.getExplorationMode()==Constants.EXPLORATION_MODE_ERROR_CORRECTION)
													||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_ALL_ERRORS)
													||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_FIRST_ERROR))))){
							
							persistentSet.add(tas);
							it.remove();
							return;	
						}
					}
					
				}
				else{
					
					/* state is valid if 1. memory access, 2. property preserved, 3. if error state process: follow transition! */
					if((tas.getAbstractState()!=null)&&			
							((Options.getProperty()==Constants.PROPERTY_DEADLOCK)||
								((Options.getProperty()==Constants.PROPERTY_SAFETY)&&proviso(tas))&&
								!((PsoExplorer.isPartialErrorStateProcess(this,	tas.getTransition().getNbProcess()))&&
										((Options.getExplorationMode()==Constants.EXPLORATION_MODE_ERROR_CORRECTION)
												||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_ALL_ERRORS)
												||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_FIRST_ERROR))))){
						
						/* add the transition to the persistent set and remove it from the original
						 * set of transitions
						 */
						persistentSet.add(tas);
						it.remove();
						return;	
					}
				}
			}
		}
	}
	
	/**
	 * check on local and no other (no other global included)
	 * @param transitions
	 * @return
	 */
	private boolean onlyLocals(Vector<TransitionAndSuccessor> transitions){
		
		/* iterate over all transitions and check whether either local or not */
		for (TransitionAndSuccessor tas : transitions){
			
			// Only local, store and lock steps qualify. A thread at a partial error point under
			// safety in first-error, all-errors or error-correction mode disqualifies the set.
			int tType = tas.getTransition().getType();
			
			/* only local, store and lock transitions are allowed */
			if ((tType != Constants.OPERATION_LOCAL)
				&&(tType != Constants.OPERATION_STORE)
				&&(tType != Constants.OPERATION_LOCK)) return false;
			
			/* only if in case of error program point, follow transition */ 
			if (PsoExplorer.isPartialErrorStateProcess(this,	
					tas.getTransition().getNbProcess())&&
					(Options.getProperty()==Constants.PROPERTY_SAFETY)&&
					((Options.getExplorationMode()==Constants.EXPLORATION_MODE_ERROR_CORRECTION)
					||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_ALL_ERRORS)
					||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_FIRST_ERROR)))
				return false;
		
			/* if it is a boolop, only check for containsLocal-property */
			if (tType == Constants.OPERATION_BOOLEAN)
				if (tas.getTransition().getAction().containsLoad()!=-1)
					return false;
		}
		
		return true;
	}
	
	/**
	 * check on local and no other  (no other global included)
	 * @param transitions
	 * @return
	 */
	private boolean onlyLocalTransitions(Vector<TransitionAndSuccessor> transitions){
		
		/* iterate over all transitions and check whether either local or not */
		for (TransitionAndSuccessor tas : transitions){
			
			int tType = tas.getTransition().getType();
			
			/* if there is a commit available, we can stop here */
			if (tType==Constants.OPERATION_COMMIT)
				break;
			
			/* only local and store transitions are allowed */
			if ((tType != Constants.OPERATION_LOCAL)
				&&(tType != Constants.OPERATION_STORE)) return false;
			
			/* only if in case of error program point, follow transition */ 
			if (PsoExplorer.isPartialErrorStateProcess(this,	
					tas.getTransition().getNbProcess())&&
					(Options.getProperty()==Constants.PROPERTY_SAFETY)&&
					((Options.getExplorationMode()==Constants.EXPLORATION_MODE_ERROR_CORRECTION)
					||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_ALL_ERRORS)
					||(Options.getExplorationMode()==Constants.EXPLORATION_MODE_FIRST_ERROR)))
				return false;
		
			/* if it is a boolop, only check for containsLocal-property */
			if (tType == Constants.OPERATION_BOOLEAN)
				if (tas.getTransition().getAction().containsLoad()!=-1)
					return false;
		}
		
		return true;
	}
	
	/**
	 * check if no commits available
	 * @param transitions
	 * @return
	 */
	private boolean noCommits(Vector<TransitionAndSuccessor> transitions){
		
		/* iterate over all transitions and check whether either local or not */
		for (TransitionAndSuccessor tas : transitions){
			
			int tType = tas.getTransition().getType();
			
			/* if there is a commit available, we can stop here */
			if (tType==Constants.OPERATION_COMMIT)
				break;
			
			/* any other transition before the first commit fails the check */
			if ((tType != Constants.OPERATION_LOCAL)
				&&(tType != Constants.OPERATION_STORE)) return false;
			
			/* if it is a boolop, only check for containsLocal-property */
			if (tType == Constants.OPERATION_BOOLEAN)
				if (tas.getTransition().getAction().containsLoad()!=-1)
					return false;
		}
		
		return true;
	}
	
	
	/**
	 * add all transitions from "transitions" to "persistentSet" which depend
	 * on any transition from the persistent set
	 * @param transitions
	 * @param persistentSet
	 */
	private void computePersistentSet(Vector<TransitionAndSuccessor> transitions, Vector<TransitionAndSuccessor> persistentSet){
		
		/* iterate over all transitions */
		for (TransitionAndSuccessor tas : transitions){
			
			Transition t1 = tas.getTransition();
			
			for (TransitionAndSuccessor tas2 : persistentSet){
				
				Transition t2 = tas2.getTransition();
				
				/* if the transition from "transitions" is dependent to any other transition in the persistent set
				 * then add it 
				 */
				if (!independent(t1,t2)){	
					
					/* add the transition to the persistent set and go to the next transition */
					persistentSet.add(tas);
					// This break has to stay right after the add. The enhanced for over
					// persistentSet would otherwise call next() on a modified Vector and throw
					// ConcurrentModificationException. This is a single pass, so a transition seen
					// before a later addition is not compared with that addition again.
					break;
				}
			}
		}
	}
	
	/**
	 * check whether the transition is in the sleep set or its successor state equals a predecessor state
	 * @param tas
	 * @return
	 */
	private boolean proviso(TransitionAndSuccessor tas) {
		
		// The successor's pred is this state, so the walk below covers this state and every
		// ancestor. It costs one equals per trace step.
		Transition tNew = tas.getTransition();
		PsoState newState = (PsoState) tas.getAbstractState();
		PsoState newStatePred = (PsoState) newState.pred;
		
		/* transitions in the sleep set are not chosen */
		if (this.sleepSet.contains(tNew)) return false;
		
		//check if cycle has been generated
		while(newStatePred!=null){
			
			//ok, cycle: That means the transition is not chosen
			if (newState.equals(newStatePred)) return false;
			
			/* visit the next predecessor */
			newStatePred = (PsoState) newStatePred.pred;
		}
		
		return true;
	}

	
	
	/**
	 * extracts all transitions which state is equal to null from the transitions vector
	 * @param transitions
	 */
	private void removeDisabledTransitions(Vector<TransitionAndSuccessor> transitions){
		
		/* iterate over all transitions and remove all transitions which have no successor states */
		Iterator<TransitionAndSuccessor> it = transitions.iterator();
		while(it.hasNext()){
			TransitionAndSuccessor tas = it.next();
			if (tas.getAbstractState()==null){
				it.remove();
			}
		}
	}
	
	
	/**
	 * computes the sleep set of this state from the transitions of the given set
	 * that are independent of the given transition
	 * @param t0
	 * @param sameConditionSet
	 */
	public synchronized void updateSleepSetIndependence(Transition t0,
			HashSet<Transition> sameConditionSet) {
		
		/* all successors of a loadval share its load expression, so it takes this one's flag */
		if (this.operationType == Constants.OPERATION_LOAD_VAL && t0 == this.tFollowed)
			((LDV) ((Assign) t0.getAction()).getExpression()).setBufferModified(this.reducedBuffer);
		
		/* create the new sleep set */
		this.sleepSet = new HashSet<Transition>();
		
		/* iterate over all given transitions */
		Iterator<Transition> it = sameConditionSet.iterator();
		// Replaces any earlier sleep set. When both this state and its cycle source closed a cycle
		// for the thread advanced here, only transitions asleep in both are kept.
		while(it.hasNext()){
			Transition t2 = it.next();
			if (independentSleepSet(t0,t2)){
				this.sleepSet.add(t2);
			}
		}
		
		/* if there is a cycle, lets take a look at the cycleFrom state
		 *  
		 * warning: this may not be sound, since it was possible that cycleFrom was not in the ok-state
		 * than here independence may be not sound!
		 */
		if ((this.cycleFlag)&&(this.cycleProcess==this.advancedProcess)){
			PsoState hgTmp = this.cycleFrom;
			if ((hgTmp.cycleFlag)&&(hgTmp.cycleProcess==this.advancedProcess)){
				this.sleepSet.retainAll(hgTmp.getSleepSet());
			}
		}
	}
		
	
	/**
	 * check if two transitions exclude each other in their execution
	 * @param t1
	 * @param t2
	 * @return
	 */
	private boolean independent(Transition t1, Transition t2){
		
		/* get the process ids */
		int process1 = t1.getNbProcess();
		// Within one thread, only local, store, lock or load-free boolean steps against a commit
		// count as independent. Across threads, stores write only their own buffers, so they are
		// independent of everything.
		int process2 = t2.getNbProcess();
		
		/* compute the types of the transitions */
		int type1 = t1.getType();
		int type2 = t2.getType();
		
		/* same process: only local, store or lock transitions and boolops without loads are independent of commits */
		if (process1==process2) 
		{
			if ((type1==Constants.OPERATION_LOCAL||(type1==Constants.OPERATION_STORE)||(type1==Constants.OPERATION_LOCK))
					&&(type2==Constants.OPERATION_COMMIT)) return true;
			if ((type2==Constants.OPERATION_LOCAL||(type2==Constants.OPERATION_STORE)||(type2==Constants.OPERATION_LOCK))
					&&(type1==Constants.OPERATION_COMMIT)) return true;
			
			/* if it is a mixture with boolean expression */
			if ((type1==Constants.OPERATION_BOOLEAN)&&(t1.containsLoad()==-1)&&(type2==Constants.OPERATION_COMMIT)) return true;
			if ((type2==Constants.OPERATION_BOOLEAN)&&(t2.containsLoad()==-1)&&(type1==Constants.OPERATION_COMMIT)) return true;
			return false;
		}
		
		/* dependent if
		 * - commit/load
		 * - commit/commit
		 * - load/commit
		 * - assignval/commit
		 * - commit/assignval
		 * - lock/lock
		 * - unlock/lock
		 * - lock/unlock
		 * - lock or unlock/load, assignval, commit
		 * - load, assignval, commit/lock or unlock
		 *   
		 * otherwise independent
		 */
		if (((type1==Constants.OPERATION_COMMIT)&&(type2==Constants.OPERATION_LOAD))
				||((type1==Constants.OPERATION_COMMIT)&&(type2==Constants.OPERATION_COMMIT))
				||((type1==Constants.OPERATION_LOAD)&&(type2==Constants.OPERATION_COMMIT))
				||((type1==Constants.OPERATION_LOAD_VAL)&&(type2==Constants.OPERATION_COMMIT))
				||((type1==Constants.OPERATION_COMMIT)&&(type2==Constants.OPERATION_LOAD_VAL))
				||((type1==Constants.OPERATION_LOCK)&&(type2==Constants.OPERATION_LOCK))
				||((type1==Constants.OPERATION_UNLOCK)&&(type2==Constants.OPERATION_LOCK))
				||((type1==Constants.OPERATION_LOCK)&&(type2==Constants.OPERATION_UNLOCK))
				||(((type1==Constants.OPERATION_LOCK)||(type1==Constants.OPERATION_UNLOCK))
					&&((type2==Constants.OPERATION_LOAD)||(type2==Constants.OPERATION_LOAD_VAL)||(type2==Constants.OPERATION_COMMIT)))
				||(((type2==Constants.OPERATION_LOCK)||(type2==Constants.OPERATION_UNLOCK))
					&&((type1==Constants.OPERATION_LOAD)||(type1==Constants.OPERATION_LOAD_VAL)||(type1==Constants.OPERATION_COMMIT)))
		)
			return false;
		
		/* especially treat boolops */
		if (((type1==Constants.OPERATION_BOOLEAN)&&(t1.containsLoad()!=-1))
				&&(type2==Constants.OPERATION_COMMIT)) return false;
		if (((type2==Constants.OPERATION_BOOLEAN)&&(t2.containsLoad()!=-1))
				&&(type1==Constants.OPERATION_COMMIT)) return false;
				
		return true;
	}
	
	/**
	 * check if two transitions exclude each other in their execution for sleep set extension
	 * @param t1
	 * @param t2
	 * @return
	 */
	private boolean independentSleepSet(Transition t1, Transition t2){
		
		/* get the process ids */
		int process1 = t1.getNbProcess();
		// A finer version of independent. Within a thread, a load or boolean step and a commit are
		// independent when the commit has exactly one option and the load did not reduce the
		// buffer. Across threads, a commit conflicts only with steps reading its variable. The
		// all-buffers commit id Options.getNbGlobalVars() never counts as a single variable here.
		int process2 = t2.getNbProcess();
		
		/* compute the types of the transitions */
		int type1 = t1.getType();
		int type2 = t2.getType();
		
		/* both transitions belong to the same process */
		if (process1==process2) 
		{
			if ((type1==Constants.OPERATION_LOCAL)
				||(type1==Constants.OPERATION_STORE)
				||(type1==Constants.OPERATION_LOCK))
				
				if (type2==Constants.OPERATION_COMMIT)
					return true;
			
			if ((type2==Constants.OPERATION_LOCAL)
				||(type2==Constants.OPERATION_STORE)
				||(type2==Constants.OPERATION_LOCK))
				
				if (type1==Constants.OPERATION_COMMIT)
					return true;
			
			/* if load-commit composition */
			if (type1==Constants.OPERATION_LOAD&&(type2==Constants.OPERATION_COMMIT)){
				Commit commit = (Commit) t2.getAction();
				Action lDaction = t1.getAction();
				if ((lDaction instanceof LD)&&(commit.getNbPossibleCommits()==1)&&(!((LD) lDaction).bufferModified())){
					return true;
				} else if ((lDaction instanceof LDDIFF)&&(commit.getNbPossibleCommits()==1)&&(!((LDDIFF) lDaction).bufferModified())){
					return true;
				} else if (!((lDaction instanceof LD)||(lDaction instanceof LDDIFF)))
					throw new InternalError("must be load or loaddiff");
			}
			
			if (type2==Constants.OPERATION_LOAD&&(type1==Constants.OPERATION_COMMIT)){
				Commit commit = (Commit) t1.getAction();
				Action lDaction = t2.getAction();
				if ((lDaction instanceof LD)&&(commit.getNbPossibleCommits()==1)&&(!((LD) lDaction).bufferModified())){
					return true;
				} else if ((lDaction instanceof LDDIFF)&&(commit.getNbPossibleCommits()==1)&&(!((LDDIFF) lDaction).bufferModified())){
					return true;
				} else if (!((lDaction instanceof LD)||(lDaction instanceof LDDIFF)))
					throw new InternalError("must be load or loaddiff");
			}
			
			/* if assignval-commit composition */
			if (type1==Constants.OPERATION_LOAD_VAL&&(type2==Constants.OPERATION_COMMIT)){
				Commit commit = (Commit) t2.getAction();
				if ((commit.getNbPossibleCommits()==1)&&(!((LDV) ((Assign) t1.getAction()).getExpression()).bufferModified())){
					return true;
				}
			}
			
			if (type2==Constants.OPERATION_LOAD_VAL&&(type1==Constants.OPERATION_COMMIT)){
				Commit commit = (Commit) t1.getAction();
				if ((commit.getNbPossibleCommits()==1)&&(!((LDV) ((Assign) t2.getAction()).getExpression()).bufferModified())){
					return true;
				}
			}
			
			/* commit-commit composition on different single variables */ 
			if (type1==Constants.OPERATION_COMMIT&&(type2==Constants.OPERATION_COMMIT)){
				
				Commit commit1 = (Commit) t1.getAction();
				Commit commit2 = (Commit) t2.getAction();
				int x = commit1.getBufferStoreContent().getId();
				int y = commit2.getBufferStoreContent().getId();
				
				// Single-variable commits to different variables of one thread may swap; that
				// reordering is what PSO allows.
				if ((x!=y)&&(x!=Options.getNbGlobalVars())&&(y!=Options.getNbGlobalVars())){
					return true;
				}
			}
			
			/* if it is a mixture with boolean expression */
			if ((type1==Constants.OPERATION_BOOLEAN)&&(type2==Constants.OPERATION_COMMIT)){
				if (t1.getAction().containsLoad()==-1)
					return true;
				else {
					Commit commit = (Commit) t2.getAction();
					if ((commit.getNbPossibleCommits()==1)&&(!((Expression) t1.getAction()).bufferModified()))
						return true;
				}
			}
			if ((type2==Constants.OPERATION_BOOLEAN)&&(type1==Constants.OPERATION_COMMIT)){
				if (t2.getAction().containsLoad()==-1)
					return true;
				else {
					Commit commit = (Commit) t1.getAction();
					if ((commit.getNbPossibleCommits()==1)&&(!((Expression) t2.getAction()).bufferModified()))
						return true;
				}
			}
				
			return false;
		}
		
		/* loads depend on commits to the loaded variable */
		if ((type1==Constants.OPERATION_LOAD)&&(type2==Constants.OPERATION_COMMIT)){
			
			/* get the id of the commit transition */
			Commit commit2 = (Commit) t2.getAction();
			int t2Id = commit2.getBufferStoreContent().getId();
			
			/* get the action of the load transition */
			Action lDaction = t1.getAction();
			
			/* check if the load reads the committed variable */
			if ((lDaction instanceof LD)&&(((LD) lDaction).containsLoadAt(t2Id)))
				return false;
			else if ((lDaction instanceof LDDIFF)&&(((LDDIFF) lDaction).containsLoadAt(t2Id)))
				return false;
			else if (!((lDaction instanceof LD)||(lDaction instanceof LDDIFF)))
				throw new InternalError("must be load or loaddiff");
		}
		
		if ((type2==Constants.OPERATION_LOAD)&&(type1==Constants.OPERATION_COMMIT)){
			Commit commit1 = (Commit) t1.getAction();
			int t1Id = commit1.getBufferStoreContent().getId();
			Action lDaction = t2.getAction();
			if ((lDaction instanceof LD)&&(((LD) lDaction).containsLoadAt(t1Id)))
				return false;
			else if ((lDaction instanceof LDDIFF)&&(((LDDIFF) lDaction).containsLoadAt(t1Id)))
				return false;
			else if (!((lDaction instanceof LD)||(lDaction instanceof LDDIFF)))
				throw new InternalError("must be load or loaddiff");
		}
		
		/* assignvals depend on commits to the loaded variable */
		if ((type2==Constants.OPERATION_LOAD_VAL)&&(type1==Constants.OPERATION_COMMIT)){
			Commit commit1 = (Commit) t1.getAction();
			int t1Id = commit1.getBufferStoreContent().getId();
			Assign assign = (Assign) t2.getAction();
			if (((LDV) assign.getExpression()).containsLoadAt(t1Id))
				return false;
		}
		
		if ((type1==Constants.OPERATION_LOAD_VAL)&&(type2==Constants.OPERATION_COMMIT)){
			Commit commit2 = (Commit) t2.getAction();
			int t2Id = commit2.getBufferStoreContent().getId();
			Assign assign = (Assign) t1.getAction();
			if (((LDV) assign.getExpression()).containsLoadAt(t2Id))
				return false;
		}
		
		/* commit-commit composition on the same single variable */ 
		if (type1==Constants.OPERATION_COMMIT&&(type2==Constants.OPERATION_COMMIT)){
			
			Commit commit1 = (Commit) t1.getAction();
			Commit commit2 = (Commit) t2.getAction();
			int x = commit1.getBufferStoreContent().getId();
			int y = commit2.getBufferStoreContent().getId();
			
			// Two threads committing the same single variable do not commute in memory.
			if ((x==y)&&(x!=Options.getNbGlobalVars())&&(y!=Options.getNbGlobalVars()))
				return false;
		}
		
		/* boolean expressions depend on commits to a loaded variable */
		if ((type1==Constants.OPERATION_COMMIT)&&(type2==Constants.OPERATION_BOOLEAN)){
			Commit commit1 = (Commit) t1.getAction();
			int x = commit1.getBufferStoreContent().getId();
			if (t2.getAction().containsLoadAt(x) && x!= Options.getNbGlobalVars())
				return false;
		}
		
		if ((type2==Constants.OPERATION_COMMIT)&&(type1==Constants.OPERATION_BOOLEAN)){
			Commit commit2 = (Commit) t2.getAction();
			int x = commit2.getBufferStoreContent().getId();
			if (t1.getAction().containsLoadAt(x) && x!= Options.getNbGlobalVars())
				return false;
		}
		
		/* check whether locks or other stuff dependent */
		if (((type1==Constants.OPERATION_LOCK)||(type1==Constants.OPERATION_UNLOCK))
				&&((type2==Constants.OPERATION_LOCK)||(type2==Constants.OPERATION_UNLOCK)||(type2==Constants.OPERATION_COMMIT)
					||(type2==Constants.OPERATION_LOAD)||(type2==Constants.OPERATION_LOAD_VAL)))
			return false;
		
		if (((type2==Constants.OPERATION_LOCK)||(type2==Constants.OPERATION_UNLOCK))
				&&((type1==Constants.OPERATION_LOCK)||(type1==Constants.OPERATION_UNLOCK)||(type1==Constants.OPERATION_COMMIT)
					||(type1==Constants.OPERATION_LOAD)||(type1==Constants.OPERATION_LOAD_VAL)))
			return false;
		
		/* locks depend on boolean expressions with loads */
		if (((type1==Constants.OPERATION_LOCK)||(type1==Constants.OPERATION_UNLOCK))
				&&(type2==Constants.OPERATION_BOOLEAN)&&(t2.containsLoad()!=-1))
			return false;

		if (((type2==Constants.OPERATION_LOCK)||(type2==Constants.OPERATION_UNLOCK))
				&&(type1==Constants.OPERATION_BOOLEAN)&&(t1.containsLoad()!=-1))
			return false;
				
		return true;
	}
	
	public boolean isDelayEmpty(){
		return this.delay.isEmpty();
	}
	
	public void addSetToDelaySet(HashSet<Transition> set){
		// The added vector follows the HashSet's iteration order.
		if (this.delay == null)
			this.delay = new Vector<Vector<Transition>>();
		
		Vector<Transition> vector = new Vector<Transition>();
		Iterator<Transition> it = set.iterator();
		while(it.hasNext()){
			vector.add(it.next());
		}
		this.delay.add(vector);
	}
	
	public int delaySetSize(){
		return this.delay.size();
	}

	public Vector<Transition> getAndRemoveDelaySet(){
		// First in, first out. Vector.remove(0) throws on an empty delay set, so check
		// isDelayEmpty first.
		return this.delay.remove(0);
	}
	
	
	public void clearDelay(){
		this.delay.clear();
	}
	
	public int delaySize()
	{
		return this.delay.size();
	}
	
	/**
	 * Copy a global state
	 */
	@Override
	public Object clone(){
		/* initialize the corresponding PsoState */
		PsoState psoState = (PsoState) super.clone();
		
		/* reset the cycle information */
		psoState.cycleFlag = false;
		psoState.cycleProcess = -1;
		
		/* clone also the buffers */
		psoState.buffers = new Buffer[this.buffers.length];
		for (int i = 0; i<this.buffers.length; i++){
			psoState.buffers[i]=(Buffer) this.buffers[i].clone();
		}
		
		/* the delay sets are the copy's own */
		psoState.delay = new Vector<Vector<Transition>>(this.delay);
		
		/* if sleepSet is not NULL, then copy it to the new state  */
		if (this.sleepSet!=null){
			
			/* compute the new sleep set */
			psoState.sleepSet = new HashSet<Transition>();
			Iterator<Transition> it = this.sleepSet.iterator();
			while(it.hasNext()){
				psoState.sleepSet.add(it.next());
			}
		}
		
		/* for all execution threads clone the buffer */
		psoState.TSOlikeBuffer = new Buffer[this.TSOlikeBuffer.length];
		psoState.constructTSOBuffer = new boolean[this.constructTSOBuffer.length];
		for (int i=0; i<psoState.TSOlikeBuffer.length; i++){
			psoState.TSOlikeBuffer[i] = (Buffer) this.TSOlikeBuffer[i].clone();
			psoState.constructTSOBuffer[i] = this.constructTSOBuffer[i];
		}
				
		/* reset parts of the state */
		psoState.includedIn = new Vector<AbstractState>();
		psoState.equalState = null;
		psoState.PSOrelaxation = false;
		
		return psoState;
	}
	
	
	/**
	 * For a state to be equal to another state, it must fulfill the requirements of AbstractState, and the
	 * buffers must be equal. Apart from that, it must be a PsoState
	 */
	@Override
	public boolean equals(Object o){
	
		// TSO-like buffers and cycle data play no part, so states differing only there are equal.
		if (!super.equals(o)) return false;
		if (!(o instanceof PsoState)) return false;
	
		PsoState hg = (PsoState) o;
		
		if (this.buffers.length != hg.buffers.length) return false;
		
		for (int i=0; i<this.buffers.length; i++){
    		if (!this.buffers[i].equals(hg.buffers[i])) return false;
    	}
		
		return true;
	}
	
	/**
	 * hashCode of the global PSO state
	 */
	@Override
	public int hashCode(){ //on the basis of memory, processes, buffers and lock
		// Built from the same buffers as equals, so states that differ only in TSO-like buffers
		// hash alike.
		return this.memory.hashCode()^Arrays.hashCode(this.processes)^Arrays.hashCode(this.buffers)^this.lock.hashCode();
	}
	
	/**
	 * checks whether the given state is included in this one: equal memory and program counters,
	 * and each buffer of the given state is a subset of the corresponding buffer of this state
	 * @param succState
	 * @return
	 */
	public boolean includes(PsoState succState){
		
		/* the memory must be equal */
		if (!this.memory.equals(succState.memory)) return false;
		
		/* the program counters must be equal */
		for (int i=0; i< this.processes.length; i++){
			if (!this.processes[i].equals(succState.processes[i])) return false;
		}
		
		//compare the buffers
		for (int i=0; i<this.buffers.length; i++){
			// Every buffer of succState must accept a subset of this state's. The lock and the
			// TSO-like buffers are not compared.
			if (!succState.buffers[i].isSubsetOf(this.buffers[i])) return false;
		}
		
		return true;
	}
	

	/**
	 * Computes the states of the error trace - visits all states in 
	 * place for errorTraceState attribute and returns the information if this
	 * state is part of error trace or not.
	 */
	protected boolean computeErrorTraces(){
		
		//set to true if a state of 'succ' is in an error trace
		boolean successorErrorTrace = false;
		
		//set errorTraceState to true if this state is part of an error scenario
		// -> all states with errorFlag firstly added to error trace states
		this.errorTraceState = this.errorFlag;
		
		//call Error Scenario Computation recursively for all successors
		// to compute 'successorErrorTrace' information (and set error
		// trace state for all successor states)
		if (this.succ != null){
			// Post-order recursion down the whole succ tree; its depth equals the longest explored
			// trace.
			for (AbstractState as: this.succ){
				if (((PsoState) as).computeErrorTraces()){ //the successor of this belongs to an error trace
					successorErrorTrace = true;
				}
			}
		}
		
		//for equal or included states the equal and the including states are taken into account as well
		if (this.stateType == Constants.STATE_TYPE_EQUAL ||
			this.stateType == Constants.STATE_TYPE_INCLUDED ||
			this.stateType == Constants.STATE_TYPE_INCL_EQ){
			// An equal state has an equal state, an included one inclusions, and the third kind
			// both. Their flags are read as currently set.
			if (this.equalState != null){
				successorErrorTrace = (successorErrorTrace || ((PsoState) this.equalState).errorTraceState);
			}
			if (!successorErrorTrace && this.includedIn != null){ //only if until now not already needed to add to an error trace
				//the state is part of an error trace if one included state is part of an error trace
				Iterator<AbstractState> it = this.includedIn.iterator();
				while (it.hasNext()){
					if (((PsoState) it.next()).errorTraceState){
						successorErrorTrace = true;
						break;
					}
				}
			}
		}
		
		this.errorTraceState = (successorErrorTrace || this.errorFlag);
		return this.errorTraceState;
	}
	
	
	/**
	 * text representation of the state used for output in Dot format
	 */
	protected String dotNodeTextErrorTraces(){
		
		//if this state is not part of an error scenario: do not show this state
		if (!this.errorTraceState){
			return "";
		}
		
		// Uses the text cached by setStateNumbersAndText, so that must run first.
		String res =this.nbGlobalState+" [label=\""+this.text+"\"";
		if (this.stateType == Constants.STATE_TYPE_EQUAL ||
			this.stateType == Constants.STATE_TYPE_INCL_EQ ||
			this.stateType == Constants.STATE_TYPE_INCLUDED){
			res += ",shape=box";
		}
		if (this.errorFlag){
			res += ",style=filled,color=red";
		}
		res +="];\n";
		if (this.succ != null){
			for (AbstractState aAbsState: succ){
				if (!((PsoState) aAbsState).errorTraceState)
					continue;
				res +=this.nbGlobalState+" -> "+aAbsState.getGlobalStateNb();
				if (((PsoState) aAbsState).tFollowed!=null){
					res +=" [label = \""+((PsoState) aAbsState).tFollowed.getLabelGlobalDot()+"\"]";
				}
				res += "\n";
				res = res+((PsoState)aAbsState).dotNodeTextErrorTraces();
			}
		}
		return res;
	}
	
	
	/**
	 * Function that visits all dfs-following states of this state and assigns
	 * the corresponding state numbers and the text describing this state (used for
	 * the ".dot" representation of this state).
	 * @param startNbGlobalState
	 * @param printBuffer
	 * @return
	 */
	public int setStateNumbersAndText(int startNbGlobalState, boolean printBuffer){
	
		// Pre-order numbering. For example, start 5 with two leaf successors numbers them 5, 6, 7
		// and returns 8. Equal states need equalState set, and included ones need includedIn
		// set.
		int index = startNbGlobalState;
		this.nbGlobalState = index;
		index++;
		
		this.text = this.nbGlobalState + ": (";
		for (int i = 0; i < this.processes.length; i++) {
			this.text += this.processes[i].getControlLocation();
			this.text += ",";
		}
		this.text += this.memory.printMemory() + ")";
		
		if(this.cycleFlag)
			this.text += " process "+this.cycleProcess+": cycle found -> " + this.cycleFrom.getGlobalStateNb();
		
		if(this.stateType==Constants.STATE_TYPE_EQUAL || this.stateType==Constants.STATE_TYPE_INCL_EQ){
			this.text += " -- eq: "+ this.equalState.getGlobalStateNb();
		}
		if(this.stateType==Constants.STATE_TYPE_INCLUDED || this.stateType==Constants.STATE_TYPE_INCL_EQ){
			this.text += " -- incl in: ";
			for (int j=0; j<this.includedIn.size(); j++){
				AbstractState tmp = this.includedIn.elementAt(j);
				this.text += tmp.getGlobalStateNb();
				if (j<this.includedIn.size()-1)
					this.text += ",";
			}
		}
		
		if (this.succ != null){
			for (AbstractState tmpAbstractState: this.succ){
				index = tmpAbstractState.setStateNumbersAndText(index, printBuffer);
			}
		}
		
		if (printBuffer){
			/* print all buffers to their corresponding file */
			int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
			for (int i=0; i<this.processes.length; i++){
				
				/* as filename choose the state number + "_" + exec thread id + "_" + maybe number of buffer */
				String filename = this.nbGlobalState + "_" + i;
				
				/* print all buffers of this automaton */
				for (int j=0; j<nbGlobalVars; j++){
					this.buffers[i*nbGlobalVars+j].printBuffer(filename+"_"+j);
				}
				this.TSOlikeBuffer[i].printBuffer(filename+"_" + "TSOlike");
			}
		}
		return index;
	}
	

	/**
	 * searches for the last relaxation occured on a certain trace
	 * @param cG the abstract model of the system
	 * @return the transition of the relaxation
	 * @throws NoRelaxationException if no relaxation was found on a certain trace
	 */ 
	public Transition searchLastRelaxation(ControlGraphs cG) throws NoRelaxationException{
		
		/* if a PSO relaxation occured, we did not have a TSO buffer available for simulating */
		if (this.PSOrelaxation){
			/* check whether this was caused by a commit and return the store operation */
			if (this.tFollowed.getType() == Constants.OPERATION_COMMIT){
				// Returns the store transition whose commit the TSO-like buffer could not replay.
				// The recursion goes back through pred, one frame per trace step.
				Transition tmp = ((Commit)this.tFollowed.getAction()).getBufferStoreContent().getTransition();
				return tmp;
			}
			else throw new InternalError("PSO relaxation must have come from a commit");
		}
		
		if(this.pred==null) 
			throw new NoRelaxationException();
		else 
			return ((PsoState)this.pred).searchLastRelaxation(cG);
	}
	
	/**
	 * searches for the last store-load dependency violating the store-to-load ordering 
	 * @param cG the ControlGraphs model
	 * @return the last store operation of advanced process if any
	 */ 
	public Transition searchLastStoreLoadRelaxation(ControlGraphs cG){
		
		/* load operation */
		if (this.operationType == Constants.OPERATION_LOAD || this.operationType == Constants.OPERATION_LOAD_VAL){
			
			/* the buffer must have stores from before the load */
			int atomicLoad = 1;
			
			/* get the number of buffers */
			int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
			
			/* get the process id */
			int processID = this.advancedProcess;
			
			/* check all buffers of the process */
			for (int loadIdx=processID*nbGlobalVars; loadIdx<(processID+1)*nbGlobalVars; loadIdx++){
				
				/* check whether the buffer still contains stores */
				if (!this.buffers[loadIdx].isEmptyString()){
					// A non-empty buffer of this thread means the load ran while stores were still
					// pending.
					atomicLoad = 0;
					break;
				}
			}
			
			/* the load happened while stores were buffered */
			if (atomicLoad==0){
				/* find the according store operation and return it */
				return this.getStoreBeforeLoad();
			}
		}
		/* boolean operation with loads */
		else if (this.operationType==Constants.OPERATION_BOOLEAN && this.tFollowed != null){
		
			/* get the booloperation */
			Action action = this.tFollowed.getAction();
			if (action.containsLoad()!=-1){
				
				/* the buffer must have stores from before the load */
				int atomicLoad = 1;
				
				/* get the number of buffers */
				int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
				
				/* get the process id */
				int processID = this.advancedProcess;
				
				/* check all buffers of the process */
				for (int loadIdx=processID*nbGlobalVars; loadIdx<(processID+1)*nbGlobalVars; loadIdx++){
					
					/* check whether the buffer still contains stores */
					if (!this.buffers[loadIdx].isEmptyString()){
						atomicLoad = 0;
						break;
					}
				}
				
				/* the load happened while stores were buffered */
				if (atomicLoad==0){
					/* find the according store operation and return it */
					return this.getStoreBeforeLoad();
				}
				
			} else 
				return null;
		}
		
		return null;
	}
	
	/**
	 * searches for store-store relaxations 
	 * @param cG the ControlGraphs model
	 * @return the store operation of the relaxed commit
	 */ 
	public Transition searchLastStoreStoreRelaxation(ControlGraphs cG){
	
		if (this.operationType==Constants.OPERATION_COMMIT){
			
			/* get the process id */
			int pid=this.advancedProcess;
			
			/* get the last store operation */
			BufferStoreContent bsc = ((Commit)this.tFollowed.getAction()).getBufferStoreContent();
			int variableID = bsc.getId();
			Transition t = bsc.getTransition();
			
			// The nearest earlier commit of this thread on another variable; without one there is
			// no store-store reordering.
			PsoState tmp = this.getEarlyStoreState(pid,variableID);
			
			if (tmp==null){
				return null;
			}
			
			/* check now whether there is an order violation between a local store and this "relaxed" commit operation */
			if (this.newCheck4Order(this, ((Commit)tmp.tFollowed.getAction()).getBufferStoreContent().getTransition(), t, pid)){
				// If the most recent store of the thread before here is this commit's own store,
				// the order was kept.
				return null;
			}
			
			/* store-store order relaxation */
			return t;
		}
		else
			return null;		
	}
		
	/**
	 * small helper function: gets the last store of the advanced process before the current state
	 * @return the transition of the last store
	 */
	private Transition getStoreBeforeLoad(){
		
		/* initialize a PsoState element */
		PsoState tmp = this;
		
		/* search for the state path to the last store */
		while(tmp.pred!=null){
			
			/* visit the predecessor */
			tmp = (PsoState) tmp.pred;
			
			/* check whether the state is a store operation of the corresponding process */
			if ((tmp.getAdvancedProc()==this.advancedProcess)&&(tmp.getOperationType()==Constants.OPERATION_STORE)){
				// InternalError below if this thread made no earlier store.
				return tmp.tFollowed;
			}
		}
		
		throw new InternalError("must find a store operation before the load");
	}
	
	
	/**
	 * small helper function: gets the last commit state of the given process on another variable
	 * @param process the advanced process
	 * @param loadID the variable id of the current commit
	 * @return the state of the commit
	 */
	private PsoState getEarlyStoreState(int process, int loadID){
		
		/* initialize a PsoState element */
		PsoState act = (PsoState) this.pred;
		
		/* search along the predecessor path */
		while(act!=null){
			
			/* check whether the state is a commit operation of the corresponding process */
			if (act.operationType==Constants.OPERATION_COMMIT){
				Commit action = (Commit) act.tFollowed.getAction();
				if ((act.advancedProcess==process)&&(action.getBufferStoreContent().getId()!=loadID))
					return act;
			}
			
			/* visit the predecessor */
			act = (PsoState) act.pred;
		}
		
		return null;
	}
	
	
	/**
	 * checks whether the last store of the given process before the context is the given transition
	 * @param context 
	 * @param earlyStore
	 * @param transitionID of the commit affected by relaxation
	 * @param process is the process id that was advanced
	 * @return
	 */
	private boolean newCheck4Order(PsoState context, Transition earlyStore, Transition transitionID, int process){
		
		/* no store transition available */
		if (context == null){
			return false;
		}
		
		/*  check if correct process */
		if (context.advancedProcess!=process){
			// Steps of other threads are skipped; the first store of the given thread decides.
			return this.newCheck4Order((PsoState) context.pred, earlyStore, transitionID,process);
		}
		
		/* store found */
		if (context.tFollowed.getType()==Constants.OPERATION_STORE){
			
			if (context.tFollowed.getType()==Constants.OPERATION_MFENCE) return false;
			
			/* check whether it is the given transition */
			if (context.tFollowed.equals(transitionID)){
				return true;
			}
			else return false;
		}
		
		/* otherwise search further back in history */
		return this.newCheck4Order((PsoState) context.pred, earlyStore, transitionID,process);
	}
	
	
	/**
	 * @return a new empty buffer
	 */
	private Buffer emptyBuffer() {
		// A new buffer on every call.
		return new Buffer();
	}
	

	
	/**
	 * Print-out the current trace as a dot file and convert it to pdf
	 */
	protected void printCurrentTrace(){
		
		/* first get the number of global variables */
		int nbGlobalVars = this.controlGraphs.getGlobalVariableNumber();
	
		/* this string contains the dot commands */
		String text = new String();
		text+="digraph Global {\n";
		
		/* add the initial node */
		text+="initial -> 0\n"; //the root is always labeled "0"
		text+="initial [shape=plaintext, label=\"\"];\n";
		
		/* set some temporary variables */
		int i=2; //the number of states
		PsoState act = this;
		
		/* the dot text of the states */
		Vector<String> memorySet = new Vector<String>();
		
		/* go back until arriving at root */
		while ((act!=null) && (act.pred!=null)){
		
			/* create node */
			String text2 = new String();
			// Numbering runs backwards from this state. For root, a and this, the nodes are this=1
			// and a=2 with edges 2->1 and 3->2; the root becomes 3, reached from 0.
			text2+=i+" -> "+(i-1)+" [label= \""+act.tFollowed.getLabelGlobalDot()+"\"]\n"; 
			
			/* print the node description */
			text2+=(i-1)+" [label= \""+"(";
			for (int j = 0; j < this.processes.length; j++)
			{
				text2+=act.processes[j].getControlLocation();
				text2+=",";
			}
			text2 += act.memory.printMemory() + ")\"];\n";
			
			/* print all buffers */
			for (int j=0; j<this.processes.length; j++){
				
				/* as filename choose the state number + "_" + exec thread id + "_" + maybe number of buffer */
				String filename = i + "_" + j;
				
				/* print all buffers of this automaton */
				for (int k=0; k<nbGlobalVars; k++){
					act.buffers[j*nbGlobalVars+k].printBuffer(filename+"_"+k);
				}
				
				act.TSOlikeBuffer[j].printBuffer(filename + "_" + "TSOlike");
			}
		
			/* visit again the next state */
			i++;
			act = (PsoState) act.pred;
			
			/* add the state info to the vector */
			memorySet.add(text2);
		}
		
		/* still missing, the root state */
		String rootText = new String();
		rootText+="0->"+(i-1)+"\n";
		rootText+=(i-1)+" [label= \""+"(";
			
		for (int j = 0; j < this.processes.length; j++)
		{
			rootText+=act.processes[j].getControlLocation();
			rootText+=",";
		}
	
		/* print the node description */
		rootText += act.memory.printMemory() + ")\"];\n";
		
		/* add the new node to the graphs */
		memorySet.add(rootText);
		
		/* print all buffers */
		for (i=0; i<this.processes.length; i++){
			
			/* as filename choose the state number + "_" + exec thread id + "_" + maybe number of buffer */
			String filename = "0" + "_" + i;
			
			/* print all buffers of this automaton */
			for (int j=0; j<nbGlobalVars; j++){
				act.buffers[i*nbGlobalVars+j].printBuffer(filename+"_"+j);
			}
			
			act.TSOlikeBuffer[i].printBuffer(filename + "_" + "TSOlike");
		}
		
		/* add the states in the order from the root */
		for (i=memorySet.size()-1; i>=0; i--){
			text+=memorySet.elementAt(i);
		}
		
		/* end this digraph */
		text +="}";
				
		/* the file names of the dot and pdf files */
		String filename = Constants.TEMP_DIR + "/" + Constants.TEMP_DIR_MAIN + "/" + "current_trace.dot";
		String filepdf = Constants.TEMP_DIR + "/" + Constants.TEMP_DIR_MAIN + "/" + "current_trace.pdf";
		
		File f = new File(filename);
		
		try{

			FileWriter fw = new FileWriter(f);
			fw.write(text);
			fw.close();
			
			String command = "dot -Tpdf "+filename+" -o "+filepdf;
			// Runtime.exec(String) splits the command on whitespace, so both paths must be free of
			// spaces. It returns without waiting for dot to finish, and failures are only printed.
			Runtime.getRuntime().exec(command);

		}catch(Exception e){
			System.out.println(e);
		}
		text+="}";
	}
	
	/**
	 * Check for deadlocks: a state is a deadlock if all buffers accept the empty string
	 * and only commit transitions are enabled
	 * @param controlGraphs
	 * @throws SuffixException 
	 */
	public boolean check4Deadlock(ControlGraphs controlGraphs)
		throws SuffixException
	{
		//all buffers must accept the empty string
		Buffer[] buf = this.buffers;
		// Every buffer of every thread must accept the empty string. Since computeEnabled drops
		// disabled entries, a state with only commits, or nothing at all, enabled counts as
		// deadlocked.
		for (Buffer b : buf){
			if (!b.acceptsEmptyString()) return false;
		}
			
		//get the enabled transitions
		Vector<TransitionAndSuccessor> transitionsAndSuccessors = computeEnabled(controlGraphs);
		
		Iterator<TransitionAndSuccessor> iterator = transitionsAndSuccessors.iterator();
		while (iterator.hasNext()){
			TransitionAndSuccessor tas = iterator.next();
			
			if (tas.getTransition().getType()!=Constants.OPERATION_COMMIT) 
				return false;
		}
		
		//did not return, so this is a deadlock state
		this.deadlockFlag = true;
		// countDeadlocks is static and shared by all states; nbDeadlock stores the 1-based running
		// number.
		AbstractState.countDeadlocks++;
		this.nbDeadlock = AbstractState.countDeadlocks;
		
		return true;
	}
	
	
	/**
	 * is true if this state is a deadlock state
	 * @return is a deadlock state?
	 */
	public boolean isDeadlockState(){
		return this.deadlockFlag;
	}
	
	/**
	 * Check for deadlocks: a state is a deadlock if all buffers accept the empty string,
	 * there is at least one non-commit transition and all non-commit transitions are disabled
	 * @param transitionsAndSuccessors
	 */
	public boolean check4Deadlock(Vector<TransitionAndSuccessor> transitionsAndSuccessors){
	
			Buffer[] buf = this.buffers;
			for (Buffer b : buf){
				if (!b.acceptsEmptyString())
					return false;
			}
			
			// Expects the vector before disabled entries are removed. At least one non-commit
			// transition must exist and all of them must be disabled; commits are ignored.
			Iterator<TransitionAndSuccessor> iterator = transitionsAndSuccessors.iterator();
			boolean check = false;
			while (iterator.hasNext()){
				TransitionAndSuccessor tas = iterator.next();
				
				if (tas.getTransition().getType()!=Constants.OPERATION_COMMIT){ 
					if (tas.getAbstractState()!=null) 
						return false;
					check = true;
				}
			}
			if (!check) return false;
			
			//did not return, so this is a deadlock state
			this.deadlockFlag = true;
			AbstractState.countDeadlocks++;
			this.nbDeadlock = AbstractState.countDeadlocks;
			
			return true;
	}
	
	private boolean restartTSOBufferConstruction(int process) {
		
		// Inspects every buffer of every thread.
		for (Buffer b : this.buffers){
			if (!b.isEmptyString())
				return false;
		}
		
		return true;
	}	
}
