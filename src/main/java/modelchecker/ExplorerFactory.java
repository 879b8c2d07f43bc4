package modelchecker;

import dorteza.ControlGraphs;

import java.util.Vector;

import modelchecker.pso.PsoExplorer;
import modelchecker.sc.SCExplorer;
import modelchecker.tso.TsoExplorer;

/**
 * Used to get the Explorer needed
 */
public class ExplorerFactory {
    /**
     * Return the correct explorer
     *
     * @param exptype the explorer type needed (0 = SC, 1 = TSO, 2 = PSO)
     * @param cgs  the control graphs
     * @param criteria the error state criteria
     * @return the explorer
     */
    public static Explorer getExplorer(int exptype, ControlGraphs cgs, Vector<Vector<Integer>> criteria) {
        // Each call builds a new explorer, which also resets the shared static error criteria.
        if (exptype == 0) {
            return new SCExplorer(cgs, criteria);
        } else if (exptype == 1) {
            return new TsoExplorer(cgs, criteria);
        } else if (exptype == 2) {
            return new PsoExplorer(cgs,criteria);
        }
        // Any other exptype returns null, so callers must check the result before using it.
        return null;
    }

}
