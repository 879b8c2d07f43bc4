/*
 * Pairs a transition with the state it leads to; a null state marks the transition as disabled, as
 * toString shows.
 */
package modelchecker;

import dorteza.Transition;

public class TransitionAndSuccessor {
	private Transition t;
	private AbstractState s;
	
	public TransitionAndSuccessor(Transition t, AbstractState s) {
		this.t = t;
		this.s = s;
	}
	
	public Transition getTransition() {
		return(t);
	}
	
	public AbstractState getAbstractState() {
		return(s);
	}
	
	/**
	 * Requires a non-null transition; the states compare equal when both are null or both are
	 * equal.
	 */
	public boolean equals(Object o) {
		if ( !(o instanceof TransitionAndSuccessor) ) {
			return false;
		}
		
		final TransitionAndSuccessor ts = (TransitionAndSuccessor)o;
		
		if ( !t.equals(ts.t) ) {
		    return(false);
		}
		
		if ( s == null && ts.s != null ) {
		    return(false);
		}
		
		if ( s != null && ts.s == null ) {
		    return(false);
		}
		
		if ( (s != null && ts.s != null) && !s.equals(ts.s) ) {
		    return(false);
		}

		return true;
	}
	
	public int hashCode() {
		// A disabled pair XORs the transition hash with a fixed constant instead of a state hash.
		if ( s == null ) {
		    return(t.hashCode() ^ 0xffdfff);
		}
		
		return(t.hashCode() ^ s.hashCode());
	}
	
	public String toString() {
		if ( s == null ) {
		    return(t.toString() + " is disabled");
		}
		
		return(t.toString() + " -> " + s.toString());
	}
}
