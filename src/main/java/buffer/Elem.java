package buffer;

/**	Elem representing an element of the buffer.
 * Association char <-> BufferStoreContent in a class.
 *
 */

public class Elem{

	/**	actual char stored */
	private char c;

	/**	associated buffer store content */
	private BufferStoreContent bSC;

	/** Elem constructor
	 * 	requires: bSC != null
	 * 	ensures : (bSC,c) mapping created
	 */
	public Elem(BufferStoreContent bSC, char c) {
		// The pair is never changed after construction. Elem has no equals of its own, so lookups
		// compare its character or its content.
		this.bSC = bSC;
		this.c = c;
	}

	/** Elem getBufferStoreContent()
	 * 	return the BufferStoreContent
	 */
	public BufferStoreContent getBufferStoreContent(){
		return bSC;
	}
	
	/** Elem getChar()
	 * 	return the character
	 */
	public char getChar(){
		return c;
	}

	/** Elem toString
	 *	elem to string operation
	 *	return c + " - " + bSC
	*/
	public String toString(){
		return c+" - "+bSC.toString();
	}
}
