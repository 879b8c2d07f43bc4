/*
 * Checks Buffer through its public methods. of() queues stores oldest first with addStore, word()
 * spells a store sequence as one letter per store via BufferContent.getChar, and accepts() runs
 * that word on the buffer's dk.brics automaton. The @BeforeEach sets the static Options and resets
 * BufferContent, so every test starts with two globals under TSO.
 */
package buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dorteza.Node;
import dorteza.Transition;
import dorteza.actions.SfenceStatement;

import exceptions.BufferSfenceException;

import java.util.Arrays;
import java.util.Vector;

import options.Constants;
import options.Options;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Store buffers through their own public methods, and so the automaton operations Buffer adds
 * to dk.brics.
 */
class BufferTest {

	/**
	 * X1 and X2 store to variable 0, x, and Y1 stores to variable 1, y, as the prepareLoadBuffer
	 * calls below show.
	 */
	static final BufferStoreContent X1 = new BufferStoreContent(1, "x", 0, null);
	static final BufferStoreContent X2 = new BufferStoreContent(2, "x", 0, null);
	static final BufferStoreContent Y1 = new BufferStoreContent(1, "y", 1, null);

	@BeforeEach
	void twoGlobals() {
		Options.setMemoryModel(Constants.MEMORY_TSO);
		Options.setExplorationMode(Constants.EXPLORATION_MODE_ALL_ERRORS);
		Options.setNbGlobalVars(2);
		BufferContent.reset();
	}

	static Buffer of(BufferStoreContent... stores) {
		Buffer buffer = new Buffer();
		for (BufferStoreContent store : stores) {
			buffer.addStore(store);
		}
		return buffer;
	}

	static String word(BufferStoreContent... stores) {
		StringBuilder word = new StringBuilder();
		for (BufferStoreContent store : stores) {
			word.append(BufferContent.getChar(store));
		}
		return word.toString();
	}

	static boolean accepts(Buffer buffer, BufferStoreContent... stores) {
		return buffer.getAutomaton().run(word(stores));
	}

	@Test
	void aLoadReadsTheLastStoreOfItsVariableOrElseMemory() {
		// A load of x finds X2, the newest x store. of(Y1) holds no x store, so its list holds
		// null, meaning memory. The last check shows that loads leave the buffer as it was.
		Buffer buffer = of(X1, Y1, X2);
		assertEquals(Arrays.asList(X2), buffer.prepareLoadBuffer(0));
		assertEquals(Arrays.asList(Y1), buffer.prepareLoadBuffer(1));
		assertEquals(Arrays.asList((BufferStoreContent) null), of(Y1).prepareLoadBuffer(0));
		assertEquals(of(X1, Y1, X2), buffer);
	}

	@Test
	void onlyTheOldestStoreCommits() {
		// Committing Y1 while the older X1 is still queued returns null and changes nothing.
		Buffer buffer = of(X1, Y1);
		assertNull(buffer.commitStore(BufferContent.getChar(Y1)));
		assertEquals(of(X1, Y1), buffer);
		assertEquals(X1, buffer.commitStore(BufferContent.getChar(X1)));
		assertEquals(of(Y1), buffer);
	}

	@Test
	void cyclesRepeatTheSuffixAfterThePrefix() throws Exception {
		Buffer prefix = of(X1);
		Buffer strong = of(X1, Y1);
		assertTrue(strong.makeStrongCycle(prefix));
		Buffer weak = of(X1, Y1);
		assertTrue(weak.makeWeakCycle(prefix));
		Buffer withSuffix = of(X1, Y1);
		withSuffix.makeStrongCycleWithSuffix(prefix, of(Y1));
		// Each of the three cycles accepts the prefix X1 followed by any number of Y1, zero
		// included. It rejects words that start with Y1 or repeat X1.
		for (Buffer cycle : new Buffer[] {strong, weak, withSuffix}) {
			assertTrue(accepts(cycle, X1));
			assertTrue(accepts(cycle, X1, Y1, Y1, Y1));
			assertFalse(accepts(cycle, Y1));
			assertFalse(accepts(cycle, X1, X1));
			// A load of y may read the cycle's store or, with no y stored, memory.
			assertEquals(Arrays.asList(Y1, null), cycle.prepareLoadBuffer(1));
		}
		assertEquals(of(X1), prefix);
	}

	@Test
	void aCycleTakesOnlyTheWordsThatFollowThePrefix() {
		// With X1 Y1 as the prefix, only X2 may repeat after it.
		Buffer cycle = of(X1, Y1, X2);
		assertTrue(cycle.makeWeakCycle(of(X1, Y1)));
		assertTrue(accepts(cycle, X1, Y1, X2, X2));
		assertFalse(accepts(cycle, X1, Y1, Y1));
	}

	@Test
	void anSfenceKeepsOtherBuffersInItsOrder() throws Exception {
		// The second buffer already starts with this same sfence, so updateForSfence leaves it as
		// it is. Once that buffer holds only Y1, the same call throws.
		BufferStoreContent sfence = new BufferStoreContent(new Transition(new Node(1), new Node(2), "Sfence", 0,
				null, 14, new SfenceStatement(null)));
		Buffer x = of(X1, sfence);
		Vector<Buffer> buffers = new Vector<>(Arrays.asList(x, of(sfence, Y1)));
		Buffer.updateForSfence(buffers, 0);
		assertEquals(of(sfence, Y1), buffers.get(1));

		Vector<Buffer> unfenced = new Vector<>(Arrays.asList(x, of(Y1)));
		assertThrows(BufferSfenceException.class, () -> Buffer.updateForSfence(unfenced, 0));
	}
}
