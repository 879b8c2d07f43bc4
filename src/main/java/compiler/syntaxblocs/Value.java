package compiler.syntaxblocs;

/**
 * @brief A value expression. Values can only be bool or int
 * (or undefined).
 **/
public class Value extends Expression implements Cloneable {
  /** 
   * @brief The type of the value 
   **/ 
  private Type type;
  /** 
   * @brief The integer value
   **/ 
  private int intValue;
  /** 
   * @brief The bool value 
   **/
  private boolean boolValue;

  /**
   * @brief Creates a new INT value
   * @param i The int value
   **/
  public Value(int i) {
    // Only the field that matches the type is set. The other keeps its Java default, 0 or false,
    // which equals still compares.
    type = new Type(Types.INTEGER);
    intValue = i;
  }

  /**
   * @brief Creates a new BOOL value
   * @param b The bool value
   **/
  public Value(boolean b) {
    type = new Type(Types.BOOLEAN);
    boolValue = b;
  }

  /**
   * @brief Creates a default value of UNDEFINED type
   **/
  public Value() {
    type = new Type(Types.UNDEFINED);
  }

  /**
   * @brief Creates a new value matching another value
   * @param match The other value
   **/
  public Value(Value match) {
    // Both stored fields are copied whatever the type, so the unused one carries over too.
    type = new Type(match.getType());
    intValue = match.getIntValue();
    boolValue = match.getBoolValue();
  }
  
  /**
   * @brief Returns the type of the value
   * @return The type
   **/
  public Types getType() {
    return type.getType();
  }

  /**
   * @brief Returns the int value
   * @return the int value
   **/
  public int getIntValue () {
    return intValue;
  }

  /**
   * @brief Returns the bool value
   * @return The bool value
   **/
  public boolean getBoolValue() {
    return boolValue;
  }

  public String toString() {
    return "Value";
  }

  public String getName() {
    return "Value";
  }

  /**
   * Display a Value
   */
  public void display (int indent) {
    // An undefined value prints nothing here, while display() returns "undefined".
    if (type.isInteger()) {
      Output.display (Integer.toString(intValue), indent);
    }
    else if (type.isBool()) {
      Output.display (Boolean.toString(boolValue), indent);
    }

  }

  public String display() {
    if (type.isInteger()) {
      return Integer.toString(intValue);
    }
    else if (type.isBool()) {
      return Boolean.toString(boolValue);
    }

    return "undefined"; 
  }

  /**
   * @brief Evaluates the equality of a value with another object 
   * @param o An object
   * @return True if o is this value or if the value of the others 
   * exactly equals this value (type and value), false otherwise
   **/
  public boolean equals (Object o) {
    // Type, int field and bool field must all match. Value(0) and Value(false) differ by type even
    // though both hold 0 and false.
    if (!(o instanceof Value)) {
      return false;
    }
    Value specO = (Value)o;
    if (type.getType() != specO.type.getType()) {
      return false;
    }
    if (intValue != specO.intValue) {
      return false;
    }
    if (boolValue != specO.boolValue) {
      return false;
    }
    return true;
  }

  /**
   * @brief Computes a hashcode for the value
   * Note that this method is not useful and throws an error if called
   **/
  public int hashCode () {
    // This always throws, so a Value cannot be used as a hash key.
    throw new InternalError("No reason to need hash code of Value");
  }

  /**
   * @brief Clone a value
   * @return A clone
   **/
  public Object clone () {
    // The primitive fields are copied by super.clone; only the Type object needs its own clone.
    Value copy = (Value)super.clone();
    copy.type = (Type)type.clone();
    return copy;
  }

  /**
   * @brief Returns the default value of a variable of a given type
   * @param t A type
   **/
  public static Value getDefaultValue (Type t) {
    // A null type gives an UNDEFINED value, the same as an undefined type. Bool defaults to false
    // and int to 0.
    if (t != null && t.isBool()) {
      return new Value(false);
    }
    else if (t != null && t.isInteger()) {
      return new Value(0);
    }

    return new Value();
  }  
}
