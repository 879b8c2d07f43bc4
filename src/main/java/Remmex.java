/*
 * Command-line entry point that turns arguments into settings in the global Options, checks them,
 * then parses and type-checks the input file. After that it rebuilds a temporary directory, builds
 * and prunes control graphs, prints dot files, and runs explorers built by ExplorerFactory.
 * Options, Explorer, AbstractState and BufferContent hold shared static state, so every
 * setMemoryModel or setExplorationMode call must come before the getExplorer call that should see
 * it. Counters are reset before each new explorer. In error correction, each failed explore()
 * moves the current temporary files into a numbered iteration directory, builds a fresh explorer
 * and reprints dot files until explore() succeeds. With PSO the run corrects for TSO first, and
 * with maximalPermissive it then tries to drop each inserted fence.
 */
import buffer.BufferContent;

import dorteza.ControlGraphs;
import dorteza.Transition;

import exceptions.InputException;
import exceptions.NoRelaxationException;
import exceptions.SyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import modelchecker.AbstractState;
import modelchecker.Explorer;
import modelchecker.ExplorerFactory;

import options.Constants;
import options.Options;

/**
 * Has no fields; every piece of state it touches lives in the static members of the classes it
 * calls.
 */
public class Remmex {


    /**
     * The order matters: arguments must be in Options before simpleCheck reads them. usageAndExit
     * ends the JVM, so startExecution runs only when the check passes.
     */
    public static void main(String args[]) {
        parseCommandLine(args);

        if (!simpleCheck()) {
            usageAndExit();
        }

        startExecution();
    }

    /**
     * Parses the command line. For a list of possible parameters, see
     * usageAndExit method.
     */
    private static void parseCommandLine(String[] args) {
        // Each "given" flag rejects a second use of its value option. The switch options (-v,
        // -print..., -maximalPermissive) can repeat harmlessly, and -e may repeat, with each
        // occurrence adding one error state.
        int anzArgs = args.length;
        boolean fileNamegiven = false;
        boolean memoryModelgiven = false;
        boolean propGiven = false;
        boolean modeGiven = false;

        int iteration = 0;
        // iteration is also advanced inside the body to consume option values, so it is declared
        // outside the loop header.
        for (; iteration < anzArgs; iteration++) { // go through all arguments
            String act = args[iteration];
            // This runs before any branch reads args[iteration + 1], and usageAndExit never
            // returns, so a trailing "-f" can't index past the array. The value itself is not
            // checked here, so "-f -v" takes "-v" as the file name.
            if ((act.equals("-f") || act.equals("-MM") || act.equals("-P") || act.equals("-Mode"))
                    && iteration + 1 == anzArgs) { // the value is missing
                System.out.println("Error: " + act + " needs a value.");
                usageAndExit();
            }
            if (act.equals("-f")) { // fileName
                if (fileNamegiven) { // already there
                    System.out.println("Error: Cannot give 2 fileNames.");
                    usageAndExit();
                }
                // Step past the value so the next loop round starts at the following option.
                iteration = iteration + 1;
                Options.setFileName(args[iteration]);
                fileNamegiven = true;
            } else if (act.equals("-MM")) { // memory model
                if (memoryModelgiven) { // already there
                    System.out.println("Error: Cannot give 2 memory models.");
                    usageAndExit();
                }
                iteration = iteration + 1;
                // setMemoryModel reports an unaccepted string by returning false, which ends the
                // program with the usage text.
                if (!Options.setMemoryModel(args[iteration])) {
                    System.out.println("Error: Memory model must " +
                    "be either SC, TSO or PSO.");
                    usageAndExit();
                }
                memoryModelgiven = true;
            } else if (act.equals("-P")) { // property to check
                if (propGiven) { // already there
                    System.out.println("Error: Cannot give 2 properties " +
                    "to check.");
                    usageAndExit();
                }
                iteration = iteration + 1;
                if (!Options.setProperty(args[iteration])) {
                    System.out.println("Error: Mode must " +
                            "be either safety, deadlock or controlgraphs.");
                    usageAndExit();
                }
                propGiven = true;
            } else if (act.equals("-Mode")) { // exploration mode
                if (modeGiven) { // already there
                    System.out.println("Error: Cannot give to modes of the " +
                    "exploration mode.");
                    usageAndExit();
                }
                iteration = iteration + 1;
                // Like the other setters, setExplorationMode returns false for an unaccepted
                // value.
                if (!Options.setExplorationMode(args[iteration])) {
                    System.out.println("Error: Exploration Mode must " +
                            "be either firstError, allErrors, errorCorrection " +
                            "or stateSpace.");
                    usageAndExit();
                }
                modeGiven = true;
            } else if (act.equals("-e")) { // error state description
                // read the following numbers, negative ones included, until the next option or
                // the end comes
                // get error state
                Vector<Integer> state = new Vector<Integer>();
                // This consumes arguments up to the next one starting with "-" that is no number,
                // or the end, so "-e 2 4 -1" yields the state [2, 4, -1]; "-e" followed directly
                // by another option adds an empty state.
                while (iteration + 1 < anzArgs &&
                        (!args[iteration + 1].startsWith("-") || args[iteration + 1].matches("-\\d+"))) {
                    // A token that does not start with "-" still enters the loop, so "-e 2 x"
                    // reaches parseInt with "x" and exits through the usage text.
                    try {
                        state.add(Integer.parseInt(args[++iteration]));
                    } catch (NumberFormatException e) {
                        System.out.println("Error state description " +
                                "contained some non integer values");
                        usageAndExit();
                    }
                }

                // The state is added even when empty, because -e followed directly by another
                // option still adds a vector.
                Options.addErrorState(state);
            } else if (act.equals("-v")) { // verbose
                Options.setVerbose(true);
            } else if (act.equals("-printGlobalStateSpace")) {
                Options.setPrintGlobalStateSpace(true);
            } else if (act.equals("-printErrorTraces")) {
                Options.setPrintErrorTraces(true);
            } else if (act.equals("-printStateBuffers")) {
                Options.setPrintStateBuffers(true);
            } else if (act.equals("-maximalPermissive")) {
                Options.setMaximalPermissive(true);
            } else {
                System.out.println("Command line error: unknown statement \""
                        + act + "\"");
                usageAndExit();
            }
        }

    }

    /**
     * Checks that we have at least one error state for a safety property
     * and that an input file is given. If not, it returns false.
     */
    private static boolean simpleCheck() {
        // Both checks run before returning, so a missing file name and missing error states are
        // each reported in one pass. Error states are required only when the property is
        // Constants.PROPERTY_SAFETY.
        boolean res = true;
        // check first that if safety checking is needed, we have an error state
        if (Options.getProperty() == Constants.PROPERTY_SAFETY &&
                Options.getErrorStates().size() == 0) {
           System.out.println("Error: If safety property is checked, " +
           "at least one error state must be defined.");
           res = false;
        }

        // check that we have a file to analyse
        if (Options.getFileName() == null) {
            System.out.println("Error: An input file must be specified.");
            res = false;
        }

        return res;
    }

    /**
     * Prints out parameters and exits.
     */
    private static void usageAndExit() {
        // Every path through here ends in System.exit(-1), so callers treat a call as never
        // returning.
        System.out.println("Usage: java remmex [Inputs] [Options]");
        System.out.println();
        System.out.println("Inputs:");
        System.out.println("*******");
        System.out.println("-f\tThe file to analyse");
        System.out.println("\t[requested]");
        System.out.println();
        System.out.println("-MM\tThe memory model. Possible values: SC,TSO,PSO.");
        System.out.println("\t[Default: TSO]");
        System.out.println();
        System.out.println("-P\tThe property to be checked. Possible values: safety, deadlock, ");
        System.out.println("\tcontrolgraphs. The option controlgraphs only analyses the syntax");
        System.out.println("\tof the program and creates the controlgraphs.");
        System.out.println("\t[Default: safety]");
        System.out.println();
        System.out.println("-Mode\tThe exploration mode. Possible values: firstError, allErrors,");
        System.out.println("\terrorCorrection, stateSpace.");
        System.out.println("\t[Default: errorCorrection]");
        System.out.println();
        System.out.println("-e\tDescription of an error state (see below). Requested for safety");
        System.out.println("\tproperty check. There can be several error states.");
        System.out.println();


        System.out.println("Options:");
        System.out.println("********");
        System.out.println("-v\t\t\tVerbose mode. Print additionnal information.");
        System.out.println("-printGlobalStateSpace" +
                "\tPrint the global state space.");
        System.out.println("-printErrorTraces\tPrint the traces " +
                "leading to an error state.");
        System.out.println("-printStateBuffers\tPrint the buffers of the states.");
        System.out.println("-maximalPermissive\tEnsures that a fence-set is" +
                " maximal permissive.");
        System.out.println();

        System.out.println("Error state description: An error state is defined as a list of ");
        System.out.println("\tinteger values nb c1 c2 .. cN, where c1 to cN are control");
        System.out.println("\tlocation of processes 1 to N and where nb defines the number");
        System.out.println("\tof processes that must at least stay in the defined control");
        System.out.println("\tlocations. There must be one integer value for each process");
        System.out.println("\tin the program. A preliminary execution of the tool is needed " +
                "to detect the right control locations that describe an error state. " +
                "To do so, just run the tool with the option P set to controlgraphs. " +
                "This will print the control graphs of the processes. These control " +
                "graphs are then used to define the global error states.");

        System.out.println("\tIn case that some of the processes do not participate");
        System.out.println("\tin an error state, assign a negative control location");
        System.out.println("\tto those processes in the error state description. Control");
        System.out.println("\tlocations computed by our toul are always greater that");
        System.out.println("\tzero.");
        System.out.println();

        System.out.println("Example usage:");
        System.out.println("java Remmex -f myfile.txt -MM TSO -P safety " +
                "-Mode errorCorrection -e 2 4 4");
        System.out.println();

        // Because this never returns, startExecution can rely on theComp being set after its parse
        // try block.
        System.exit(-1);
    }

    /**
     * Starts the execution.
     */
    private static void startExecution() {
        // Must start as null because it is assigned inside a try. Each catch block ends the JVM,
        // so it is non-null by the time checkTypes is called.
        compiler.Compiler theComp = null;

        // reset some counters
        Explorer.resetTotalTime();
        // These counters are static and shared across explorers, so they are cleared before any
        // explorer is built. The same resets recur before each new explorer below.
        Explorer.resetIterations();
        AbstractState.resetErrorCounting();
        BufferContent.reset();

        // print some information about the input and the analysis to be done
        System.out.println("File to analyse: " + Options.getFileName());
        if (Options.getVerbose()) Options.printOptions();

        // parse the input file
        try {
            // The constructor parses the file. Any of the three exceptions prints a report, shown
            // in more detail in verbose mode, and ends the program.
            theComp = new compiler.Compiler(new File(Options.getFileName()));
        } catch (FileNotFoundException e) {
            System.out.println("File not found: " + Options.getFileName());
            System.out.println();
            usageAndExit();
        } catch (SyntaxException se) {
            System.out.println("Syntax Exception");
            System.out.println(se.getMessageE());
            if (Options.getVerbose()) System.out.println(se.getVerboseInfo());
            System.out.println();
            usageAndExit();
        } catch (InputException ie) {
            System.out.println("Input Exception");
            System.out.println(ie.getMessageE());
            if (Options.getVerbose()) System.out.println(ie.getVerboseInfo());
            System.out.println();
            usageAndExit();
        }

        System.out.println("Syntax Analyze [OK]");

        // type check the input
        try {
            // Type checking needs the program that the constructor above has already parsed.
            theComp.checkTypes();

        } catch (InputException ie) {
            System.out.println("Input Exception");
            System.out.println(ie.getMessageE());
            if (Options.getVerbose()) System.out.println(ie.getVerboseInfo());
            System.out.println();
            usageAndExit();
        }
        System.out.println("Type check [OK]");

        // set up the temporary directories
        // first for the tool
        try {
            // An existing tool directory is deleted recursively first, so iteration directories
            // and buffers left by an earlier run are gone. Otherwise moveDotAndPdf's mkdir for a
            // reused index would fail. File.mkdir creates no parents, so TEMP_DIR itself must
            // already exist.
            File toolDir = new File(Constants.TEMP_DIR + "/" + Constants.TEMP_DIR_MAIN);
            if (toolDir.exists()) {
                deleteFileDirectory(toolDir);
            }

            if (!toolDir.mkdir()) {
                System.out.println("Temporary Directory could not be created: " + toolDir);
                System.exit(-1);
            }
        } catch (Exception ioe) {
            System.out.println(ioe.getMessage());
            System.exit(-1);
        }

        // now for the buffers
        File newDir = new File(Constants.TEMP_DIR + "/" + Constants.TEMP_DIR_MAIN + "/"
                + Constants.TEMP_DIR_BUFFERS);
        // The buffer directory sits inside the fresh tool directory. moveDotAndPdf moves only
        // plain files, so this subdirectory stays in place across iterations.
        if (!newDir.mkdir()) {
            System.out.println("Temporary Directory could not be created: " + newDir);
            System.exit(-1);
        }


        // create control graphs
        ControlGraphs cntrGrphs = new ControlGraphs(theComp.getProgram());
        // Nodes are created, then unneeded ones deleted, so the dot files and explorers below see
        // the pruned graphs.
        cntrGrphs.createControlGraphs();
        cntrGrphs.deleteUseLessNodes();

        System.out.println("Control Graphs created [OK]");


        // if user wants only to print the control-graphs
        cntrGrphs.printDotFiles();
        System.out.println("Dot Files printed [OK]");

        // In this case the run ends before any explorer is created or the finally blocks below are
        // reached.
        if (Options.getProperty() == Constants.PROPERTY_DORTEZA) {
            System.out.println("Finished control graphs [OK]");
            return;
        }


        // if error correction should be done for TSO and PSO
        if (Options.getMemoryModel() == Constants.MEMORY_PSO
                && Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {

            // First for TSO

            Options.setMemoryModel(Constants.MEMORY_TSO);
            // Options is global state read by the factory, so the memory model is set to TSO before
            // the TSO explorer is built; it is set to PSO later.
            Explorer explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                    cntrGrphs, Options.getErrorStates());

            // errorNr counts the rounds in which explore() found an error. It also numbers the
            // iteration directories, so it is incremented each time moveDotAndPdf is called.
            try {
                int errorNr = 0;
                int removedForTSO = 0;
                int insertedForTSO = 0;

                // explore() returns false when an error is found. Each round replaces the explorer
                // with a new one built from the same control graphs and Options. For example, two
                // failing rounds followed by a passing one leave errorNr at 2 and create
                // iteration_0 and iteration_1.
                while (!explr.explore()) {

                    if (Options.getVerbose()) {
                        System.out.println("\nError found");
                        explr.printStats();
                    }
                    // rename dot and pdf file
                    moveDotAndPdf(errorNr++);

                    // go on exploring
                    explr = ExplorerFactory.getExplorer(
                            Options.getMemoryModel(), cntrGrphs, Options.getErrorStates());

                    // reset counters
                    AbstractState.resetErrorCounting();
                    BufferContent.reset();

                    // print new dot files
                    cntrGrphs.printDotFiles();

                    if (Options.getVerbose()) {
                        System.out.println("Dot file reprinted [OK]");
                        System.out.println("Next iteration");
                    }

                }

                // For TSO, the number of failing rounds is what gets recorded as inserted mfences.
                if (errorNr > 0) {
                    // error found for TSO and all mfences are set, now check PSO

                    System.out.println("\nTSO error corrected, " + errorNr + " mfences " +
                            "inserted, now check PSO...\n");

                    insertedForTSO = errorNr;
                    Explorer.setInsertedMfences(insertedForTSO);
                } else {
                    System.out.println("\nTSO correct, now check PSO...\n");
                }

                // reset counters
                AbstractState.resetErrorCounting();
                BufferContent.reset();

                // remove mfences that were inserted, but might not be
                // necessary
                if (errorNr > 0 && Options.getMaximalPermissive()) {

                    // The removal pass runs in first-error mode; error correction is restored before
                    // PSO correction starts.
                    Options.setExplorationMode(Constants.EXPLORATION_MODE_FIRST_ERROR);
                    // In first-error mode, each inserted fence is tried once through
                    // tryToRemoveMfence, and a new explorer with reset counters is built after
                    // every attempt. Fences judged removable are collected in remFences and only
                    // removed from Explorer's list by the separate loop after this one.
                    explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                            cntrGrphs, Options.getErrorStates());
                    System.out.println("Before going to PSO, remove unnecessary mfences");
                    Vector<Transition> insFences = Explorer.getInsertedFences();
                    Vector<Transition> remFences = new Vector<Transition>();
                    for (Transition tr : insFences) {
                        System.out.print("Remove Fence? ");
                        if (explr.tryToRemoveMfence(tr)) {
                            remFences.add(tr);
                            System.out.println("Mfence removed!");
                        } else {
                            System.out.println("Mfence not removed!");
                        }

                        explr = ExplorerFactory.getExplorer(
                                Options.getMemoryModel(), cntrGrphs, Options.getErrorStates());

                        // reset counters
                        AbstractState.resetErrorCounting();
                        BufferContent.reset();

                    }

                    // remove the ones that were removed finally
                    for (Transition tr : remFences) {
                        // Only fences whose removal attempt returned true are taken out of
                        // Explorer's list.
                        Explorer.removeInsertedFence(tr);
                    }

                    // remFences.size() can't be negative, so this branch runs exactly when no
                    // fence was removable.
                    if (remFences.size() <= 0) {
                        System.out.println("No mfences could be removed");
                    } else {
                        // The removed count goes to Explorer before the inserted-fence list is
                        // cleared further down.
                        removedForTSO = remFences.size();
                        Explorer.setRemovedMfences(removedForTSO);

                        System.out.println(removedForTSO + " mfences " +
                                "could be removed");
                        // This increments errorNr although no error was found, so the next
                        // iteration directory index stays unused; the extra step is also counted
                        // into errorNrAfterTSO below.
                        moveDotAndPdf(errorNr++);

                        // reset counters
                        AbstractState.resetErrorCounting();
                        BufferContent.reset();
                        cntrGrphs.printDotFiles();
                    }

                    // reset counters
                    AbstractState.resetErrorCounting();
                    BufferContent.reset();
                    // now return to error correction
                    Explorer.clearInsertedFences();

                    Options.setExplorationMode(Constants.EXPLORATION_MODE_ERROR_CORRECTION);

                }

                // set exploration mode for PSO back to error correction
                Options.setExplorationMode(Constants.EXPLORATION_MODE_ERROR_CORRECTION);


                // reset counters
                AbstractState.resetErrorCounting();
                BufferContent.reset();

                // Insert fences for PSO

                int errorNrAfterTSO = errorNr;

                // Error correction was set again just above, so PSO correction runs in it whether
                // or not the mfence removal pass ran.
                Options.setMemoryModel(Constants.MEMORY_PSO);
                // From here on the memory model in Options is PSO, so this explorer and every one
                // rebuilt below work under PSO.
                explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                        cntrGrphs, Options.getErrorStates());

                // This works the same way as the TSO loop, but errorNr continues from its TSO
                // value, so PSO iteration directories carry on the same numbering.
                while (!explr.explore()) {

                    if (Options.getVerbose()) {
                        System.out.println("\nError found");
                        explr.printStats();
                    }
                    // rename dot and pdf file
                    moveDotAndPdf(errorNr++);

                    // go on exploring
                    explr = ExplorerFactory.getExplorer(
                            Options.getMemoryModel(), cntrGrphs, Options.getErrorStates());

                    // reset counters
                    AbstractState.resetErrorCounting();
                    BufferContent.reset();

                    // print new dot file
                    cntrGrphs.printDotFiles();

                    if (Options.getVerbose()) {
                        System.out.println("Dot file reprinted [OK]");
                        System.out.println("Next iteration");
                    }

                }

                // The sfence count is the difference from the snapshot taken before PSO. For
                // example, 2 TSO rounds plus one removal step give errorNrAfterTSO = 3, and 2
                // failing PSO rounds then give errorNr = 5, so 5 - 3 = 2 sfences.
                Explorer.setInsertedSfences(errorNr - errorNrAfterTSO);

                System.out.println();
                System.out.println("PSO corrected, " + (errorNr - errorNrAfterTSO) +
                        " sfences inserted");
                System.out.println();

                // remove sfences that might be unnecessary
                if (errorNr - errorNrAfterTSO > 0 && Options.getMaximalPermissive()) {

                    // The sfence removal pass repeats the mfence pass: first-error mode, one
                    // tryToRemoveSfence per inserted fence, and a fresh explorer after each
                    // attempt.
                    Options.setExplorationMode(Constants.EXPLORATION_MODE_FIRST_ERROR);
                    explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                            cntrGrphs, Options.getErrorStates());
                    System.out.println("Remove unnecessary sfences");

                    Vector<Transition> allInsFences = Explorer.getInsertedFences();
                    Vector<Transition> remFences = new Vector<Transition>();
                    for (Transition t : allInsFences) {
                        System.out.print("Remove Fence? ");
                        if (explr.tryToRemoveSfence(t)) {
                            remFences.add(t);
                            System.out.println("Sfence removed!");
                        } else {
                            System.out.println("Sfence not removed!");
                        }

                        explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                                cntrGrphs, Options.getErrorStates());

                        // reset counters
                        AbstractState.resetErrorCounting();
                        BufferContent.reset();

                    }
                    // The count is printed even when it is zero; the later steps run only when it
                    // is positive.
                    System.out.println(remFences.size() + " sfences could be removed\n");
                    // remove the ones that were removed finally
                    for (Transition tr : remFences) {
                        Explorer.removeInsertedFence(tr);
                    }

                    if (remFences.size() > 0) {
                        int removedForPSO = remFences.size();
                        Explorer.setRemovedSfences(removedForPSO);
                        // This extra directory holds the files from before the reduced fence set
                        // is reprinted.
                        moveDotAndPdf(errorNr++);

                        // reset counters
                        AbstractState.resetErrorCounting();
                        BufferContent.reset();

                        cntrGrphs.printDotFiles();
                    }

                    // The inserted-fence list is cleared once the removable fences have been taken
                    // out and counted.
                    Explorer.clearInsertedFences();

                    Options.setExplorationMode(Constants.EXPLORATION_MODE_ERROR_CORRECTION);

                    // reset counters
                    AbstractState.resetErrorCounting();
                    BufferContent.reset();

                    explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                            cntrGrphs, Options.getErrorStates());

                    // This final exploration in error correction runs with the reduced fence set; its result
                    // is not checked, and stats and dot files come from the finally block.
                    explr.explore();
                }

            } catch (NoRelaxationException ne) {
                // The return still passes through the finally block, so stats, dot files and
                // finish() run on this path too.
                System.out.println("\n" + ne.getMessage() + "\n");
                return;
            } catch (Exception e) {
                // An exception whose message is exactly "First Error" is reported as a detected
                // first error. Any other exception prints its stack trace. Either way the finally
                // block runs before returning.
                if (e.getMessage() != null && e.getMessage().equals("First Error")) {
                    System.out.println("\nFirst error detected\n");
                    return;
                } else {
                    System.out.println("Exception");
                    e.printStackTrace();
                    return;
                }
            } finally {
                // Runs on normal completion and after each catch, using whichever explorer was
                // assigned last.
                explr.printStats();
                cntrGrphs.printDotFiles();
                explr.finish();
                System.out.println("Finished [OK]");
            }

        }
        else {


        // This branch covers every combination except PSO with error correction: SC or TSO in any
        // mode, and PSO in the other modes. The explorer is declared outside the try so the
        // finally block can use it.
        Explorer explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                cntrGrphs, Options.getErrorStates());

        try {
            // As in the PSO branch, errorNr counts failing rounds and numbers the iteration
            // directories.
            int errorNr = 0;
            int removedFences = 0;

            // This is the same rebuild-and-reprint loop as above, under whatever memory model and
            // exploration mode were parsed.
            while (!explr.explore()) {

                if (Options.getVerbose()) {
                    System.out.println("\nError found");
                    explr.printStats();
                }
                // rename dot and pdf file
                moveDotAndPdf(errorNr++);

                // go on exploring
                explr = ExplorerFactory.getExplorer(
                        Options.getMemoryModel(), cntrGrphs, Options.getErrorStates());

                // reset counters
                AbstractState.resetErrorCounting();
                BufferContent.reset();

                // print new dot files
                cntrGrphs.printDotFiles();

                if (Options.getVerbose()) {
                    System.out.println("Dot file reprinted [OK]");
                    System.out.println("Next iteration");
                }

            }
            System.out.println();


            // errorNr is recorded as inserted mfences only in error correction.
            if (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {
                Explorer.setInsertedMfences(errorNr);
            }

            // remove fences that might be not necessary
            if (errorNr > 0 && Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION
                    && Options.getMaximalPermissive()) {

                // The removal pass runs in first-error mode, and error correction is set again
                // before the final exploration below.
                Options.setExplorationMode(Constants.EXPLORATION_MODE_FIRST_ERROR);
                explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                        cntrGrphs, Options.getErrorStates());
                System.out.println("Remove unnecessary mfences");
                Vector<Transition> allInsFences = Explorer.getInsertedFences();
                Vector<Transition> remFences = new Vector<Transition>();
                // Each attempt uses its own fresh explorer, so one trial removal's state does not
                // carry over to the next.
                for (Transition t : allInsFences) {
                    System.out.print("Remove Fence? ");
                    if (explr.tryToRemoveMfence(t)) {
                        remFences.add(t);
                        System.out.println("Mfence removed!");
                    } else {
                        System.out.println("Mfence not removed!");
                    }

                    explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                            cntrGrphs, Options.getErrorStates());

                    // reset counters
                    AbstractState.resetErrorCounting();
                    BufferContent.reset();

                }

                // remove the ones that were removed finally
                for (Transition tr : remFences) {
                    // Removal from Explorer's list is deferred until every fence has been tried.
                    Explorer.removeInsertedFence(tr);
                }

                if (remFences.size() > 0) {
                    removedFences = remFences.size();
                    Explorer.setRemovedMfences(removedFences);

                    System.out.println(removedFences + " mfences could be removed");
                    // The files from before the reduced set are archived under the next index, and
                    // then the dot files are reprinted.
                    moveDotAndPdf(errorNr++);

                    // reset counters
                    AbstractState.resetErrorCounting();
                    BufferContent.reset();

                    cntrGrphs.printDotFiles();
                } else {
                    System.out.println("No mfences could be removed");
                }
                System.out.println();

                // The list is cleared after removal, as in the PSO branch.
                Explorer.clearInsertedFences();

                Options.setExplorationMode(Constants.EXPLORATION_MODE_ERROR_CORRECTION);

                // reset counters
                AbstractState.resetErrorCounting();
                BufferContent.reset();

                explr = ExplorerFactory.getExplorer(Options.getMemoryModel(),
                        cntrGrphs, Options.getErrorStates());

                // This last run happens after the fence removal, in error correction and with the remaining
                // fences.
                explr.explore();
            }

        } catch (NoRelaxationException ne) {
            // Unlike the other catches, this one has no return, but the method ends after the
            // finally block anyway.
            System.out.println("\n" + ne.getMessage() + "\n");
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().equals("First Error")) {
                System.out.println("\nFirst error detected\n");
                return;
            } else {
                System.out.println("Exception");
                e.printStackTrace();
                return;
            }
        } finally {
            // Runs on every exit from the try, including the returns inside the catch blocks.
            explr.printStats();
            cntrGrphs.printDotFiles();
            explr.finish();
            System.out.println("Finished [OK]");
        }
        }

    }


    /**
     * Deletes possible temporary files/directories.
     * @param start starting directory/file
     */
    private static void deleteFileDirectory(File start) {
        // Depth-first: a directory's contents are deleted before the directory itself, because
        // File.delete fails on a non-empty directory.
        if (start.isDirectory()) {
            // is a directory, so delete contents first
            File[] files = start.listFiles();
            for (File act : files) {
                deleteFileDirectory(act);
            }
        }

        // now delete the act file or directory
        if (!start.delete()) {
            System.out.println("Temporary File/Directory " +
                    "could not be deleted: " + start);
            // Any file that can't be deleted ends the program, so later steps never start from a
            // partly cleared directory.
            System.exit(-1);
        }
    }

    /**
     * Moves any file (such as the .dot and .pdf files) within the temporary
     * directory into a subdirectory that the user can check.
     * @param iteration number of the iteration of the error correction
     *  loop
     */
    private static void moveDotAndPdf(int iteration) {
        // For example, iteration 0 gives the directory TEMP_DIR/TEMP_DIR_MAIN/iteration_0, with
        // both parts taken from Constants.
        String tempBase = Constants.TEMP_DIR + "/" + Constants.TEMP_DIR_MAIN + "/";
        String newDirname = tempBase + "iteration_" + iteration;



        File newDir = new File(newDirname);
        File oldDir = new File(tempBase);

        // mkdir fails if the directory already exists, so each index may be used once per run. The
        // tool directory is wiped at startup, which keeps earlier runs from colliding.
        if (!newDir.mkdir()) {
            System.out.println("Temporary Directory could not be created in: " + oldDir);
            System.exit(-1);
        }

        File []files = oldDir.listFiles();

        // Only plain files are moved. The buffer directory and the iteration directories,
        // including the one just created, stay where they are.
        for (File act : files) {
            if (!act.isDirectory()) {
                String fileName = act.getName();
                File dest = new File(newDirname + "/" + fileName);
                act.renameTo(dest);
            }
        }
    }

}
