/*
 * Extends Stack with an iterator that walks from the top of the stack downwards.
 */
package modelchecker;

import java.util.Iterator;
import java.util.Stack;

public class MyStack<E> extends Stack<E> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The returned iterator has already stepped past the top element: for a stack a, b, c with c
	 * on top, it yields b, then a.
	 */
	public Iterator<E> myIterator() {
		MyIterator iterator = new MyIterator();
		if(iterator.hasNext())
			iterator.next();
		return iterator;
	}

	/*
	 * iterates from the top of the stack downwards
	 */
	private class MyIterator implements Iterator<E> {
		private int lastRet = size();
		private int cursor = lastRet -1;

		public boolean hasNext() {
			return (cursor < 0) ? false : true;
		}

		public E next() {
			if(cursor < 0) {
				throw new InternalError("Iterator error");
			}
			E obj = get(cursor);
			lastRet = cursor;
			cursor --;
			return obj;
		}

		public void remove() {
		}
	}
}
