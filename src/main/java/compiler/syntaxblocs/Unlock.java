package compiler.syntaxblocs;

/**
 * @brief Atomic block end in the code being analyzed
 **/
public class Unlock extends Statement implements Cloneable {
  /** 
   * @brief Unique identifier of the atomic block
   **/ 
  private int id;

  /**
   * @brief Creates a new atomic block end
   * @param id The unique identifier of the block 
   **/ 
  public Unlock (int id) {
    super ("Unlock");
    this.id = id;
   }

  /** 
   * @brief Display the atomic block for debugging purposes
   * @param indent The current level of indentation
   **/
  public void display (int indent) {
    Output.display("UNLOCK", indent);
  }

  public String display() {
    return "UNLOCK";
  }

  /**
   * @brief Evaluates the equality of the atomic block with another object
   * @param o An object
   * @return True if o is equal to the end of this atomic block,
   * false otherwise
   **/
  public boolean equals(Object o) {
    if (!(o instanceof Unlock)) {
      return false;
    }
    Unlock specO = (Unlock)o;
    if (id != specO.id) {
      return false;
    }
    return true;
  }

 /**
  * @brief Computes a hashcode for the atomic block end
  * @return A hashcode
  **/
  public int hashCode () {
    return id;
  }

  /**
   * @brief Clones an atomic block
   * @return A clone
   **/
   public Object clone() {
    Unlock copy = (Unlock)super.clone();
    return copy;
  }
}
