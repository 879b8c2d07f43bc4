package modelchecker;

/**
 * ErrorState
 */
public class ErrorState {

    /**
     * denotes how many (minimal) processes should be in the given error state
     */
    private int nbProcessInErrorState;

    /**
     * denotes the array of control locations where the error state ends with
     */
    private int[] errorState;

    /**
     * only used to read in criteria
     * @param nbProcess
     * @param errorState the state which the system must end with
     */
    public ErrorState(int nbProcess, int[] errorState) {
        this.nbProcessInErrorState = nbProcess;
        // The array is copied, so later changes to the caller's array do not alter this criterion.
        this.errorState = new int[errorState.length];
        for (int i=0;i<errorState.length;i++)
            this.errorState[i]=errorState[i];
    }

    /**
     * check if the given abstractState complies with this described errorstate
     * @param a
     */
    public boolean isErrorState(AbstractState a) {
        int temp = 0;

        Process[] gLoc = a.getProcesses();
        for (int i=0;i<gLoc.length;i++) {
            // Counts the processes sitting at their listed location, so errorState needs at least
            // as many entries as the state has processes. Example: errorState {3,5}, locations
            // {3,0} and a required count of 1 give one match, so the state is an error state.
            if (errorState[i]==gLoc[i].getControlLocation())
                temp++;
        }
        // A required count of zero or less makes every state an error state.
        if (temp>=nbProcessInErrorState)
            // we are defining a right error state
            return true;
        else
            return false;
    }

    /**
     * check if the given abstractState is a partialErrorState for a given process
     * i.e. whether or not, the given process is in a correct state against this ErrorState configuration
     * @param a the abstractState that needs to be checked
     * @param process ID of the process that needs to be checked
     * @return if this process is compliant with this ErrorState configuration
     */
    public boolean isPartialErrorState(AbstractState a, int process) {
        Process gLoc = a.getProcesses()[process];
        // Only the given process is compared; the required count is ignored.
        if (errorState[process]==gLoc.getControlLocation())
            return true;

        return false;
    }
}
