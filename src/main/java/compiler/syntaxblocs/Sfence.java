package compiler.syntaxblocs;

/**
 * @brief A store fence
 **/
public class Sfence extends Statement implements Cloneable {
  private int id;

  /** 
   * @brief Create a new sfence 
   * @param id The unique identifier of the fence
   **/
  public Sfence(int id) {
    // The name passed here is what the inherited getName returns.
    super("Sfence");
    this.id = id;
  }

  /**
   * @brief Display the SFENCE for debugging purposes
   * @param indent The current indentation level
   **/
  public void display(int indent) {
    Output.display("SFENCE", indent);
    Output.newLine();
  }

  /**
   * @brief Returns the syntactic representation of the sfence
   * @return A string describing the sfence
   **/
  public String display() {
    return "SFENCE";
  }

  /**
   * @brief Evaluates the equality of an SFENCE with another object
   * @param o An object
   * @return True if o is equal to this SFENCE, false otherwise
   **/
  public boolean equals (Object o) {
    // Two fences are equal only when their ids match.
    if (!(o instanceof Sfence)) {
      return false;
    }
    Sfence specO = (Sfence)o;
    if (id != specO.id) {
      return false;
    }
    return true;
  }

  /**
   * @brief Computes a hashcode for the sfence
   * @return A hashcode
   **/
  public int hashCode() {
    // The id alone is the hash, which stays consistent with equals since equality also uses only
    // the id.
    return id;
  }

  /**
   * @brief Clones an SFENCE
   * @return A clone
   **/
  public Object clone() {
    // The shallow copy from Statement is enough, because the only field here is a primitive id.
    Sfence copy = (Sfence)super.clone();
    return copy;
  }
}
