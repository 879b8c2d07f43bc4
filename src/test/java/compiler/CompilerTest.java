/*
 * Tests parsing and type checking. compile writes the text into the temp folder and builds a
 * Compiler, whose constructor already throws for syntax errors and undeclared names; checkTypes
 * throws for type and declaration errors. controlGraphs then builds and trims the control graphs,
 * and the tests read the dot text of process 0 or the initial memory.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorteza.ControlGraphs;

import exceptions.InputException;
import exceptions.SyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;

import modelchecker.Memory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The parser and the type check, through Compiler as Remmex joins them to the control graphs.
 */
class CompilerTest {

	@TempDir
	Path tmp;

	/**
	 * Every call overwrites the same program.txt.
	 */
	Compiler compile(String program) throws Exception {
		return new Compiler(Files.writeString(tmp.resolve("program.txt"), program).toFile());
	}

	ControlGraphs controlGraphs(String program) throws Exception {
		Compiler compiler = compile(program);
		compiler.checkTypes();
		ControlGraphs controlGraphs = new ControlGraphs(compiler.getProgram());
		controlGraphs.createControlGraphs();
		controlGraphs.deleteUseLessNodes();
		return controlGraphs;
	}

	@Test
	void operatorsBindByPrecedenceAndFoldLeft() throws Exception {
		// Minus folds left, as in ((1-2)-3), and * and / bind tighter than +. Likewise && binds
		// tighter than ||, and ! wraps its operand in brackets.
		String dot = controlGraphs("proctype P0 {\n int r;\n bool b;\n"
				+ " r = 1 - 2 - 3 + 4 * 5 / 2;\n b = r < 3 && !b || b;\n}\n").getDorteZa(0).toDot(0);
		assertTrue(dot.contains("[label=\"r=(((1-2)-3)+((4*5)/2))\"]"), dot);
		assertTrue(dot.contains("[label=\"b=((r<3&&!(b))||b)\"]"), dot);
	}

	@Test
	void lockAndFencesParseWithoutSemicolon() throws Exception {
		// A line break ends a word even where no space follows it.
		String dot = controlGraphs("int g = 0;\nproctype P0 {\nLOCK\nstore(g, 1);\nUNLOCK\nMFENCE\nSFENCE\n}\n")
				.getDorteZa(0).toDot(0);
		// The five statements form one chain of edges, 0 -> 1 through 4 -> 5, in source order.
		assertTrue(dot.contains("0 -> 1 [label=\"Lock\"]\n1 -> 2 [label=\"Store(g,1)\"]\n"
				+ "2 -> 3 [label=\"Unlock\"]\n3 -> 4 [label=\"Mfence\"]\n4 -> 5 [label=\"Sfence\"]"), dot);
	}

	@Test
	void localArrayElementsParseInsideExpressions() throws Exception {
		String dot = controlGraphs("int g = 0;\nproctype P0 {\n int v[2];\n v[0] = 4;\n store(g, v[0] + v[1]);\n}\n")
				.getDorteZa(0).toDot(0);
		// The expected label names each element by its array only, so v[0] + v[1] prints as (v+v).
		assertTrue(dot.contains("[label=\"Store(g,(v+v))\"]"), dot);
	}

	@Test
	void arrayInitializersFillTheSlotsRowByRow() throws Exception {
		// Slots follow declaration order: a fills slots 0 to 5 row by row, then f fills 6 and 7,
		// so slot 7 holds f[1] = true.
		Memory memory = controlGraphs("int a[2][3] = {{1, 2, 3}, {4, 5, 6}};\nbool f[2] = {false, true};\n"
				+ "proctype P0 {\n store(a[0][0], 1);\n}\n").initMemory();
		for (int i = 0; i < 6; i++) {
			assertEquals(i + 1, memory.getMemoryVariableAt(i).intValue());
		}
		assertTrue(memory.getMemoryVariableAt(7).boolValue());
		// A short row already fails in the parser, which wants a comma where the row closes.
		SyntaxException e = assertThrows(SyntaxException.class,
				() -> compile("int a[2][3] = {{1, 2}, {3, 4, 5}};\n"));
		assertTrue(e.getVerboseInfo().contains("found \"}\", requested \",\""), e.getVerboseInfo());
	}

	@Test
	void errorsNameTheLineOfTheLastMatchedToken() throws Exception {
		SyntaxException syntax = assertThrows(SyntaxException.class,
				() -> compile("int x = 0;\nproctype P0 {\n store(x, 1);\n\n store(x 2);\n}\n"));
		assertEquals("Line number 5", syntax.getMessageE());
		InputException undeclared = assertThrows(InputException.class,
				() -> compile("int x = 0;\nproctype P0 {\n store(y, 1);\n}\n"));
		assertEquals("Line number 3", undeclared.getMessageE());
		InputException undeclaredRead = assertThrows(InputException.class,
				() -> compile("proctype P0 {\n int r;\n r = z + 1;\n}\n"));
		assertEquals("Line number 3", undeclaredRead.getMessageE());
	}

	@Test
	void anEmptyFileIsAProgramWithoutProctypes() throws Exception {
		assertFalse(controlGraphs("").getDorteZaIterator().hasNext());
	}

	@Test
	void typeCheckRejectsValuesOfTheWrongType() throws Exception {
		// Each row pairs a program with the start of the message checkTypes must throw. The last
		// row uses the int r as a guard.
		String[][] cases = {
			{"bool x = false;\nproctype P0 {\n store(x, 1);\n}\n", "Type error: store"},
			{"proctype P0 {\n int r;\n r = true;\n}\n", "Type error: assignment"},
			{"int a[2] = {1, true};\nproctype P0 {\n store(a[0], 1);\n}\n", "Type error: global variable type not compatible"},
			{"int a[2];\nproctype P0 {\n store(a[true], 1);\n}\n", "Type error: store"},
			{"int x = 0;\nproctype P0 {\n int r;\n if\n :: r -> skip;\n fi;\n}\n", "Type error"},
		};
		for (String[] c : cases) {
			Compiler compiler = compile(c[0]);
			InputException e = assertThrows(InputException.class, compiler::checkTypes, c[0]);
			assertTrue(e.getMessageE().startsWith(c[1]), e.getMessageE());
		}
	}

	@Test
	void typeCheckRejectsTwoVariablesOfOneName() throws Exception {
		Compiler compiler = compile("int x = 0;\nbool x = false;\nproctype P0 {\n store(x, 1);\n}\n");
		InputException e = assertThrows(InputException.class, compiler::checkTypes);
		assertTrue(e.getMessageE().startsWith("Declaration error: two global variables with same name"), e.getMessageE());
	}
}
