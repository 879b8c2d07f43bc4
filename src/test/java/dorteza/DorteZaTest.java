/*
 * Builds process 0 of examples/sb.txt, found relative to the working directory, after setting the
 * static memory model and mode. Each test then inserts a fence, undoes a failed removal and
 * confirms a real one, comparing the dot text at every step.
 */
package dorteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import compiler.Compiler;

import java.io.File;

import options.Constants;
import options.Options;

import org.junit.jupiter.api.Test;

/**
 * The control-graph operations that error correction uses, in the order the explorers call them.
 */
class DorteZaTest {

	static DorteZa writerOfStoreBuffering() throws Exception {
		Options.setMemoryModel(Constants.MEMORY_TSO);
		Options.setExplorationMode(Constants.EXPLORATION_MODE_ALL_ERRORS);
		Compiler compiler = new Compiler(new File("examples/sb.txt"));
		ControlGraphs controlGraphs = new ControlGraphs(compiler.getProgram());
		controlGraphs.createControlGraphs();
		controlGraphs.deleteUseLessNodes();
		return controlGraphs.getDorteZa(0);
	}

	@Test
	void mfenceGoesAfterItsTransitionAndComesOutAgain() throws Exception {
		DorteZa graph = writerOfStoreBuffering();
		String original = graph.toDot(0);
		Transition store = graph.getNode(0).getTransitions().firstElement();

		// An Mfence goes after the store: the store now ends at new node 6, and the fence leads
		// from 6 to the old target 1.
		Transition mfence = graph.putMfence(store);
		String fenced = graph.toDot(0);
		assertTrue(fenced.contains("0 -> 6 [label=\"Store(x,1)\"]\n"), fenced);
		assertTrue(fenced.contains("6 -> 1 [label=\"Mfence\"]\n"), fenced);

		// A removal that fails is undone, as Explorer.tryToRemoveMfence and tryToRemoveSfence do.
		graph.reinsertMfenceOperation(graph.removeMfenceTransition(mfence), mfence);
		assertEquals(fenced, graph.toDot(0));

		// Removing and then confirming gives back the exact dot text of the unfenced graph.
		graph.removeMfenceTransition(mfence);
		graph.confirmMfenceRemoval(mfence);
		assertEquals(original, graph.toDot(0));
	}

	@Test
	void sfenceGoesBeforeItsTransitionAndComesOutAgain() throws Exception {
		DorteZa graph = writerOfStoreBuffering();
		String original = graph.toDot(0);
		Transition store = graph.getNode(2).getTransitions().firstElement();

		// An Sfence goes before the store: node 2 reaches new node 6 by the fence, and the store
		// leaves 6 for its old target 5.
		Transition sfence = graph.putSfence(store);
		String fenced = graph.toDot(0);
		assertTrue(fenced.contains("2 -> 6 [label=\"Sfence\"]\n"), fenced);
		assertTrue(fenced.contains("6 -> 5 [label=\"Store(x,0)\"]\n"), fenced);

		graph.reinsertSfenceOperation(graph.removeSfenceTransition(sfence), sfence);
		assertEquals(fenced, graph.toDot(0));

		graph.removeSfenceTransition(sfence);
		graph.confirmSfenceRemoval(sfence);
		assertEquals(original, graph.toDot(0));
	}
}
