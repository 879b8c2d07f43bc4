package compiler.syntaxblocs;

import java.util.Iterator;

/**
 * @brief Represents the code being analyzed
 **/
public class Program implements Cloneable {
  /** 
   * @brief Holds the global variables declared
   **/ 
  private Declarations ds;
   /** 
   * @brief The proctypes declared in the model
   **/ 
  private Proctypes proctypes;
  /** 
   * @brief The initial proctype 
   **/ 
  private Proctype init;
  
  /** 
   * @brief Creates a new model
   **/ 
  public Program () {
    // Each part is filled in later through its setter.
    ds = null;
    proctypes = null;
    init = null;
  }


  /**
   * @brief Assigns a set of global variables
   * @param ds The global variables
   **/
  public void setGlobalDeclarations (Declarations ds) {
    this.ds = ds;
  }


  /**
   * @brief Assigns a set of proctypes
   * @param proctypes The set of proctypes
   **/
  public void setProctypes (Proctypes proctypes) {
    this.proctypes = proctypes;
  }


  /**
   * @brief Assigns the init procytpe
   * @param init The init proctype
   **/
  public void setInit (Proctype init) {
    this.init = init;
  }

  /**
   * Basic display for debugging purposes
   */
  public void display() {
    // Global declarations and proctypes must have been set before this is called; init is the only
    // part checked for absence.
    int spaces = 0;
    Output.display ("Program: abstract syntax", spaces);
    Output.newLine();
    // Order of output is globals, then init, then the other proctypes.
    ds.display (spaces + 1);
    Output.newLine();
    if (init != null) {
      init.display (spaces + 1);
      Output.newLine();
    }
    proctypes.display (spaces + 1);
  }

  /**
   *  We create copies of the contained data so that elements cannot
   * be directly modified outside the class
   */
  
  /**
   * @brief Returns the global variables declared in the code
   **/
  public Declarations getGlobalDeclarations () {
    // Each getter hands back a clone, so callers cannot change the stored tree through the result.
    return (Declarations) ds.clone();
  }

  /**
   * @brief Returns the proctypes declared in the code
   **/
  public Proctypes getProctypes () {
    return (Proctypes) proctypes.clone();
  }
 
  /**
   * @brief Returns the init accessible
   **/
  public Proctype getInit() {
    // null when no init proctype was set
    return init == null ? null : (Proctype) init.clone();
  }

  /**
   * @brief Iterate over the global variables
   * Note that we return the iterator corresponding to the
   * Declarations object and not to the vector direcly in order to 
   * keep an abstraction layer
   **/
  public Iterator<Declaration> getGlobalDeclarationIter () {
    // Unlike the getters, the iterators walk the stored objects themselves rather than copies.
    return ds.iterator();
  }

  /**
   * @brief Iterate over the proctypes
   * Note that we return the iterator corresponding to the Proctypes 
   * object and not to the vector direcly in order to keep an abstraction 
   * layer
   **/
  public Iterator<Proctype> getProctypesIter () {
    return proctypes.iterator();
  }

  /**
   * @brief Clones this object
   **/
  public Object clone() {
    // Every part is cloned, so the copy shares no syntax nodes with this program. An init that
    // was never set stays null.
    try {
      Program copy = (Program)super.clone();
      copy.ds = (Declarations)ds.clone();
      copy.proctypes = (Proctypes)proctypes.clone();
      if (init != null) {
        copy.init = (Proctype)init.clone();
      }
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError ("At least one of the subclasses of" +
			       "Program does not implement cloneable");
    }
  }
}
