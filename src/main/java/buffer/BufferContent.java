package buffer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import options.Constants;
import options.Options;

/**  A class mapping buffer store contents to characters.
 *
 */
public class BufferContent{

  // association between char and BufferStoreContent
  private static Vector<Elem> map = new Vector<Elem>();
  private static HashMap<BufferStoreContent,HashSet<BufferStoreContent>> store2StoreATransition
  = new HashMap<BufferStoreContent,HashSet<BufferStoreContent>>(32);

  /** Next available character for characterising BufferStoreContent*/
  private static char nextChar = 'A';

  /** BufferContent object reset( )
   *	reset the content of the buffer
   */
  public static void reset(){
    // Clearing both tables and restarting at 'A' lets a new run hand out the same characters
    // again, in order of first request.
    map.clear();
    store2StoreATransition.clear();
    nextChar = 'A';
  }

  /** char getChar(BufferStoreContent bufferStoreContent)
   *  returns the corresponding char for the buffer store content
   *  requires: bufferStoreContent != null
   *  ensures : returns char
   *            BufferContent is modified
   */
  public static char getChar(BufferStoreContent bufferStoreContent){
    // Characters are handed out once per distinct content, in order of first request. Contents
    // that differ only in their transition get different characters, because equals compares the
    // transition.
    if(!contains(bufferStoreContent)){
      map.add(new Elem(bufferStoreContent,nextChar));
      nextChar++;
      // Only under PSO in first-error or error-correction mode is each store also mapped in a
      // form with its transition cleared.
      if((Options.getMemoryModel() == Constants.MEMORY_PSO ) && (
          (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION )||
          (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR)
      )
          ){
        // Sfence stores carry the id Options.getNbGlobalVars() and are never given a
        // transition-free form.
        if((bufferStoreContent.getTransition() != null)&&(bufferStoreContent.getId() != Options.getNbGlobalVars())){
          // Example: x=1 under transition t1 gets 'A', then this copy of x=1 with no transition
          // gets 'B'. A later x=1 under t2 gets 'C' and joins t1's entry in the set stored under
          // 'B'.
          BufferStoreContent bSC=
            new BufferStoreContent(bufferStoreContent.getId(),
                bufferStoreContent.isBool(),
                bufferStoreContent.boolValue(),
                bufferStoreContent.intValue(),
                bufferStoreContent.getName(),
                null);
          // The copy works as a key because equals and hashCode ignore the name and the label.
          if(!store2StoreATransition.containsKey(bSC)){
            store2StoreATransition.put(bSC,new HashSet<BufferStoreContent>());
          }
          store2StoreATransition.get(bSC).add(bufferStoreContent);
          if(!contains(bSC)){
            map.add(new Elem(bSC,nextChar));
            nextChar++;
          }
        }
      }
    }
    // The content is in the map by now, so the '@' fallback cannot be returned here.
    return  getCharBis(bufferStoreContent);
  }


  /** BufferStoreContent getStoreContent(char c)
   *	getting the buffer store content of a character.
   *	throws an internal error if the char does not represent a store content.
   */
  public static BufferStoreContent getStoreContent(char c){
    // Every query by character requires a character this class has handed out.
    if(!contains(c)){
      throw new InternalError(c+" not in language");
    }
    return getBufferStoreContentBis(c);
  }

  /** BufferStoreContent getStoreContentTransitionCleared(char c)
   *	Look for the bufferContent associated with the char.
   *	In the transition-tracking modes, a copy of it with the transition cleared is returned.
   *	null is returned in the other cases.
   */
  public static BufferStoreContent getStoreContentTransitionCleared(char c){
    if(!contains(c)){
      throw new InternalError(c+" not in language");
    }
    BufferStoreContent bufferStoreContent=null;
    // Outside PSO in first-error or error-correction mode, the result is null, so callers must
    // handle null.
    if((Options.getMemoryModel() == Constants.MEMORY_PSO) && (
        (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION)||
        (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR)
    )
        ){
      BufferStoreContent bSC = getBufferStoreContentBis(c);
      bufferStoreContent = new BufferStoreContent(bSC.getId(),
          bSC.isBool(),
          bSC.boolValue(),
          bSC.intValue(), bSC.getName(), null);
    }
    return bufferStoreContent;
  }

  /** String getStoreLabel(char c)
   *	Returning the associated string to a char
   *	The char is supposed to represent a store element.
   *	throws an internal error if the char does not represent a store content.
   */
  public static String getStoreLabel(char c){
    if(!contains(c)){
      throw new InternalError(c+" not in language");
    }
    BufferStoreContent bufferStoreContent = getBufferStoreContentBis(c);
    return bufferStoreContent.getLabel();
  }


  public static void printBufferContents(){
    for(Elem e : map){
      System.out.println(e.getChar()+" -> "+ e.getBufferStoreContent().toString());
    }
    System.out.println();
  }

  /** HashSet<Character> getVarAlphabet(int varId)
   * return a Hashset containing the characters for each store on this variable.
   */
  public static HashSet<Character> getVarAlphabet(int varId){
    HashSet<Character> varAlphabet = new HashSet<Character>();
    // Both transition-carrying stores and their transition-free copies on this variable are
    // included.
    for(Elem e: map){
      if(e.getBufferStoreContent().getId() == varId){
        varAlphabet.add(e.getChar());
      }
    }
    return varAlphabet;
  }

  /** HashSet<Character> getVarAlphabetWithoutBSC(int varId,BufferStoreContent c)
   * return a Hashset containing the characters for each store on this variable.
   * except this bufferStoreContent
   */
  public static HashSet<Character> getVarAlphabetWithoutBSC(int varId,BufferStoreContent c){
    HashSet<Character> varAlphabet = new HashSet<Character>();
    for(Elem e: map){
      BufferStoreContent bSC =  e.getBufferStoreContent();
      if((bSC.getId() == varId) &&
          !bSC.equals(c)){
        varAlphabet.add(BufferContent.getCharBis(bSC));
      }
    }
    return varAlphabet;
  }

  /** HashSet<Character> getAlphabet()
   * return a Hashset containing all the characters in language.
   */
  public static HashSet<Character> getAlphabet(){
    HashSet<Character> alphabet = new HashSet<Character>();
    for(Elem e: map){
      alphabet.add(e.getChar());
    }
    return alphabet;
  }

  /** HashSet<Character> getSfenceAlphabet()
   * return a Hashset containing only the characters of the sfence associated stores.
   */
  public static HashSet<Character> getSfenceAlphabet(){
    HashSet<Character> alphabet = new HashSet<Character>();
    int sfenceId = Options.getNbGlobalVars();
    for(Elem e: map){
      BufferStoreContent bSC = e.getBufferStoreContent();
      if(bSC.getId() == sfenceId){
        // Every content read from the map is already mapped, so getChar adds nothing to the Vector
        // while the loop runs over it.
        alphabet.add(BufferContent.getChar(bSC));
      }
    }
    return alphabet;
  }

  /** HashSet<Character> getAlphabetWithoutSfence()
   * return a Hashset containing all the characters in language, e (sfence associated store) excepted.
   */
  public static HashSet<Character> getAlphabetWithoutSfence(){
    HashSet<Character> alphabet = new HashSet<Character>();
    int sfenceId = Options.getNbGlobalVars();
    for(Elem e: map){
      BufferStoreContent bSC = e.getBufferStoreContent();
      if(bSC.getId() != sfenceId){
        alphabet.add(BufferContent.getChar(bSC));
      }
    }
    return alphabet;
  }



  /** String getBSCCharSet(BufferStoreContent bSC)
   * return a string consisting of the character of the store without transition
   * followed by the characters of the stores with a transition mapped to it
   */
  public static String getBSCCharSet(BufferStoreContent bSC){
    // This maps the content and its transition-free form the same way getChar does.
    if(!contains(bSC)){
      map.add(new Elem(bSC,nextChar));
      nextChar++;
    }
    BufferStoreContent bSCT =bSC;
    if((Options.getMemoryModel() == Constants.MEMORY_PSO ) && (
        (Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION )||
        (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR)
    )
        ){
      if((bSC.getTransition() != null)&&(bSC.getId() != Options.getNbGlobalVars())){
        bSCT= new BufferStoreContent(bSC.getId(),
            bSC.isBool(),
            bSC.boolValue(),
            bSC.intValue(),
            bSC.getName(),
            null);
        if(!store2StoreATransition.containsKey(bSCT)){
          store2StoreATransition.put(bSCT,new HashSet<BufferStoreContent>());
        }
        store2StoreATransition.get(bSCT).add(bSC);
        if(!contains(bSCT)){
          map.add(new Elem(bSCT,nextChar));
          nextChar++;
        }
      }
      else{
        bSCT = bSC;
      }
    }

    // The transition-free character comes first. The characters of its transition-carrying
    // variants follow in HashSet order, which is unspecified. Example: "B" then 'A' and 'C' in
    // either order.
    String charSet = new String() ;
    charSet += BufferContent.getCharBis(bSCT);
    // Outside the tracked modes, or for a sfence store, there is usually no entry, and the string
    // is the single character.
    if(store2StoreATransition.get(bSCT) != null){
      for(BufferStoreContent bSC2 : store2StoreATransition.get(bSCT)){
        charSet += BufferContent.getCharBis(bSC2);
      }
    }
    return charSet;
  }


  /** boolean contains(BufferStoreContent bSC)
   * BufferContent tests if the object is in the map */
  private static boolean contains(BufferStoreContent bSC){
    for(int i=0;i<map.size();i++){
      // This is a linear scan using equals, so each lookup costs time in proportion to the number
      // of mapped characters.
      if(map.elementAt(i).getBufferStoreContent().equals(bSC)) return true;
    }
    return false;
  }

  /** boolean contains(char c)
   * BufferContent tests if the char is in the map */
  private static boolean contains(char c){
    for(int i=0;i<map.size();i++){
      if(map.elementAt(i).getChar()==c) return true;
    }
    return false;
  }

  /** BufferStoreContent getBufferStoreContentBis(char c)
   *  returns the corresponding buffer store content for char
   *
   */
  private static BufferStoreContent getBufferStoreContentBis(char c){
    for(int i=0; i<map.size();i++){
      if(map.elementAt(i).getChar()==c) return map.elementAt(i).getBufferStoreContent();
    }
    return null;
  }

  /**  char getCharBis(BufferStoreContent c)
  *	returns the associated character.
  */
  private static char getCharBis(BufferStoreContent bSC){
    for(int i=0; i<map.size();i++){
      if(map.elementAt(i).getBufferStoreContent().equals(bSC)) return map.elementAt(i).getChar();
    }
    // '@' sits just below the first assigned character 'A' and marks a content that is not mapped.
    return '@';
  }
}
