package compiler.syntaxblocs;

/** 
 * @brief Statements in Promela such as atomic, unlock, mfence or assignations
 **/
public abstract class Statement extends Instruction implements Cloneable {
  /** 
   * @brief A string representation
   **/
  private String name;

  /** 
   * @brief Creates a new Statement
   * @param s The string representing the type of statement
   **/
  public Statement (String s) {
    // Subclasses may override getName, so this value is not always what getName reports.
    name = s;
  }

  /**
   * @brief Display the statement for debugging purposes
   * @param indent The current indentation level
   **/
  public abstract void display (int indent);

  /**
   * @brief Evaluates the equality of the statement with another object 
   * @param o An object
   * @return Whether o is equal to this abstract statement or not
   **/
  public abstract boolean equals (Object o);

  /**
   * @brief Computes a hashcode for the statement
   * @return A hashcode
   **/
  public abstract int hashCode();
  

  public String getName() {
    return name;
  }

  public abstract String display();
  

  /**
   * @brief Clones an instruction
   * @return A copy of the instruction
   **/
  public Object clone() {
    try {
      // Catching the checked exception here lets subclass clone methods call super.clone without a
      // try block.
      return super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError 
        ("At least one of the subclasses of" +
         "Statement does not implement cloneable");
    }
  }
}
