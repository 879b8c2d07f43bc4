package compiler.syntaxblocs;

/**
 * @brief Assignations in the code being analyzed
 **/
public class Store extends Statement implements Cloneable {

   /** 
    * @brief Unique identifier of the assignation
    **/
  private int id;
  /** 
   * @brief Expression to be transfered
   **/ 
  private Expression e;
  /** 
    * @brief Variable assigned to
    **/ 
  private Identifier identifier;

  /**
   * @brief Creates a new assignation
   * @param id The unique identifier of the operation
   **/
  public Store (int id) {
    // The expression and identifier are set later through setExpression and setIdentifier.
    super ("Store");
    this.id = id;
    e = null;
    identifier = null;
  }

  /**
   * @brief Creates a new assignation
   * @param i The identifier being assigned
   * @param e The expression to assign
   * @param id The unique identifier of the operation
   **/
  public Store (Identifier i, Expression e, int id) {
    this(id);
    this.identifier = i;
    this.e = e;
  }

  /**
   * @brief Assigns an expression to the assignation
   * @param e The expression
   **/
  public void setExpression (Expression e) {
    this.e = e;
  }

  /**
   * @brief Assigns an identifier to the assignation
   * @param i The identifier
   **/
  public void setIdentifier (Identifier i) {
    this.identifier = i;
  }
  
  /**
   * Display a store for debug purpose
   * 
   * @param depth The current indentation level
   */
  public void display (int depth) {
    Output.display("Store:", depth);
    Output.newLine();
    Output.display(display(), depth + 1);
  }

  public String display() {
    String strFinaleStatement = new String();

    strFinaleStatement += "Store(";
    // Example: identifier "x" and expression "1" give "Store(x,1)". Both must be set.
    strFinaleStatement += identifier.display();
    strFinaleStatement += ",";
    strFinaleStatement += e.display();
    strFinaleStatement += ")";

    return strFinaleStatement;
  }

  /**
   * @brief Evaluates the equality of a store with another object
   * @param o An object
   * @return True if o is equal to this store, false otherwise
   **/
  public boolean equals (Object o) {
    // Equality needs the id, the expression and the identifier to all match.
    if (!(o instanceof Store)) {
      return false;
    }
    Store specO = (Store)o;
    if (id != specO.id) {
      return false;
    }
    if (!e.equals (specO.e)) {
      return false;
    }
    if(!identifier.equals(specO.identifier))
      {
	return false;
      }
    return true;
  }

  /**
   * @brief Computes a hashcode for the store
   * @return A hashcode
   **/
  public int hashCode () {
    // Uses only the id and the identifier. Stores that are equal therefore hash alike. Example: id
    // 3 and identifier hash 5 give 300 ^ 5 = 305.
    return (id * 100) ^ identifier.hashCode();
  }
  
  public String toString() {
    return "Store";
  }

  public String getName() {
    return "Store";
  }

  /**
   * @brief Clones a store
   * @return A clone
   **/
  public Object clone () {
    // Statement.clone gives a shallow copy; the expression and identifier are replaced here with
    // clones of their own.
    Store copy = (Store)super.clone();
    copy.e = (Expression)e.clone();
    copy.identifier = (Identifier)identifier.clone();
    return copy;
  }

  /**
   * @brief Returns the identifier of the store
   * @return The identifier
   **/
  public Identifier getIdentifier() {
    // Returns the stored identifier itself, so changes made by a caller show up in this store.
    return identifier;
  }

  public Variable getGlobalVariable() {
    return identifier.getVariable();
  }

  public Expression[] getGlobalVariableIndex() {
    return identifier.getVariableIndex();
  }

  /**
   * @brief Returns the expression of the store
   * @return The expression
   **/
  public Expression getExpression() {
    // Unlike getIdentifier, this returns a copy.
    return (Expression)e.clone();
  }
}
