/*
 * Integer codes grouped by purpose (state kinds, operation and statement kinds, cycle results and
 * strengths, memory models, checked properties, exploration modes), some strings read from system
 * properties, and a platform enum. Options maps command-line names onto the memory-model, property
 * and exploration-mode codes and maps them back to text in printOptions. Codes are compared by
 * value, so each code must stay unique within its group.
 */
package options;

/**
 * Different constants used individually by various modules
 */
public class Constants {
    /**
     * TsoExplorer.DFS sets NEW when no equal and no including state is stored, EQUAL when only an
     * equal one exists, INCLUDED when only including ones exist, and INCL_EQ when both exist.
     */
    public static final int STATE_TYPE_NEW            	= 0;
    public static final int STATE_TYPE_INCLUDED       	= 1;
    public static final int STATE_TYPE_EQUAL          	= 2;
    public static final int STATE_TYPE_INCL_EQ        	= 3;
    public static final int STATE_TYPE_UNKNOWN        	= 4;
    
    public static final int ADVANCED_PROCESS_INIT		= Integer.MIN_VALUE;
    
    /**
     * Operation codes 0 to 14 are consecutive, and OPERATION_OTHER stands apart at 20. TsoExplorer
     * uses OPERATION_COMMIT to tell commit transitions from all other transitions when it orders
     * successors and counts operations.
     */
    public static final int OPERATION_STORE         = 0;
    public static final int OPERATION_LOAD          = 1;
    public static final int OPERATION_LOAD_VAL		= 2;
    public static final int OPERATION_COMMIT        = 3;
    public static final int OPERATION_MFENCE        = 4;
    public static final int OPERATION_LOCAL         = 5;
    public static final int OPERATION_LOCK          = 6;
    public static final int OPERATION_UNLOCK        = 7;
    public static final int OPERATION_CLEARBUFFERS  = 8;
    public static final int OPERATION_CLEARBUFFER   = 9;
    public static final int OPERATION_ASSERT        = 10;
    public static final int OPERATION_CAS        	= 11;
    public static final int OPERATION_CAS_VAL		= 12;
    public static final int OPERATION_BOOLEAN		= 13;
    public static final int OPERATION_SFENCE		= 14;
    public static final int OPERATION_OTHER			= 20;
    
    /**
     * -1 lies outside every defined operation code, so it cannot be mistaken for a real operation.
     */
    public static final int OPERATION_UNDEFINED     = -1;
    
    public static final int CYCLE_SEARCH_STOP		= 0;
    public static final int CYCLE_CONTINUE			= 1;
    public static final int CYCLE_FOUND				= 2;
    public static final int CYCLE_UNKNOWN			= 3;

    /**
     * Options.setMemoryModel(String) maps "SC", "TSO" and "PSO" onto these values, and TsoExplorer
     * builds its buffers with MEMORY_TSO.
     */
    public static final int MEMORY_SC	            = 0;
    public static final int MEMORY_TSO              = 1;
    public static final int MEMORY_PSO              = 2;
    
    public static final int STATEMENT_STORE             = 0;
    public static final int STATEMENT_MFENCE            = 1;
    public static final int STATEMENT_CLEARBUFFERS      = 2;
    public static final int STATEMENT_LOCK              = 3;
    public static final int STATEMENT_UNLOCK            = 4;
    public static final int STATEMENT_ASSIGNMENT        = 5;
    public static final int STATEMENT_CAS        		= 6;
    public static final int STATEMENT_COMMIT			= 7;
    public static final int STATEMENT_SFENCE			= 8;
    public static final int STATEMENT_EXPRESSION         = 20;
    public static final int STATEMENT_BOOLEAN_OPERATION  = 21;
    
    public static final int CYCLE_NO				= 0;
    public static final int CYCLE_STRONG			= 2;
    public static final int CYCLE_SEMI_STRONG		= 3;

    /**
     * Options.setProperty(String) maps "controlgraphs" onto PROPERTY_DORTEZA, alongside "safety"
     * and "deadlock".
     */
    public static final int PROPERTY_SAFETY             = 0;
    public static final int PROPERTY_DEADLOCK           = 1;
    public static final int PROPERTY_DORTEZA       = 2;

    public static final int EXPLORATION_MODE_FIRST_ERROR       = 0;
    public static final int EXPLORATION_MODE_ALL_ERRORS        = 1;
    public static final int EXPLORATION_MODE_ERROR_CORRECTION  = 2;
    public static final int EXPLORATION_MODE_STATE_SPACE	   = 3;
    
    /**
     * These values are read once, when the class is initialised. OS_NAME is lower-cased so that
     * Options.getOS can match plain substrings such as "win" or "linux".
     */
    public static final String TEMP_DIR            = System.getProperty("java.io.tmpdir");
    public static final String OS_NAME             = System.getProperty("os.name").toLowerCase();
    public static final String SEPARATOR           = System.getProperty("file.separator");
    public static final String TEMP_DIR_MAIN       = "Remmex";
    public static final String TEMP_DIR_BUFFERS    = "Buffers";
    
    
    public final static boolean IN_PSO_TSO_BUFFER_ON = true;
    public final static boolean IN_PSO_TSO_BUFFER_OFF = false;
    public final static int NO_VAR_LOADED = -2;
    public final static int TWO_OR_MORE_VAR_LOADED = -1;
    
    /**
     * Options.getOS assigns only Windows, Unix or unsupported.
     */
    public static enum Platform { Windows, Mac, Unix, Solaris, unsupported}
}
