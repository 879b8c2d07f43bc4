/*
 * Holds the tool's settings as static fields with defaults, so every caller sees the same values.
 * String setters turn command-line words into the codes in Constants and return false for an
 * unknown word, leaving the old value in place. Error states are copied when they are added and
 * again when they are read, so callers never share the stored vectors. printOptions turns the
 * codes back into text. getOS and getDotCommand work out their results on the first call and keep
 * them.
 */
package options;

import java.util.Vector;

/**
 * Class handling the global options
 * 
 * - cmd line interface sets all options, which can be printed with the "printOptions()" method.
 *      (model program must be handed over, too: "setFileName(String)").
 * - explorer reads the options through the getters (error states are handed out as copies)
 */
public class Options {
    
    /**
     * Both fields are lazy caches: null means getDotCommand or getOS has not yet computed the
     * value.
     */
    private static String DOT           = null;
    private static  Constants.Platform os            = null;
   
    private static int memoryModel = Constants.MEMORY_TSO; 
    private static int property = Constants.PROPERTY_SAFETY; 
    private static Vector<Vector<Integer>> errorStates = new Vector<Vector<Integer>>();
    private static int explorationMode = Constants.EXPLORATION_MODE_ERROR_CORRECTION;
    private static String fileName = null;
    private static boolean verbose = false;
    private static boolean printGlobalStateSpace = false;
    private static boolean printErrorTraces = false;
    private static boolean printStateBuffers = false;
    private static boolean maximalPermissive = false;
    /**
     * Stays at Integer.MAX_VALUE until setNbGlobalVars is called.
     */
    private static int nbGlobalVars = Integer.MAX_VALUE;
    
    
    /* ***************************** M E T H O D S ********************************* */
    public static void setMaximalPermissive(boolean value) {
		maximalPermissive = value;
		
	}
    public static boolean getMaximalPermissive() {
    	return maximalPermissive;
    }
    
    public static void setNbGlobalVars(int nb) {
    	nbGlobalVars = nb;
    }
    
    public static int getNbGlobalVars() {
    	return nbGlobalVars;
    }
    
    public static void setMemoryModel(int mem) {
        memoryModel = mem;
    }
    
    /**
     * The match is exact and case-sensitive, so "tso" returns false and memoryModel keeps its
     * previous value. A null argument throws NullPointerException at mem.equals.
     */
    public static boolean setMemoryModel(String mem) {
        if (mem.equals("SC"))
            setMemoryModel(Constants.MEMORY_SC);
        else if (mem.equals("TSO"))
            setMemoryModel(Constants.MEMORY_TSO);
        else if (mem.equals("PSO"))
            setMemoryModel(Constants.MEMORY_PSO);
        else
            return false;
        
        return true;
    }
    
    public static void setProperty(int prop) {
        property = prop;
    }
    
    /**
     * Follows the same pattern as setMemoryModel(String): "controlgraphs" selects
     * PROPERTY_DORTEZA, and any other unknown word returns false without changing property.
     */
    public static boolean setProperty(String prop) {
        if (prop.equals("safety"))
            setProperty(Constants.PROPERTY_SAFETY);
        else if (prop.equals("deadlock"))
            setProperty(Constants.PROPERTY_DEADLOCK);
        else if (prop.equals("controlgraphs"))
            setProperty(Constants.PROPERTY_DORTEZA);
        else
            return false;
        
        return true;
    }
    
    public static void resetErrorStates() {
    	errorStates.clear();
    }
    
    /**
     * Copies the elements into a new vector, so later changes to the caller's vector do not reach
     * the stored list. Duplicate states are not checked for and are stored again.
     */
    public static void addErrorState(Vector<Integer> state) {
    	Vector<Integer> s = new Vector<Integer>();
    	for (Integer i : state)
    		s.add(i);
    	
    	errorStates.add(s);
    }
    
    public static void setExplorationMode(int mode) {
        explorationMode = mode;
    }
    
    /**
     * Accepts only "firstError", "allErrors", "errorCorrection" and "stateSpace". Any other word
     * returns false, and the default error-correction mode remains.
     */
    public static boolean setExplorationMode(String mode) {
        if (mode.equals("firstError"))   setExplorationMode(Constants.EXPLORATION_MODE_FIRST_ERROR);
        else if (mode.equals("allErrors")) setExplorationMode(Constants.EXPLORATION_MODE_ALL_ERRORS);
        else if (mode.equals("errorCorrection")) setExplorationMode(Constants.EXPLORATION_MODE_ERROR_CORRECTION);
        else if (mode.equals("stateSpace")) setExplorationMode(Constants.EXPLORATION_MODE_STATE_SPACE);
        else return false;
        
        return true;
    }
    
    public static void setFileName(String name) {
        // Copying with new String(name) throws NullPointerException when name is null.
        fileName = new String(name);
    }
    
    public static void setVerbose(boolean val) {
        verbose = val;
    }
    
    public static void setPrintGlobalStateSpace(boolean val) {
        printGlobalStateSpace = val;
    }
    
    public static void setPrintErrorTraces(boolean val) {
        printErrorTraces = val;
    }
    
    public static void setPrintStateBuffers(boolean val) {
        printStateBuffers = val;
    }
    
    public static int getMemoryModel() {
        return memoryModel;
    }
    
    public static int getProperty() {
        return property;
    }
    
    /**
     * Both the outer vector and every inner vector are new, so a caller may change the result
     * freely without affecting errorStates.
     */
    public static Vector<Vector<Integer>> getErrorStates() {
    	Vector<Vector<Integer>>	errors = new Vector<Vector<Integer>>();
    	
    	for (Vector<Integer> v : errorStates) {
    		Vector<Integer> s2 = new Vector<Integer>();
        	for (Integer i : v)
        		s2.add(i);
        	
        	errors.add(s2);
    	}
    	
    	return errors;
    }
    
    public static int getExplorationMode() {
        return explorationMode;
    }
    
    public static String getFileName() {
        // An unset name stays null rather than becoming an empty string.
        if (fileName == null)
            return null;
        
        return new String(fileName);
    }
    
    public static boolean getVerbose() {
        return verbose;
    }
    
    public static boolean getPrintGlobalStateSpace() {
        return printGlobalStateSpace;
    }
    
    public static boolean getPrintErrorTraces() {
        return printErrorTraces;
    }
    
    public static boolean getPrintStateBuffers() {
        return printStateBuffers;
    }
    
    public static void printOptions() {
        String out = null;
        print("Options:");
        
        switch (memoryModel) {
            case Constants.MEMORY_SC: out = "SC"; break;
            case Constants.MEMORY_TSO: out = "TSO"; break;
            case Constants.MEMORY_PSO: out = "PSO"; break;
        }
        
        print("    Memory Model: " + out);
        
        switch (property) {
            case Constants.PROPERTY_SAFETY: out = "Safety"; break;
            case Constants.PROPERTY_DEADLOCK: out = "Deadlock"; break;
            case Constants.PROPERTY_DORTEZA: out = "Dorteza"; break;
        }
        
        print("    Property checked: " + out);
        
        // Each state adds "\n    ( a b )\n", and the final newline is cut off below. For states
        // [1,2] and [3] the text becomes "\n    ( 1 2 )\n\n    ( 3 )". With no states it stays
        // empty, and only "Error states:" is printed.
        out = new String();
        for (Vector<Integer> state : errorStates) {
        	out+="\n";
        	out+="    ( ";
        	for (Integer i : state)
        		out+= i + " ";
        	
        	out+= ")\n";
        }
        
        if (out.length()>0 && (out.charAt(out.length()-1) == '\n'))
        	out=out.substring(0, out.length()-1);
        
        print("    Error states:" + out);
        
        switch (explorationMode) {
            case Constants.EXPLORATION_MODE_FIRST_ERROR: out = "First error"; break;
            case Constants.EXPLORATION_MODE_ALL_ERRORS: out = "All errors"; break;
            case Constants.EXPLORATION_MODE_ERROR_CORRECTION: out = "Error correction"; break;
            case Constants.EXPLORATION_MODE_STATE_SPACE: out = "State space"; break;
        }
        
        print("    Exploration mode: " + out);
        print("    Verbose: " + verbose);
        print("    Print global state space: " + printGlobalStateSpace);
        print("    Print error traces: " + printErrorTraces);
        print("    Print state buffers: " + printStateBuffers);
        print("");
    }
    
    private static void print(String s) {
        System.out.println(s);
    }
    
    public static Constants.Platform getOS() {
        // The platform is decided once and cached in os. "win" is tested first, so any lower-cased
        // name containing it counts as Windows, and names matching neither test become
        // unsupported.
        if (os == null) {
            if (Constants.OS_NAME.contains("win")) {
               os = Constants.Platform.Windows;
            } else if (Constants.OS_NAME.contains("unix") || Constants.OS_NAME.contains("linux")) {
                os = Constants.Platform.Unix;
            } else {
                os = Constants.Platform.unsupported;
            }
        }
        return os;
    }
    
    public static String getDotCommand() {
        // Only Windows gets "dot.exe"; Unix and every other platform, including unsupported, get
        // "dot". The result is cached in DOT.
        if (DOT == null ) {
            switch (getOS()) {
                case Windows :
                    DOT = "dot.exe";
                break;
                case Unix :
                    DOT = "dot";
                break;
                default:
                    DOT = "dot";
            }
        }
        return DOT;
    }
}
