/*
 * Checks isErrorState and isPartialErrorState on SCStates, built with a Memory(0), whose processes
 * sit at chosen control locations.
 */
package modelchecker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import modelchecker.sc.SCState;

import org.junit.jupiter.api.Test;

class ErrorStateTest {

	static AbstractState at(int... locations) {
		Process[] processes = new Process[locations.length];
		for (int i = 0; i < locations.length; i++) {
			processes[i] = new Process(i, 0, null);
			processes[i].setControlLocation(locations[i]);
		}
		return new SCState(null, new Memory(0), processes);
	}

	@Test
	void aStateMatchesWhenAtLeastNbProcessesAreAtTheirLocations() {
		// ErrorState(n, locations) needs at least n processes at their listed locations, so both
		// must match for n = 2 and either for n = 1.
		ErrorState both = new ErrorState(2, new int[] {2, 2});
		assertTrue(both.isErrorState(at(2, 2)));
		assertFalse(both.isErrorState(at(2, 1)));

		ErrorState either = new ErrorState(1, new int[] {2, 2});
		assertTrue(either.isErrorState(at(0, 2)));
		assertFalse(either.isErrorState(at(0, 1)));

		// A negative location is never reached, so that process takes no part.
		ErrorState reader = new ErrorState(1, new int[] {-1, 4});
		assertTrue(reader.isErrorState(at(2, 4)));
		// Only process 1, listed at 4, matches partly; process 0 is listed at -1.
		assertTrue(reader.isPartialErrorState(at(2, 4), 1));
		assertFalse(reader.isPartialErrorState(at(2, 4), 0));
	}
}
