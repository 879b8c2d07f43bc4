package compiler.syntaxblocs;

/**
 * @brief A sequence of statements guarded by an expression (if branch)
 **/
public class Sequence implements Cloneable {
   /** 
   * @brief The guarded expression
   **/
  private Expression expr;
  /** 
   * @brief The set of statements guarded
   **/
  private Statements s;

  /**
   * @brief Creates a new sequence
   **/
  public Sequence() {
    // Both the guard and the statements must be set before display, toString, clone or the getters
    // are used.
    expr = null;
    s = null;
  }

  /**
   * @brief Assigns a guard expression to the sequence
   * @param t The expression
   **/
  public void setExpression(Expression t) {
    expr = t;
  }

  /**
   * @brief Assigns a set of guarded statements to the sequence
   * @param s The set of statements
   **/
  public void setStatements(Statements s) {
    this.s = s;
  }

  /**
   * @brief Returns the syntactic representation of the sequence as a string
   * @return A string description
   **/
  public String toString() {
    // Example: guard "x" and statements "A; " give ":: x -> A; ".
    return ":: " + expr.display() + " -> " + s.display();
  }

  /**
   * @brief Display the sequence for debugging purposes
   * @see Output
   * @param indent The current indentation level
   **/
  public void display(int indent) {
    Output.display("Sequence:", indent);
    Output.newLine();
    Output.display
      ("Guard: " + expr.display(),	indent + 1);
    Output.newLine();
    s.display(indent + 1);
  }

  /**
   * @brief Clone a sequence
   * @return A clone
   **/
  public Object clone() {
    try {
      Sequence copy = (Sequence)super.clone();
      // The guard and body are cloned, so the copy can be changed without touching this sequence.
      copy.expr = (Expression)expr.clone();
      copy.s = (Statements)s.clone();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError ("At least one of the subclasses of" +
			       "Sequence does not implement cloneable");
    }
  }

  /**
   * @brief Returns the expression of the sequence
   * @return The guard
   **/
  public Expression getExpression() {
    // Returns a copy; changing it leaves this sequence's guard as it was.
    return (Expression) expr.clone();
  }

  /**
   * @brief Returns the statements of the sequence
   * @return The statements
   **/
  public Statements getStatements() {
    return (Statements) s.clone();
  }
}
