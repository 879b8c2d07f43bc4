/*
 * Drives the command-line tool end to end: each test builds an argument list and starts Remmex in
 * a child JVM through RemmexRun, with java.io.tmpdir pointing at the test's temp folder. It then
 * checks the merged console text, the exit code and the dot files left under tmp/Remmex. Models
 * are either the shipped examples/sb.txt or strings written into the temp folder with
 * RemmexRun.model. Tests share only the constant model texts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the command line, each run through Remmex as users run it.
 */
class RemmexTest {

	/** Store buffering; both processes in their critical section is location 2 2. */
	static final String SB = "examples/sb.txt";

	/** Message passing; the reader seeing flag 1 and data 0 is location 4 of process 1. */
	static final String MP = "int data = 0;\nint flag = 0;\n"
			+ "proctype W {\n store(data, 1);\n store(flag, 1);\n}\n"
			+ "proctype R {\n if\n :: load(flag, 1) -> skip;\n fi;\n"
			+ " if\n :: load(data, 0) -> skip;\n fi;\n}\n";

	/** A 2x3 array beside g, whose slot values show in the global state space as ",g,1,2,3,4,5,6)". */
	static final String ARRAY = "int g = 0;\nint a[2][3] = {{1, 2, 3}, {4, 5, 6}};\n";

	@TempDir
	Path tmp;

	RemmexRun run(String... args) throws Exception {
		return new RemmexRun(tmp, args);
	}

	String mp() throws Exception {
		return RemmexRun.model(tmp, "mp.txt", MP);
	}

	/**
	 * Reads the count from the first "Number of errors found: N" line. The assertTrue comes before
	 * group(1), so a run that crashed or never printed the line fails with its whole output rather
	 * than with an IllegalStateException from the matcher.
	 */
	static int errorsFound(RemmexRun run) {
		Matcher m = Pattern.compile("Number of errors found: (\\d+)").matcher(run.output);
		assertTrue(m.find(), run.output);
		return Integer.parseInt(m.group(1));
	}

	/**
	 * The controlgraphs property must print the three [OK] lines, exit 0 and leave one dot file
	 * per process, with edges labelled by statements such as Store(x,1).
	 */
	@Test
	void controlGraphsPrintOneDotFilePerProctype() throws Exception {
		RemmexRun run = run("-f", SB, "-P", "controlgraphs");
		assertTrue(run.output.contains("Syntax Analyze [OK]"), run.output);
		assertTrue(run.output.contains("Type check [OK]"), run.output);
		assertTrue(run.output.contains("Finished control graphs [OK]"), run.output);
		assertEquals(0, run.exitCode);
		assertTrue(run.read("P0.dot").contains("0 -> 1 [label=\"Store(x,1)\"]"));
		assertTrue(run.read("P1.dot").contains("1 -> 2 [label=\"Load(x,0)\"]"));
	}

	@Test
	void storeBufferingIsSafeUnderSCInEveryMode() throws Exception {
		// Each mode runs in its own child JVM, and the mode name is the assertion message. In -e 2
		// 2 2, the count comes first and the locations follow, in the same order ErrorStateTest
		// passes them to ErrorState.
		for (String mode : new String[] {"firstError", "allErrors", "stateSpace"}) {
			RemmexRun run = run("-f", SB, "-MM", "SC", "-Mode", mode, "-e", "2", "2", "2");
			assertEquals(0, errorsFound(run), mode);
			assertFalse(run.output.contains("First error detected"), run.output);
		}
	}

	@Test
	void storeBufferingFailsUnderTSO() throws Exception {
		RemmexRun first = run("-f", SB, "-MM", "TSO", "-Mode", "firstError", "-e", "2", "2", "2");
		assertTrue(first.output.contains("First error detected"), first.output);
		RemmexRun all = run("-f", SB, "-MM", "TSO", "-Mode", "allErrors", "-e", "2", "2", "2");
		assertTrue(errorsFound(all) > 0, all.output);
	}

	@Test
	void messagePassingIsSafeUnderTSOAndFailsUnderPSO() throws Exception {
		String mp = mp();
		// Error state 2 2 4 puts the reader, process 1, at location 4. The test expects no error
		// under TSO and exactly one under PSO.
		assertEquals(0, errorsFound(run("-f", mp, "-MM", "TSO", "-Mode", "allErrors", "-e", "2", "2", "4")));
		assertEquals(1, errorsFound(run("-f", mp, "-MM", "PSO", "-Mode", "allErrors", "-e", "2", "2", "4")));
	}

	@Test
	void negativeLocationLeavesAProcessOutOfTheErrorState() throws Exception {
		// Here -e comes before the other options and gives process 0 the location -1, so only
		// process 1 at location 4 has to match. The count equals the one from 2 2 4 under PSO.
		RemmexRun run = run("-f", mp(), "-e", "1", "-1", "4", "-MM", "PSO", "-Mode", "allErrors");
		assertEquals(1, errorsFound(run));
	}

	@Test
	void tsoCorrectionInsertsMfencesUntilSafe() throws Exception {
		// With no -MM or -Mode, the run corrects errors under TSO, as the expected Mfence count
		// shows. The graphs of rounds 0 and 1 must exist in iteration_0 and iteration_1, and the
		// final graphs at the top hold one Mfence in each process.
		RemmexRun run = run("-f", SB, "-e", "2", "2", "2");
		assertTrue(run.output.contains("Number of Mfences inserted: 2"), run.output);
		assertTrue(run.output.contains("Finished [OK]"), run.output);
		assertTrue(Files.exists(run.out.resolve("iteration_0/P0.dot")));
		assertTrue(Files.exists(run.out.resolve("iteration_1/P0.dot")));
		assertTrue(run.read("P0.dot").contains("[label=\"Mfence\"]"));
		assertTrue(run.read("P1.dot").contains("[label=\"Mfence\"]"));
	}

	@Test
	void psoCorrectionInsertsSfencesAfterTheTSOPass() throws Exception {
		// Under PSO the tool first reports the program TSO-correct and then adds one Sfence. In P0
		// that fence splits the edge from node 1 through new node 3, so it sits right before
		// Store(flag,1).
		RemmexRun run = run("-f", mp(), "-MM", "PSO", "-e", "2", "2", "4");
		assertTrue(run.output.contains("TSO correct, now check PSO..."), run.output);
		assertTrue(run.output.contains("PSO corrected, 1 sfences inserted"), run.output);
		assertTrue(run.read("P0.dot").contains("1 -> 3 [label=\"Sfence\"]"));
		assertTrue(run.read("P0.dot").contains("3 -> 2 [label=\"Store(flag,1)\"]"));
	}

	@Test
	void maximalPermissiveTriesToRemoveEachInsertedFence() throws Exception {
		// Occurrences are counted with split and limit -1, which keeps trailing empty pieces: two
		// matches give three pieces, hence the minus one. Both Mfences from the TSO correction are
		// tried, and neither may go.
		RemmexRun run = run("-f", SB, "-e", "2", "2", "2", "-maximalPermissive");
		assertEquals(2, run.output.split("Remove Fence\\? Mfence not removed!", -1).length - 1, run.output);
		assertTrue(run.output.contains("No mfences could be removed"), run.output);
		RemmexRun pso = run("-f", mp(), "-MM", "PSO", "-e", "2", "2", "4", "-maximalPermissive");
		assertTrue(pso.output.contains("Remove Fence? Sfence not removed!"), pso.output);
		assertTrue(pso.output.contains("0 sfences could be removed"), pso.output);
	}

	@Test
	void deadlockPropertyFindsABlockedLoad() throws Exception {
		// y starts at 0 and nothing stores to it, so load(y, 1) can never fire and the only
		// process blocks.
		String model = RemmexRun.model(tmp, "dl.txt",
				"int y = 0;\nproctype P0 {\n if\n :: load(y, 1) -> skip;\n fi;\n}\n");
		RemmexRun run = run("-f", model, "-MM", "SC", "-P", "deadlock");
		assertTrue(run.output.contains("Number of deadlocks found: 1"), run.output);
	}

	@Test
	void printingOptionsWriteTheirFilesIntoTheOutputFolder() throws Exception {
		RemmexRun run = run("-f", SB, "-MM", "TSO", "-Mode", "allErrors", "-e", "2", "2", "2", "-v",
				"-printGlobalStateSpace", "-printErrorTraces", "-printStateBuffers");
		assertTrue(run.output.contains("Memory Model: TSO"), run.output);
		assertTrue(run.read("global.dot").contains("p0: Store(x(0),1)"));
		assertTrue(run.read("global_error_traces.dot").startsWith("digraph Global {\ninitial -> 0"));
		// Files.list keeps the directory open until closed, hence try-with-resources.
		try (var buffers = Files.list(run.out.resolve("Buffers"))) {
			assertTrue(buffers.anyMatch(f -> f.getFileName().toString().endsWith(".dot")));
		}
	}

	@Test
	void inputAndCommandLineErrorsPrintTheUsage() throws Exception {
		// Column 0 of each row is the text the output must contain, and the remaining columns are
		// the arguments. The model files are written while the array is built, before any run
		// starts.
		String[][] cases = {
			{"File not found", "-f", "missing.txt", "-e", "2", "2", "2"},
			{"unknown statement \"-x\"", "-f", SB, "-x"},
			{"Memory model must be either SC, TSO or PSO", "-f", SB, "-MM", "ARM"},
			{"at least one error state must be defined", "-f", SB},
			{"Syntax Exception", "-f", RemmexRun.model(tmp, "syntax.txt", "int x = 0;\nproctype P0 {\n store(x 1);\n}\n"), "-P", "controlgraphs"},
			{"Variable z does not exists", "-f", RemmexRun.model(tmp, "undeclared.txt", "int x = 0;\nproctype P0 {\n store(x, 1);\n z = 1;\n}\n"), "-v", "-P", "controlgraphs"},
			{"Type error: store", "-f", RemmexRun.model(tmp, "type.txt", "bool x = false;\nproctype P0 {\n store(x, 1);\n}\n"), "-P", "controlgraphs"},
		};
		for (String[] c : cases) {
			RemmexRun run = run(Arrays.copyOfRange(c, 1, c.length));
			assertTrue(run.output.contains(c[0]), run.output);
			assertTrue(run.output.contains("Usage: java remmex [Inputs] [Options]"), run.output);
			assertNotEquals(0, run.exitCode, c[0]);
		}
	}

	@Test
	void arrayElementsAreReadFromTheSlotsTheirInitializerFills() throws Exception {
		// Row by row, a[1][2] is slot 1 * 3 + 2 = 5, the sixth value, 6. After the store, g = 6
		// shows just before the six slot values.
		String model = RemmexRun.model(tmp, "array.txt", ARRAY
				+ "proctype P0 {\n int w;\n w = loadval(a[1][2]);\n store(g, w);\n}\n");
		RemmexRun run = run("-f", model, "-MM", "SC", "-P", "deadlock", "-printGlobalStateSpace");
		assertTrue(run.read("global.dot").contains(": (2,6,1,2,3,4,5,6)\""), run.read("global.dot"));
	}

	@Test
	void loadvalIndexedByALocalRunsUnderTSOAndPSO() throws Exception {
		// i takes 0 and then 1, so loadval reads a[0][1] = 2 and a[1][1] = 5. Under both TSO and
		// PSO, each of these must show up as g in some global state, with the six slots unchanged.
		String model = RemmexRun.model(tmp, "loop.txt", ARRAY
				+ "proctype P0 {\n int w;\n int i;\n i = 0;\n do\n"
				+ " :: i < 2 -> w = loadval(a[i][1]); store(g, w); i = i + 1;\n"
				+ " :: i == 2 -> break;\n od;\n}\n");
		for (String mm : new String[] {"TSO", "PSO"}) {
			RemmexRun run = run("-f", model, "-MM", mm, "-P", "deadlock", "-printGlobalStateSpace");
			assertEquals(0, run.exitCode, run.output);
			String global = run.read("global.dot");
			assertTrue(global.contains(",2,1,2,3,4,5,6)\"") && global.contains(",5,1,2,3,4,5,6)\""), global);
		}
	}
}
