package compiler.syntaxblocs;

/**
 * @brief Supported types: Boolean and integers 
 *        and undefined (if the type is not yet known)
 **/
public class Type implements Cloneable {
  /** 
   * @brief Type of the variable
   **/ 
  private Types type;

  /**
   * @brief Creates a new type
   * @param type The syntactic type of the variable
   **/
  public Type(Types type) {
    this.type = type;
  }

  /**
   * @brief Creates a new type
   **/
  public Type() {
    // A type built without an argument stays UNDEFINED until setType is called.
    type = Types.UNDEFINED;
  }
  
  /**
   * @brief Returns true if the type represents a bool 
   * @return Whether the type represents a boolean value
   **/
  public boolean isBool() {
    return type == Types.BOOLEAN;
  }

  /**
   * @brief Returns true if the type represents an int
   * @return Whether the type represents an integer number
   **/
  public boolean isInteger() {
    return type == Types.INTEGER;
  }

  /**
   * @brief Returns true if the type represents an undefined type
   * @return Whether the type is undefined 
   **/
  public boolean isUndefined() {
    return type == Types.UNDEFINED;
  }
  
  /**
   * @brief Assigns a new type
   * @param type The type
   **/
  public void setType (Types type) {
    this.type = type;
  }

  /**
   * @brief Returns the type
   * @return The type
   **/
  public Types getType() {
    return type;
  }

  /**
   * @brief Returns the syntactic representation of the type
   * @return The string representing the type
   **/
  public String toString() {
    // Any value other than BOOLEAN or INTEGER prints as "undefined".
    switch(type) {
    case BOOLEAN:
      return "bool";
    case INTEGER :
      return "int";
    default :
      return "undefined";
    }
  }

  public String display() {
    return toString();
  }

  /**
   * @brief Clones a type
   * @return A clone
   **/
   public Object clone () {
     Type copy;
     try {
       copy = (Type)super.clone();
     }
     catch (CloneNotSupportedException e) {
       throw new InternalError ("At least one of the subclasses of" +
                                "Type does not implement cloneable");
     }
     // Enum constants are shared singletons, so every case here gives the same value that
     // super.clone already copied. A new Types constant would be turned into UNDEFINED by the
     // default branch.
     switch(type) {
     case BOOLEAN:
       copy.type = Types.BOOLEAN;
       break;
     case INTEGER :
       copy.type = Types.INTEGER;
       break;
     default :
       copy.type = Types.UNDEFINED;
       break;
     }
     return copy;
  }
}
