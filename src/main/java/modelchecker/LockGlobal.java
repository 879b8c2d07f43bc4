package modelchecker;

/**
 * Lock state is just the holder's process number, -1 meaning free. It takes part in equals and
 * hashCode, so two states that differ only in the lock holder are distinct.
 */
public class LockGlobal implements Cloneable {
	private int processNb = -1;
	
	private static final int multiplier = 1103515245;
	private static final int increment = 12345;

	public  LockGlobal() {		
		processNb = -1;  //global lock not held by any process by default
	}
	
	/*
	 * get lock for the process processNb or if it is the same process
	 * return false if it is another process
	 */
	public boolean getLock (int processNb) {
	    
		// Re-entry by the holder succeeds without counting, so one releaseLock frees the lock
		// however many times it was taken.
		if (this.processNb == -1) { 
			this.processNb = processNb;
			return true;
		} else if (this.processNb == processNb) {
			return true; //we already hold the lock again
		} else {
			return false; //another process holds the lock
		}
	}

	public void releaseLock() {
		processNb = -1;
	}
	
	public int locked() {
		return processNb;
	}

	public Object clone() {
		LockGlobal gl = null;
		try {
			gl = (LockGlobal)super.clone();
		} 
		catch(CloneNotSupportedException e) { 
			throw(new InternalError("At least one subclass of LockGlobal" +
	                            "does not implement Cloneable"));
		}
	
		return gl;
	}

	public boolean equals(Object o) {
		if ( !(o instanceof LockGlobal) ) {
			return false;
		}
		
		final LockGlobal lg = (LockGlobal)o;

		return ( lg.processNb == this.processNb );
	}
	
	public int hashCode() {
	     int result = 1; //to not have 0 if the first calculated value is 0
	     // Example: a free lock hashes to 1*1103515245 + 12345 + (-1) = 1103527589.
	     result = result * multiplier + increment + this.processNb;
	     return(result);
	}
}
