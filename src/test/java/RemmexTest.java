import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the command line, each run through Remmex as users run it.
 */
class RemmexTest {

	static final String SB = "examples/sb.txt";

	@TempDir
	Path tmp;

	@Test
	void controlGraphsPrintOneDotFilePerProctype() throws Exception {
		RemmexRun run = new RemmexRun(tmp, "-f", SB, "-P", "controlgraphs");
		assertTrue(run.output.contains("Syntax Analyze [OK]"), run.output);
		assertTrue(run.output.contains("Type check [OK]"), run.output);
		assertTrue(run.output.contains("Finished control graphs [OK]"), run.output);
		assertEquals(0, run.exitCode);
		assertTrue(run.read("P0.dot").contains("0 -> 1 [label=\"Store(x,1)\"]"));
		assertTrue(run.read("P1.dot").contains("1 -> 2 [label=\"Load(x,0)\"]"));
	}
}
