package modelchecker;

import java.util.HashMap;

/**
 * A hash set that also gives back its stored element equal to a given one, through
 * <code>get</code>, so the explorers can reach the already visited state.
 */
public class MyHashSet<E> extends HashMap<E, E> {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds e unless an equal element is already stored.
	 * @return true if e was added.
	 */
	public boolean add(E e) {
		return putIfAbsent(e, e) == null;
	}

	public boolean contains(E e) {
		return containsKey(e);
	}
}
