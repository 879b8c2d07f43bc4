package compiler.syntaxblocs;

import java.util.Iterator;
import java.util.Vector;

/**
 * @brief Represents the set of proctypes in the code being analyzed
 **/
public class Proctypes implements Cloneable {
  /** 
   * @brief Holds the proctypes declared in the code 
   **/ 
  private Vector<Proctype> proctypes;

  /**
   * @brief Creates a new set of proctypes
   **/
  public Proctypes () {
    // Keeps insertion order, which display and iterator both follow.
    proctypes = new Vector<Proctype>();
  }

  /**
   * @brief Adds one proctype to the set
   * @param p The new proctype
   **/
  public void addProctype (Proctype p) {
    proctypes.add (p);
  }

  /**
   * @brief Display the set for debugging purposes
   * @param indent The current level of indentation
   **/
  public void display (int indent) {
    // An empty set prints nothing at all, not even the header.
    if (proctypes.size() == 0) {
      return;
    }
    Output.display ("Proctypes:", indent);
    Iterator<Proctype> it = proctypes.iterator();
    while (it.hasNext()) {
      Output.newLine();
      Proctype p = it.next();
      p.display (indent + 1);
    }
  }

  /**
   * @brief Traverses the set
   * @return An iterator over the proctypes
   **/
  public Iterator<Proctype> iterator() {
    // The iterator runs over the live vector, so elements it yields are the stored proctypes, not
    // copies.
    return proctypes.iterator();
  }

  /**
   * @brief Clones the given set
   * @return A clone of the set
   **/
  public Object clone () {
    // Deep copy: each proctype is cloned into a fresh vector, so changes to the copy never reach
    // this set.
    try {
      Proctypes copy = (Proctypes)super.clone();
      copy.proctypes = new Vector<Proctype>();
      for (int i = 0; i < proctypes.size(); ++i) {
        copy.proctypes.add ((Proctype)proctypes.elementAt(i).clone());
      }
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError ("At least one of the subclasses of" +
                               "Proctypes does not implement cloneable");
    }
  }
}
