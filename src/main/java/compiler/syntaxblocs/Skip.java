package compiler.syntaxblocs;

/**
 * @brief Represents Promela's skip
 **/
public class Skip extends Statement implements Cloneable{
  /**
   * @brief Creates an new skip
   **/
  public Skip() {
    // Skip has no fields of its own, so every Skip instance is interchangeable.
    super("Skip");
  }

  /**
   * @brief Display the skip for debugging purposes
   * @see Output
   * @param indent The current level of indentation 
   **/
  public void display (int indent) {
    Output.display(toString(), indent);
  }

  /**
   * @brief Returns the syntactic representation of the skip
   * @return A string description
   **/
  public String display () {
    return toString();
  }

  /**
   * @brief Evaluates the equality of a skip with another object
   * Note that all skips are equal since they have no attribute
   * @param o An object
   * @return True if o is a skip, false otherwise.
   **/
  public boolean equals (Object o) {
    // Any Skip equals any other Skip, because there is no attribute to compare.
    if (!(o instanceof Skip)) {
      return false;
    }
    return true;
  }

  /**
   * @brief Computes a hashcode for the skip
   * Note that it is not needed for this class and throws an error if called
   **/
  public int hashCode() {
    // This always throws, so a Skip cannot be put in a HashMap or HashSet.
    throw new InternalError("No reason to need hash code of Skip");
  }

  /**
   * @brief Returns the class name of the skip
   * @return A string composed of the class name
   **/
  public String toString() {
    return "Skip";
  }

  /**
   * @brief Returns the syntacic name of the skip
   * @return A string composed of the skip name
   **/
  public String getName() {
    return "Skip";
  }

  /**
   * @brief Clones a skip
   * @return A clone
   **/
  public Object clone() {
    // Nothing beyond the shallow copy is needed, since there are no fields to copy.
    Skip copy = (Skip)super.clone();
    return copy;
  }
}
