package modelchecker;

import dorteza.DorteZa;
import dorteza.ControlGraphs;
import dorteza.Transition;

import exceptions.MfenceException;
import exceptions.SfenceException;

import java.util.Vector;

import options.Constants;
import options.Options;

/**
 * Explorer is in charge of the search for error states in the program.
 * Abstracts model to be used for different instruction models
 */
public abstract class Explorer {

    /**
     * The control graphs of the processes
     */
    protected ControlGraphs controlGraphs;

    /**
     * The initial state of the program
     */
    protected AbstractState initialState = null;

    /**
     * The hashTable that contains all the states that have been already visited
     */
    protected MyHashSet<AbstractState> hashTable;


    /**
     * stores all the abstract states of the currently followed trace
     */
    protected MyStack<AbstractState> stack;

    /**
     * gives the system time when the exploration starts/stopped
     */
    private long startTime, lastPrintInfoTime, endTime;

    /**
     * keeps track of the maximal depth achieved
     */
    protected int maxDepth = 0;

    /**
     * keep track of the current depth achieved
     */
    protected int currDepth = 0;

    /**
     * Total explore time, if repair, and mode remove: accumulates the total time over several iterations
     */
    private static long totalTime;

    /**
     * Number of iterations if repair and mode remove
     */
    private static int nbIterations = 0;

    /**
     * Number of inserted mfences during mode = repair
     */
    private static int insertedMFences = 0;

    /**
     * Number of inserted sfences during mode = repair
     */
    private static int insertedSFences = 0;

    /**
     * Number of removed (inserted) mfences during mode = remove
     */
    private static int removedMFences = 0;

    /**
     * Number of removed (inserted) sfences during mode = remove
     */
    private static int removedSFences = 0;

    /**
     * The number of states that have been stored in the hash table
     */
    protected volatile int nbStatesStored = 0;

    /**
     * The number of states that have been visited
     */
    protected volatile int nbStatesVisited = 0;


    ///////////////
    ////// PROPERTIES

    /**
     * the error states that we are looking for
     */
    protected static Vector<ErrorState> errorStates = new Vector<>();

    /**
     * fences inserted on each iteration
     */
    protected static Vector<Transition> insertedFences = new Vector<>();

    /**
     * Stores the state <i>s</i> in the hash table.
     *
     * @param s the state to store
     */
    public abstract void storeState(AbstractState s);

    /**
     * Checks if the state s is already visited or not.
     *
     * @param s the state to check
     * @return reference to an equal state
     */
    public abstract AbstractState visited(AbstractState s);

    /**
     * Returns true when s was found, false if not found
     *
     * @param s <i>s</i> is the state we want to see if it's stored
     * @return true if s is stored
     */
    public abstract boolean contains(AbstractState s);

    /**
     * Remove the state s from the hash table
     *
     * @param s the state to remove
     */
    public abstract void removeState(AbstractState s);

    /**
     * Search the state space of the input program via Depth First Search (DFS). <br>
     *
     * @throws Exception if anything occurred during DFS, throws the exception
     */
    protected abstract void DFS () throws MfenceException, Exception;

    /**
     * finishes the exploration
     */
    public abstract void finish();

    public Explorer(Vector<Vector<Integer>> criteria) {
        // errorStates is static, so building an explorer replaces the criteria of every other
        // explorer.
        errorStates.clear();
        for (Vector<Integer> v : criteria) {
            // Each criterion lists the required match count first, then one control location per
            // process. For example, {2,4,7} gives nb 2 and end {4,7}. An empty inner vector makes
            // the array size negative and throws.
            int end[]=new int[v.size()-1];
            int nb = v.elementAt(0);
            for (int i=1; i<v.size();i++)
                end[i-1]=v.elementAt(i);
            ErrorState e = new ErrorState(nb, end);
            errorStates.add(e);
        }
    }

    /**
     * start the exploration
     * returns false if a fence was added, returns true if safe program was generated (for mode repair)
     * @return true if the exploration finished without adding a fence
     * @throws Exception
     */
    public boolean explore() throws Exception {
        try {
            this.startTime = System.currentTimeMillis();
            // Resetting lastPrintInfoTime with startTime makes printInfo's one-second throttle
            // count from the start of this run.
            this.lastPrintInfoTime = this.startTime;
            DFS();
        } catch (MfenceException e1) {
            // A fence exception ends this run early so exploration can restart with the new fence.
            // Each one counts as an iteration.
            nbIterations++;
            return false;
        } catch (SfenceException s) {
            nbIterations++;
            return false;
        } catch (Exception e) {
            throw e;
        } finally {
            // This runs on every exit, including rethrown exceptions, so totalTime includes failed
            // runs too.
            this.endTime = System.currentTimeMillis();
            totalTime += (endTime - startTime);
        }
        return true;
    }

    public static void setInsertedMfences(int insertedMFences) {
        Explorer.insertedMFences = insertedMFences;
    }

    public static void setInsertedSfences(int insertedSFences) {
        Explorer.insertedSFences = insertedSFences;
    }

    public static void setRemovedMfences(int removedMfences) {
        Explorer.removedMFences = removedMfences;
    }

    public static void setRemovedSfences(int removedSfences) {
        Explorer.removedSFences = removedSfences;
    }

    //////////////
    ////// Inserting fences

    /**
     * Clear the inserted fences
     */
    public static void clearInsertedFences() {
    	insertedFences.clear();
    }

    /**
     * return the vector
     * @return the vector
     */
    public static Vector<Transition> getInsertedFences() {
    	return insertedFences;
    }

    /**
     * add a fence to the list
     * @param t the transition to add
     */
    public static void addInsertedFence(Transition t) {
    	insertedFences.add(t);
    }

    /**
     * remove the inserted fence from the list
     * @param t the transition to remove
     */
    public static void removeInsertedFence(Transition t) {
    	insertedFences.remove(t);
    }

    ///////////////
    ////// REMOVE ALL Fences

    /**
     * tries to delete the mfence t, and returns true if it gives no problem
     * @param t the transition to delete
     * @return if successfully deleted
     * @throws Exception
     */
    public boolean tryToRemoveMfence(Transition t) throws Exception {
        int p = t.getNbProcess();
        DorteZa cg = controlGraphs.getDorteZa(p);
        //remove the transition
        Transition temp = cg.removeMfenceTransition(t);
    	// The removed transition is kept in temp because reinsertMfenceOperation needs it to put
    	// the fence back.
    	boolean success = true;
    	try {
            this.startTime = System.currentTimeMillis();
            this.lastPrintInfoTime = this.startTime;
            DFS();
        } catch (Exception e) {
            // Only an exception whose message is exactly "First Error" means the program fails
            // without this fence. Any other exception, including one with no message, is passed
            // on.
            if (e.getMessage() == null || !e.getMessage().equals("First Error")) {
                throw e;
            } else {
                success = false;
            }
        } finally {
            this.endTime = System.currentTimeMillis();
            totalTime += (this.endTime - this.startTime);
        }
    	if (success) { //no error was generated
    		// Removal is made permanent only after a full search that finds no error.
    		cg.confirmMfenceRemoval(t);
    	}
    	else { //reinsert the mfence
            cg.reinsertMfenceOperation(temp, t);
    	}
    	return success;
    }

    /**
     * tries to delete the sfence t, and returns true if it gives no problem
     * @param t the transition to delete
     * @return if successfully deleted
     * @throws Exception
     */
    public boolean tryToRemoveSfence(Transition t) throws Exception {
        // Same steps as tryToRemoveMfence, using the sfence variants of remove, confirm and
        // reinsert.
        int p = t.getNbProcess();
        DorteZa cg = controlGraphs.getDorteZa(p);
        //remove the transition
        Transition temp = cg.removeSfenceTransition(t);
        boolean success = true;
        try {
            this.startTime = System.currentTimeMillis();
            this.lastPrintInfoTime = this.startTime;
            DFS();
        } catch (Exception e) {
            if (e.getMessage() == null || !e.getMessage().equals("First Error")) {
                throw e;
            } else {
                success = false;
            }
        } finally {
            this.endTime = System.currentTimeMillis();
            totalTime += (this.endTime - this.startTime);
        }
        if (success) { //no error was generated
            cg.confirmSfenceRemoval(t);
        }
        else { //reinsert the sfence
            cg.reinsertSfenceOperation(temp, t);
        }
        return success;
    }

    /**
     * reset the total time to zero
     */
    public static void resetTotalTime() {
        totalTime=0;
    }

    /**
     * reset the iterations to zero
     */
    public static void resetIterations() {
        nbIterations = 0;
    }

    /**
     * Print info to the screen.
     */
    protected void printInfo() {
        // Progress is checked only on non-zero multiples of 100 visited states, and only in
        // verbose mode. Within that, output is limited to once per second.
        if ((nbStatesVisited % 100) == 0 && nbStatesVisited!=0 && Options.getVerbose()){
            if (maxDepth < this.currDepth) {
                maxDepth = this.currDepth;
            }

            this.endTime = System.currentTimeMillis();

            if (endTime - lastPrintInfoTime < 1000) {
                return;
            }
            this.lastPrintInfoTime = endTime;
            // Example: 5000 states visited in 2500 ms prints 2000 states per second. Multiplying
            // before dividing keeps the integer rate from being cut to whole seconds.
            int time = (int) (endTime - startTime);

            System.out.println("nb states: visited: " + this.nbStatesVisited
                    + " stored: " + this.nbStatesStored + " - max Depth: "
                    + maxDepth + " - " + "curr Depth: " + this.currDepth + " - "
                    + "state per sec: " + (nbStatesVisited * 1000L) / time);
        }
    }

    /**
     * Print some statistics
     */
    public void printStats() {

        System.out.println("Nb States stored (this iteration): " + this.nbStatesStored);
        System.out.println("Nb States visited (this iteration): " + this.nbStatesVisited);
        System.out.println("Exploration Time (this iteration): " + (this.endTime - this.startTime) + " ms");
        System.out.println("Total Time: " + totalTime + " ms");
        // Repair counters are printed only in error correction. The removed counts are printed
        // only when maximal permissive is set.
        if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {
            System.out.println("Number of Iterations to get safe program: " + nbIterations);
            System.out.println("Number of Mfences inserted: " + insertedMFences);
            System.out.println("Number of Sfences inserted: " + insertedSFences);
            if (Options.getMaximalPermissive()) {
                System.out.println("Number of removed (Mfences inserted): " + removedMFences);
                System.out.println("Number of removed (Sfences inserted): " + removedSFences);
            }
        }
        System.out.println("Max depth reached: " + this.maxDepth);
        // Safety reports errors and deadlock checking reports deadlocks; any other property
        // prints neither.
        if (Options.getProperty() == Constants.PROPERTY_SAFETY) {
            System.out.println("Number of errors found: " + AbstractState.getNbErrors());
        } else if (Options.getProperty() == Constants.PROPERTY_DEADLOCK) {
            System.out.println("Number of deadlocks found: " + AbstractState.countDeadlocks);
        }
        System.out.println();
    }

    /**
     * increase the commitcounter (number of commit operations)
     */
    protected void incrementCommitCounter() {
        AbstractState.commitCounter++;
    }

    /**
     * increase the other operations counter (lock/unlock etc)
     */
    protected void incrementOtherOpsCounter() {
        AbstractState.otherCounter++;
    }

    /**
     * checks whether the given process of the given state is in a partial error state
     * @param a AbstractState to check on
     * @param id process ID
     * @return if the process is in a partial error state
     */
    public static boolean isPartialErrorStateProcess(AbstractState a, int id) {
        if (errorStates==null)
            return false;

        // Returns true as soon as any criterion matches this one process, regardless of how many
        // processes that criterion requires.
        for (ErrorState e:errorStates) {
            if (e.isPartialErrorState(a,id))
                return true;
        }
        return false;
    }
}
