package compiler.syntaxblocs;

/**
 * @brief A variable object
 **/
public class Variable extends ExpressionProtected implements Cloneable {
  /** 
   * @brief The identifier of the variable
   **/ 
  private String id;
  /** 
   * @brief The size of the variable
   **/
  private int size; 
  /** 
   * @brief Declaration object describing the variable
   **/
  private Declaration decl;

  
  /**
   * @brief Creates an empty variable
   **/
  public Variable() {
    id = null;
    size = 0;
    decl = null;
  }

  /**
   * @brief Creates a new variable of size 1
   * @param id The identifier of the variable
   **/
  public Variable (String id) {
    // This constructor leaves decl null, so isBool, isInteger and the dimension methods need a
    // variable built with a declaration.
    this.id = id;
    size = 1;
  }
  
  /**
   * @brief Creates a new variable
   * @param id The identifier of the variable
   * @param size The size of the variable
   * @param decl The declaration of the variable
   **/
  public Variable (String id, int size, Declaration decl) {
    // The size and the declaration are stored as given, with no check against each other.
    this.id = id;
    this.size = size;
    this.decl = decl;
  }
  
  /**
   * @brief Display the variable for debugging purposes
   * @param indent The current indentation level
   * @see Output
   **/
  public void display(int indent) {
    Output.display(id, indent);
  }

  /**
   * @brief Returns true if the variable represents a bool 
   * @return Whether the variable represents a boolean value
   **/
  public boolean isBool() {
    return decl.getType().isBool();
  }

  /**
   * @brief Returns true if the variable represents an int
   * @return Whether the variable represents an integer number
   **/
  public boolean isInteger() {
    return decl.getType().isInteger();
  }

  /**
   * @brief Returns the size of the variable
   * @return An integer reprensenting the size of the variable
   **/
  public int getSize() {
    return size;
  }
  

  /**
   * @brief Returns the syntactic representation of the variable
   * @return The string for the variable identifier
   **/
  public String display () {
    return toString();
  }

  /**
   * @brief Computes a hashcode for an identifier
   * @return A hash code
   **/
  public int hashCode() {
    // Only the id takes part in hashCode and equals, so two variables with the same id are equal
    // even when their size or declaration differs.
    return id.hashCode();
  }

  public String toString() {
    return id;
  }

  /**
   * @brief Returns the class name of the variable
   * @return A string of the variable name
   **/
  public String getName() {
    return "Variable";
  }

  /**
   * @brief Evaluates the equality of a variable with another object 
   * @param o An object
   * @return Whether the variable are equal or not
   * @see Object#equals(Object)
   **/
  public boolean equals (Object o) {
    if (!(o instanceof Variable)) {
      return false;
    }
    Variable specO = (Variable)o;
    // Size and declaration are ignored here.
    if (!id.equals (specO.id)) {
      return false;
    }
    return true;
  }

  /**
   * @brief Clones a variable (the declaration is shared)
   * @return A copy of the variable
   **/
  public Object clone() {
     // The id string is copied, but the declaration is shared with the original.
     Variable copy = (Variable)super.clone();
     copy.id = new String (id);
     copy.decl = decl;
     return copy;
  }

  /**
    * @brief Converts a position in the declared dimensions into a flat index
    * @param indexes The position in each dimension
    * @return The flat index
    */
   public int getIndexFromPosition(int[] indexes){
       // The declaration does the conversion, so this variable must have been given one.
       return decl.getIndexFromPosition(indexes);
   }
   
   public int getNbDimensions(){
       return decl.getNbDimensions();
   }
   
   public int[] getDimensions(){
       return decl.getDimensions();
   }
}
