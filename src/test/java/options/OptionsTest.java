/*
 * Checks that each string setter of Options takes exactly the listed names and reports success
 * through its boolean. Options are static, so the @AfterEach puts back TSO, safety and error
 * correction for tests that run later in the same JVM.
 */
package options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.IntSupplier;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OptionsTest {

	@AfterEach
	void restoreDefaults() {
		Options.setMemoryModel(Constants.MEMORY_TSO);
		Options.setProperty(Constants.PROPERTY_SAFETY);
		Options.setExplorationMode(Constants.EXPLORATION_MODE_ERROR_CORRECTION);
	}

	/**
	 * For each name, the setter must return true and the getter must return the matching constant.
	 * An unknown name then returns false and leaves that constant in place.
	 */
	static void takesExactlyItsNames(Predicate<String> set, IntSupplier get, String[] names, int[] values) {
		for (int i = 0; i < names.length; i++) {
			assertTrue(set.test(names[i]), names[i]);
			assertEquals(values[i], get.getAsInt(), names[i]);
			// An unknown name is refused and keeps the value.
			assertFalse(set.test("unknown"));
			assertEquals(values[i], get.getAsInt(), names[i]);
		}
	}

	@Test
	void eachStringOptionTakesExactlyItsNames() {
		takesExactlyItsNames(Options::setMemoryModel, Options::getMemoryModel,
				new String[] {"SC", "TSO", "PSO"},
				new int[] {Constants.MEMORY_SC, Constants.MEMORY_TSO, Constants.MEMORY_PSO});
		takesExactlyItsNames(Options::setProperty, Options::getProperty,
				new String[] {"safety", "deadlock", "controlgraphs"},
				new int[] {Constants.PROPERTY_SAFETY, Constants.PROPERTY_DEADLOCK, Constants.PROPERTY_DORTEZA});
		// The names are set in turn, so after "stateSpace" is set, a refused name must still leave
		// EXPLORATION_MODE_STATE_SPACE.
		takesExactlyItsNames(Options::setExplorationMode, Options::getExplorationMode,
				new String[] {"firstError", "allErrors", "errorCorrection", "stateSpace"},
				new int[] {Constants.EXPLORATION_MODE_FIRST_ERROR, Constants.EXPLORATION_MODE_ALL_ERRORS,
					Constants.EXPLORATION_MODE_ERROR_CORRECTION, Constants.EXPLORATION_MODE_STATE_SPACE});
		// Names are case-sensitive.
		assertFalse(Options.setMemoryModel("sc"));
	}
}
