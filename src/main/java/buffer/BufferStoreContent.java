package buffer;

import dorteza.Transition;

import options.Options;

/**	A Class representing a buffer content.
 *	Several information might be stored inside.
 *	name = varName,
 * 	label = result string
 */
public class BufferStoreContent implements Cloneable{

  /** Label of the BufferContent (x=... or the sfence label)*/
  private final String label;

  /** Is the content a boolean **/
  private final boolean isBool;

  /** Boolean content **/
  private final boolean		boolValue;

  /** Integer content **/
  private final int			intValue;

  /**	name of the var saved */
  private final String varName;
  /**	id of the var saved */
  private final int varId;
  /**	Transition associated with the register operation push 
   * to avoid to map two identical pair (varId,value) on two characters in the case where there are more
   * than one transition writing the same value in the same var
   */
  private Transition t; // this transition push this
  /* parameters for hashcode() */
  private final int m = 1103515245;
  /**
   * Overflow in the hash arithmetic simply wraps, which is harmless for hashing.
   */
  private final int b = 12345;

  /** Bool var store: varName = val */
  public BufferStoreContent(boolean val, String name, int varId, Transition t){
    this.isBool = true;
    this.boolValue = val;
    this.varName = new String(name);
    this.varId = varId;
    // The label is fixed at construction, and equals and hashCode never read it or the name.
    this.label = new String(this.varName+"="+Boolean.toString(val));
    this.intValue = 0;
    this.t = t;
  }

  /** Int var store: varName = val */
  public BufferStoreContent(int val, String name, int varId, Transition t){
    this.isBool = false;
    this.intValue = val;
    this.varName = new String(name);
    this.varId = varId;
    this.label = new String(this.varName+"="+Integer.toString(val));
    this.boolValue = false;
    this.t = t;
  }

  /** Generic constructor from all the fields */
  public BufferStoreContent(int varId, boolean isBool,boolean boolValue, int intValue, String varName, Transition t){
    this.varId =varId;
    this.isBool = isBool;
    this.boolValue = boolValue;
    this.intValue = intValue;
    this.varName = varName;
    if(isBool){
      this.label = new String(this.varName+"="+Boolean.toString(boolValue));
    }
    else{
      this.label = new String(this.varName+"="+Integer.toString(intValue));
    }
    this.t = t;
  }

  /** sfence symbol */
  public BufferStoreContent(Transition t){
    this.varName = "sfence special symbol";
    // The transition must not be null here, because its process number and text make up the label.
    this.label = "Process "+t.getNbProcess()+": "+t.toString();
    // The id is the one BufferContent uses to recognise sfence stores. Two sfences are equal only
    // if their transitions are equal.
    this.varId = Options.getNbGlobalVars();
    // With the value fixed, sfence stores compare by transition alone.
    this.intValue = Integer.MAX_VALUE;
    this.boolValue = false;
    this.isBool = false;
    this.t = t;
  }

  /** BufferStoreContent isBool
   *	return the value of isBool;
   */
  public boolean isBool(){
    return isBool;
  }

  /** BufferStoreContent boolValue()
   *	return the value of boolValue
   */
  public boolean boolValue(){
    return boolValue;
  }

  /** BufferStoreContent intValue
   *	return the value of intValue;
   */
  public int intValue(){
    return intValue;
  }

  /** BufferStoreContent getName()
   *	Returning a str containing the name of this buffer content
   */
  public String getName(){
    return new String(varName);
  }


  /** BufferStoreContent getId()
   *	Returning the id of the variable of this buffer content
   */
  public int getId(){
    return varId;
  }

  /** BufferStoreContent getLabel()
   *	Returning the label representing the content
   */
  public String getLabel(){
    return new String(label);
  }

  /** Transition getTransition() */
  public Transition getTransition(){
    return t;
  }

  /** Comparing 2 BufferStoreContent (on the var id, the values, the type and the transition)*/
  @Override
  public boolean equals(Object bSC){
    if(!(bSC instanceof BufferStoreContent)){
      return false;
    }
    BufferStoreContent bSC2 = (BufferStoreContent) bSC;

    if((boolValue != bSC2.boolValue) ||
        (intValue != bSC2.intValue) ||
        (isBool != bSC2.isBool) ||
        (varId != bSC2.varId)){
      return false;
    } 
    // Contents are equal only when both transitions are null or both are non-null and equal, so a
    // content never equals its transition-free copy.
    if ((t != null) && (bSC2.t != null) && t.equals(bSC2.t)){
      return true;
    }
    if( ((t == null) && (bSC2.t == null))) {
      return true;
    }
    return false;
  }

  /** returning the HashCode of the representation.
   * built from the transition and the var id, type and values.
   */
  @Override
  public int hashCode(){
    int tmp = 0;
    int in = isBool?1:0;
    int bv = boolValue?1:0;
    // The transition enters the hash only when present. This keeps hashCode consistent with
    // equals, provided Transition's hashCode agrees with its equals.
    if(t!=null){
      tmp = tmp*m+b+t.hashCode();
    }
    tmp = tmp*m+b+in;
    tmp = tmp*m+b+varId;
    tmp = tmp*m+b+bv;
    tmp = tmp*m+b+intValue;
    return tmp;
  }

  /** Returning the label of the content as a string*/
  public String toString(){
    return label;
  }

  /**	Copying the BufferStoreContent*/
  public Object clone(){
    BufferStoreContent bufferStoreContent;
    try{
      // Object.clone copies the fields as they are, so the clone shares the same transition.
      bufferStoreContent = (BufferStoreContent)super.clone();
    }
    catch(CloneNotSupportedException e){
      throw new InternalError("At least one subclass of BufferStoreContent does not implement Cloneable");
    }
    return bufferStoreContent;
  }
}
