package modelchecker;

import dorteza.ControlGraphs;

import java.util.Vector;

import modelchecker.pso.PsoExplorer;
import modelchecker.sc.SCExplorer;
import modelchecker.tso.TsoExplorer;

import options.Constants;

/**
 * Used to get the Explorer needed
 */
public class ExplorerFactory {
    /**
     * Return the correct explorer
     *
     * @param exptype the explorer type needed (the memory model: SC, TSO or PSO)
     * @param cgs  the control graphs
     * @param criteria the error state criteria
     * @return the explorer
     */
    public static Explorer getExplorer(int exptype, ControlGraphs cgs, Vector<Vector<Integer>> criteria) {
        // Each call builds a new explorer, which also resets the shared static error criteria.
        if (exptype == Constants.MEMORY_SC) {
            return new SCExplorer(cgs, criteria);
        } else if (exptype == Constants.MEMORY_TSO) {
            return new TsoExplorer(cgs, criteria);
        } else if (exptype == Constants.MEMORY_PSO) {
            return new PsoExplorer(cgs,criteria);
        }
        // Any other exptype returns null, so callers must check the result before using it.
        return null;
    }

}
