package modelchecker;

import buffer.BufferStoreContent;

import dorteza.ControlGraphs;
import dorteza.Transition;
import dorteza.Variable;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import options.Constants;
import options.Options;

/**
 * AbstractState contains the memory content, all the process position and the
 * pointer to the next State. Also contained a set symbolising the sleepSet of the current
 * State. The last transition Followed: when backtracking, we erase it from the
 * Set
 */
public abstract class AbstractState implements Cloneable {
    /**
     * The memory of the System: it contains all the global values of the
     * program
     */
    protected Memory memory;

    /**
     * Processes contains all the local states of the processes
     */
    protected Process[] processes;

    /**
     * The global lock state
     */
    protected LockGlobal lock;

    /**
     * The successor e.g. the next state
     */
    protected Vector<AbstractState> succ = null;

    /**
     * The predecessor e.g., the previous state
     */
    protected AbstractState pred;

    /**
     * the number of errors found in the program
     */
    private static volatile int countErrors = 0;

    /**
     *the number of deadlocks in the program
     */
    protected static volatile int countDeadlocks = 0;

    /**
     * If this state is a deadlock, this field contains the number of this deadlock (the order in which it's found)
     */
    protected volatile int nbDeadlock = -1;

    /**
     * Reference to a state that is equal to this state, if this state is the same as a previous, but finished state
     */
    protected volatile AbstractState equalState = null;

    /**
     * The sleepSet: Contains all the transitions that are not to be followed anymore
     */
    protected volatile HashSet<Transition> sleepSet;

    /**
     * The Last Transition that has been followed. Needed by the predecessor to erase this transition from its set
     */
    protected Transition tFollowed = null;

    /**
     * Contains the ID of the actual process
     */
    protected int advancedProcess = Constants.ADVANCED_PROCESS_INIT;

    /**
     * The type op operation that has been executed
     */
    protected int operationType = -1;

    /* the type of the current state */
    protected int stateType = Constants.STATE_TYPE_UNKNOWN;

    /*
    * if you want to store the buffers at the end of each state
    */
    protected BufferStoreContent bSC = null;

    /**
     * The number of the global state (used for output purpose)
     */
    protected int nbGlobalState;

    /**
     * The output text (i.e. the memory content and states of the processes)
     */
    protected String text;

    /**
     * is this state an error state ?
     */
    protected boolean errorFlag = false;

    /**
     * is this state a deadlock state (i.e. a sink)
     */
    protected boolean deadlockFlag = false;

    /**
     * Is this state on the computed error traces
     */
    protected boolean errorTraceState = false;

    /**
     * If this state is not an error state, but an error state can be reached from this state, this flag is set to true
     */
    protected boolean possibleNoErrorEnding = false;

    /**
     * minimal distance to errorState, to which this state has a path
     */
    protected int errorDistance = -1;

    /**
     * Successor that leads to an error state with minimal distance
     */
    protected AbstractState succToErrorStateMinimalDistance = null;

    /**
     * Counts the number of commit operations
     */
    protected static int commitCounter = 0;

    /**
     * Counts the other operations: lock, unlock, sfence, mfence
     */
    protected static int otherCounter = 0;

    /**
     * if the transition that led to this state came from delaying instructions in the first place (not used)
     */
    protected boolean fromDelayFlag = false;

    /**
     * equals() compares only the lock, memory and processes. An implementation must hash those
     * same parts and nothing else, or equal states will miss each other in hash-based lookups.
     */
    @Override
    public abstract int hashCode();

    /**
     * set a list of numbers to all abstractState
     * @param start, the starting number
     * @param withText, the text used for printing out
     * @return, the end number
     */
    public abstract int setStateNumbersAndText(int start, boolean withText);

    /**
     * Compute the error traces to see the states and transitions that could lead to errors
     * @return true if there are no error traces, false if there are error traces
     */
    protected abstract boolean computeErrorTraces();

    /**
     * Search through all the states that are error states or can lead to error states,
     * and format it in a dot file, and then print it to a pdf
     * Is recursive
     * @return String format of a dot file
     */
    protected abstract String dotNodeTextErrorTraces();

    /**
     * Print the current trace to dot and pdf
     * Used for debugging
     */
    protected abstract void printCurrentTrace();

    /**
     * @param pred
     * @param memory
     * @param processes
     */
    public AbstractState(AbstractState pred, Memory memory, Process[] processes) {
        this.memory = memory;
        this.processes = processes;
        this.pred = pred;
        // Each state gets its own empty sleep set. Transitions are added as exploration decides to
        // skip them.
        this.sleepSet = new HashSet<>();
        // A new LockGlobal is created here; the lock is not taken from pred.
        this.lock = new LockGlobal();
        this.errorFlag = false;
        this.deadlockFlag = false;
        this.nbDeadlock = -1;
        this.fromDelayFlag = false;
    }

    /**
     * set if the transition that led to this state came from delaying instructions in the first place (not used)
     * @param from
     */
    public void setFromDelayFlag(boolean from){
        this.fromDelayFlag = from;
    }

    /**
     * determine if the transition that led to this state came from delaying instructions in the first place (not used)
     * @return true if yes, false if note
     */
    public boolean getFromDelayFlag(){
        return this.fromDelayFlag;
    }

    /**
     * Returns the Operationtype
     *
     * @return the Operationtype (Constants.OPERATION_XXX)
     */
    public int getOperationType() {
        return operationType;
    }

    /**
     * Gets the sleepset of the current State
     *
     * @return the sleepset
     */
    public HashSet<Transition> getSleepSet() {
        return sleepSet;
    }

    /**
     * Adds the transition t to the sleepSet of the current state
     *
     * @param t The transition to add
     */
    public void addToSleepSet(Transition t) {
        sleepSet.add(t);
    }

    /**
     * Removes the transitions contained in the set transitions from sleepSet of the current state
     *
     * @param transitions the set containing the transitions to remove
     */
    public void removeFromSleepSet(Collection<Transition> transitions) {
        sleepSet.removeAll(transitions);
    }

    /**
     * Returns the Object BufferStoreContent
     *
     * @return the BufferStoreContent object containing the content of the buffers
     */
    public BufferStoreContent getBufferStoreContent() {
        return bSC;
    }

    /**
     * Gives the memory of the current State
     *
     * @return the memory
     */
    public Memory getMemory() {
        return memory;
    }

    /**
     * Gives an array of Processes, containing the state of the current state
     *
     * @return the processes
     */
    public Process[] getProcesses() {
        return processes;
    }

    /**
     * Stores the stateToCompare as an equal state to the current state
     *
     * @param stateToCompare The state to compare with
     */
    public void setEqualState(AbstractState stateToCompare) {
        equalState = stateToCompare;
    }

    /**
     * Gives the equal state of this state, if no is no equal state, null is returned
     *
     * @return the equal state or null
     */
    public AbstractState getEqualState() {
        return equalState;
    }

    /**
     * Returns the process that has advanced in this state
     *
     * @return The process that has advanced
     */
    public int getAdvancedProc() {
        return advancedProcess;
    }

    /**
     * Adds a successor to the current state.
     *
     * @param s The successor
     */
    public void addSuccessor(AbstractState s) {
        // succ stays null until the first successor is added. clone and dotNodeText treat null as
        // no successors.
        if (succ == null) {
            succ = new Vector<>();
        }
        succ.add(s);
    }

    /**
     * Sets the stateType of this state
     *
     * @param type The state type to set
     */
    public void setStateType(int type) {
        stateType = type;
    }

    /**
     * Sets the operationType of this state.
     *
     * @param opType the type of the operation of the transition
     */
    public void setOperationFlag(int opType) {
        operationType = opType;
    }

    @Override
    public Object clone() {
        AbstractState result = null;
        try {
            // super.clone() copies every field by reference. The steps below replace the mutable
            // fields that must not be shared.
            result = (AbstractState) super.clone();
        } catch (CloneNotSupportedException e) {
            // This should never happen since this class is Cloneable.
            throw new InternalError(
                    "At least one subclass of AbstractStatedoes not implement Cloneable");
        }

        // The arrays below are not immutable values, they must be cloned.
        result.processes = new Process[this.processes.length];
        // clone all the processes
        for (int i = 0; i < this.processes.length; i++) {
            // Each process is cloned, so changes made while following a transition from the copy
            // leave this state's processes untouched.
            result.processes[i] = (Process) this.processes[i].clone();
        }
        // Memory is copied for the same reason; without it, the copy and this state would see each
        // other's writes.
        result.memory = (Memory) this.memory.clone();

        if (this.succ != null) {
            // A new list is built, so adding successors to the copy does not change this state's
            // list. The successor states themselves stay shared.
            result.succ = new Vector<AbstractState>();
            for (Iterator<? extends AbstractState> it = this.succ.iterator(); it.hasNext();) {
                // we can reference the same states, no need to clone
                result.succ.add(it.next());
            }
        }

        // we do not clone the predecessor
        result.pred = this.pred;
        // bSC is optional and is cloned only when this state has one.
        if (bSC != null) {
            result.bSC = (BufferStoreContent) this.bSC.clone();
        }
        // we do not clone this state, we get the reference
        if (this.equalState != null) {
            result.equalState = this.equalState;
        }

        // The lock is cloned like memory, and the copy gets its own sleep set.
        result.lock = (LockGlobal) this.lock.clone();
        if (this.sleepSet != null) {
            result.sleepSet = new HashSet<Transition>(this.sleepSet);
        }

        if (tFollowed != null) {
            // tFollowed is copied rather than shared, so the copy carries its own transition
            // object.
            result.tFollowed = (Transition) this.tFollowed.clone();
        }

        result.errorFlag = false;
        result.deadlockFlag = false;
        result.nbDeadlock = -1;

        return result;
    }

    /**
     * Compare on the lock, the memory and the processes (i.e.
     * control states). Do not compare on the other things
     */
    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and yields false.
        if (!(o instanceof AbstractState))
            return false;

        AbstractState s2 = (AbstractState) o;
        // Checking the lengths first keeps the loop below from indexing past the end of
        // s2.processes.
        if (this.processes.length != s2.processes.length)
            return false;

        if (!this.lock.equals(s2.lock))
            return false;

        if (!this.memory.equals(s2.memory))
            return false;

        for (int i = 0; i < this.processes.length; i++) {
            if (!this.processes[i].equals(s2.processes[i]))
                return false;
        }

        return true;
    }

    /**
     * Print a stack trace i.e the back track
     * used for debugging
     */
    protected void printStackTrace() {
        // print the stack trace from the start
        String s = "(";
        //uses only the control locations of the processes
        for (int i = 0; i < processes.length; i++) {
            s += processes[i].getControlLocation();
            s += ",";
        }
        s += memory.printMemory() + ")";
        System.out.println(s);
        // continue with the predecessors
        if (pred != null) {
            // Recursion makes one call per predecessor, so its depth equals the length of the
            // trace back to the initial state.
            pred.printStackTrace();
        }
    }

    /**
     * Look at both sets 'persistentSet' and 'sleepSet'
     * and determine whether the transition 't' has to be considered or
     * 'skipped'. If the transition is contained in the sleepSet, we return FALSE.
     * If the persistentSet is != null and does not contain the transition t,
     * we return FALSE. Otherwise we return TRUE.
     *
     * @param t                   the transition to check if it is to be considered of skipped
     * @param persistentSet       the subset of transitions: contains all the transitions which
     *                            are part of the persistentSet
     * @param sleepSet            the set of transitions which are put in the sleepset
     *                            (they are going to be skipped)
     *
     * @return true if you have to consider it, false if one has to skip it
     */
    protected boolean isInT(Transition t, HashSet<Transition> persistentSet,
                            HashSet<Transition> sleepSet) {
        // No persistent set means no reduction: every transition is considered unless it is in the
        // sleep set. sleepSet must not be null on either path.
        if (persistentSet == null) {
            //return false if contained in sleepSet
            if (sleepSet.contains(t)) {
                return false;
            }
            return true;
        }

        // first test if contained in persistentSet
        if (!persistentSet.contains(t)) {
            // When a persistent set is given, a transition outside it is skipped even if it is not
            // sleeping.
            return false;
        }

        // If we have to skip it: just skip it
        if (sleepSet.contains(t)) {
            return false;
        }

        return true;
    }

    /**
     * understands if the current state is included or equal to a previous state
     *
     * @return true if the state is included, equal, or both
     */
    protected boolean includedOrEqual() {
        // Equal, included, or both count; a new or unknown state does not. dotNodeText draws the
        // same three types as boxes.
        if ((stateType == Constants.STATE_TYPE_EQUAL)
                || (stateType == Constants.STATE_TYPE_INCLUDED)
                || (stateType == Constants.STATE_TYPE_INCL_EQ)) {
            return true;
        }

        return false;
    }

    /**
     * remove all the transitions belonging to process nbProcess from the given set of transitions
     *
     * @param nbProcess
     * @param transitions
     */
    protected void removeTransitions(int nbProcess, HashSet<Transition> transitions) {
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the set during a for-each would raise.
        Iterator<Transition> it = transitions.iterator();
        while (it.hasNext()) {
            Transition tt = it.next();
            if (tt.getNbProcess() == nbProcess)
                it.remove();
        }
    }

    /**
     * remove all the load transitions belonging to process nbProcess from the given set of transitions
     *
     * @param nbProcess
     * @param transitions
     */
    protected void removeLoadTransitions(int nbProcess, HashSet<Transition> transitions) {
        Iterator<Transition> it = transitions.iterator();
        while (it.hasNext()) {
            Transition tt = it.next();
            // A containsLoad() result other than -1 marks a transition that loads. Only the load
            // transitions of process nbProcess are dropped.
            if (tt.getNbProcess() == nbProcess && tt.containsLoad() != -1)
                it.remove();
        }
    }

    /**
     * push memory to control graph memory
     *
     * @param cgs
     */
    protected void pushGlobalMem2ControlGraphsMem(ControlGraphs cgs) {
        // Variables are matched by index, so memory and the control graphs must hold the globals
        // in the same order. Booleans and integers go through separate setters.
        int nbValues = memory.getNbVars();

        for (int i = 0; i < nbValues; i++) {
            MemoryVariable mv = memory.getMemoryVariableAt(i);
            if (mv.isBool())
                cgs.setGlobalVar(i, mv.boolValue());
            else
                cgs.setGlobalVar(i, mv.intValue());
        }
    }

    /**
     * pop control graph memory to memory
     *
     * @param cgs
     */
    protected Memory popGlobalMemFromControlGraphsMem(ControlGraphs cgs) {
        int nb = this.memory.getNbVars();

        // The new memory is sized from this state's memory, which assumes the control graphs hold
        // the same number of globals. this.memory is not changed; the caller decides where the
        // result goes.
        Memory newMemory = new Memory(nb);

        Variable v;
        for (int i = 0; i < nb; i++) {
            v = cgs.getGlobalVar(i);
            MemoryVariable mv;
            if (v.isBool())
                mv = new MemoryVariable(v.getBoolValue(), v.getId());
            else
                mv = new MemoryVariable(v.getIntValue(), v.getId());
            newMemory.setMemory(mv);
        }
        return newMemory;
    }

    /**
     * gives back the predecessor state
     *
     * @return the predecessor state
     */
    public AbstractState getPredecessor() {
        return this.pred;
    }

    /**
     * Returns the state number
     *
     * @return the state number
     */
    public int getGlobalStateNb() {
        return this.nbGlobalState;
    }

    /**
     * Prints the complete automaton generated to a .dot file including traces
     * for all the errors and the total states generated during the exploration.
     */
    public void globalDot() {
        String dotResult = "";
        dotResult = "digraph Global {\n";
        // The entry arrow targets node 0, so state numbering must have given this state the number
        // 0.
        dotResult += "initial -> 0\n";
        dotResult += "initial [shape=plaintext, label=\"\"];\n";
        dotResult += dotNodeText();
        dotResult += "}";
        File dotFile = new File(Constants.TEMP_DIR + Constants.SEPARATOR + Constants.TEMP_DIR_MAIN
                + Constants.SEPARATOR + "global.dot");
        FileWriter writer;

        try {
            writer = new FileWriter(dotFile);
            writer.write(dotResult);
            writer.close();
            String dotCommand = Options.getDotCommand() + " -Tpdf " + Constants.TEMP_DIR + Constants.SEPARATOR
                    + Constants.TEMP_DIR_MAIN + Constants.SEPARATOR + "global.dot " + "-o " + Constants.TEMP_DIR
                    + Constants.SEPARATOR + Constants.TEMP_DIR_MAIN + Constants.SEPARATOR + "global.pdf";
            // exec() starts dot without waiting for it, so the PDF may not exist yet when this
            // method returns. A failure to write or launch is only printed.
            Runtime.getRuntime().exec(dotCommand);

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * generates the text of a state / transition ==> dot
     *
     * @return the dot text of this state and its successors
     */
    public String dotNodeText() {
        String temp = "" + nbGlobalState + " [label=\"" + text + "\"";
        if (stateType == Constants.STATE_TYPE_EQUAL
                || stateType == Constants.STATE_TYPE_INCL_EQ
                || stateType == Constants.STATE_TYPE_INCLUDED) {
            temp += ",shape=box";
        }

        if ((this.errorFlag) || (this.deadlockFlag)) {
            // plot it as a red state
            temp += ",style=filled,color=red";
        }
        temp += "];\n";

        // get the successors nodes
        if (succ != null) {
            // Successors are printed recursively with no visited check. A state reached along
            // several paths is written out again, with its whole subtree, each time.
            for (AbstractState s : succ) {
                if (s==null)
                    continue;
                temp += "" + nbGlobalState + " -> " + s.getGlobalStateNb();
                // The edge label comes from the successor's tFollowed, the transition that led
                // into that successor.
                if (s.tFollowed != null) {
                    temp += " [label = \"" + s.tFollowed.getLabelGlobalDot() + "\"]";
                }
                temp += "\n";
                temp += s.dotNodeText();
            }

        }
        return temp;
    }

    /**
     * checks whether the current state is an error state, and returns the answer
     *
     * @return if this state is an error state
     */
    public boolean isErrorState() {
        for (ErrorState e:Explorer.errorStates) {
            if (e.isErrorState(this)) {
                // The counter rises on every matching call, so calling this twice on one state
                // counts it twice. The loop stops at the first matching criterion.
                countErrors++;
                errorFlag = true;
                return true;
            }
        }
        return false;
    }

    /**
     * get how much errors classes were found
     * @return the nb errors
     */
    public static int getNbErrors() {
        return countErrors;
    }

    /**
     * get how much deadlocks classes were found
     * @return the nb deadlocks
     */
    public static int getNbDeadlocks() {
        return countDeadlocks;
    }

    /**
     * print the dot and the pdf of the error traces
     */
    public void printErrorTraces(){
        // computeErrorTraces() must run first so the states on error traces are marked before
        // printing. Its result is not used here.
        computeErrorTraces();
        globalDotErrorTraces();
    }

    /**
     * Prints the automaton generated to a .dot file only containing the error traces
     */
    public void globalDotErrorTraces() {
        String dotResult = "";
        // With no errors counted, an empty graph is written and the trace walk is not run.
        if (countErrors == 0) {
            dotResult = "digraph Global {}";
        } else {
            dotResult = "digraph Global {\n";
            dotResult += "initial -> 0\n";
            dotResult += "initial [shape=plaintext, label=\"\"];\n";
            dotResult += dotNodeTextErrorTraces();
            dotResult += "}";
        }
        File dotFile = new File(Constants.TEMP_DIR + Constants.SEPARATOR + Constants.TEMP_DIR_MAIN
                + Constants.SEPARATOR + "global_error_traces.dot");
        FileWriter writer;

        try {
            writer = new FileWriter(dotFile);
            writer.write(dotResult);
            writer.close();
            // As in globalDot, dot is started without waiting for it to finish.
            Runtime.getRuntime().exec("dot -Tpdf " + Constants.TEMP_DIR + Constants.SEPARATOR
                    + Constants.TEMP_DIR_MAIN + Constants.SEPARATOR + "global_error_traces.dot " + "-o "
                    + Constants.TEMP_DIR + Constants.SEPARATOR + Constants.TEMP_DIR_MAIN + Constants.SEPARATOR
                    + "global_error_traces.pdf");

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * reset the counting of erros and deadlocks
     */
    public static void resetErrorCounting() {
        // The counters are static, so they carry over between explorations until reset here.
        countErrors = 0;
        countDeadlocks = 0;
    }

    /**
     * gives the dot of the currently followed trace
     * @return the currently followed trace
     */
    public String currentTraceDot(){
        int nb = 0;
        AbstractState currentState = this;

        //go to the beginning
        while (currentState.pred!=null) {
            currentState=currentState.pred;
            nb++;
        }

        String dotResult = null;
        // start the Dot String
        currentState = this;
        dotResult = "digraph Global {\n";
        dotResult += "initial -> 0\n";
        dotResult += "initial [shape=plaintext, label=\"\"];\n";
        //number
        dotResult += nb + " [label=\"";
        String s = "(";
        //uses only the control locations of the processes
        for (int i = 0; i < this.processes.length; i++) {
            s += processes[i].getControlLocation();
            s += ",";
        }
        s += this.memory.printMemory() + ")";
        dotResult += s + "\"]\n";
        // walk back through the predecessors
        while (currentState.pred!=null) {
            // Every state with a predecessor must have tFollowed set, or building the label throws
            // a NullPointerException. For a trace root -> a -> this, nb starts at 2 and the edges
            // 1 -> 2, then 0 -> 1, are added.
            Transition t = currentState.tFollowed;
            currentState = currentState.pred;
            //change the nb and flag
            nb--;
            //set the transition printing (remember we are going backwards)
            dotResult += nb + " -> "+(nb+1);
            dotResult += " [label = \""+t.getLabelGlobalDot()+"\"];\n";
            //add the node
            dotResult += nb + " [label=\"";
            String st = "(";
            //uses only the control locations of the processes
            for (int i = 0; i < this.processes.length; i++) {
                // This state's process count is used for every predecessor, so all states on the
                // trace must have the same number of processes.
                st += currentState.processes[i].getControlLocation();
                st += ",";
            }
            st += currentState.memory.printMemory() + ")\"]\n";
            dotResult += st;
        }
        dotResult += "}";
        return dotResult;
    }
}
