package compiler.syntaxblocs;

/**
 * @brief A generic unary expression
 **/
public class Unary extends ExpressionProtected implements Cloneable {
  /** 
   * @brief Unique identifier of the expression
   **/
  private int id;
  /** 
   * @brief Operator
   **/
  private Operator op;
  /** 
   * @brief Term of the unary expression
   **/
  private Expression term;
  
  /**
   * @brief Creates a new unary expression
   * @param id The unique id of the expression
   **/
  public Unary (int id) {
    this.op = null;
    this.term = null;
    this.id = id;
  }

  /**
   * @brief Assigns an operator
   * @param op The operator
   **/
  public void setOperator (Operator op) {
    this.op = op;
  }

  /**
   * @brief Assigns a term to the expression
   * @param t The term
   **/
  public void setTerm (Expression t) {
    this.term = t;
  }

  /**
   * @brief Display the expression for debugging purposes
   * @param indent The current level of indentation
   **/
  public void display(int indent) {
    Output.display("Unary:", indent);
    op.display(indent + 1);
    term.display(indent + 1);
  }

  public String display() {
    String strFinaleExpression = new String(op.display());
    
    strFinaleExpression += " ";
    strFinaleExpression += term.display();

    return strFinaleExpression;
  }

  /**
   * @brief Evaluates the equality of the expression with another object
   * @param o An object
   * @return True if o is equal to this Unary expression
   **/
  public boolean equals (Object o) {
    if (!(o instanceof Unary)) {
      return false;
    }
    Unary specO = (Unary)o;
    if (id != specO.id) {
      return false;
    }
    if (!op.equals (specO.op)) {
      return false;
    }
    if (!term.equals (specO.term)) {
      return false;
    }
    return true;
  }
  
  public int hashCode () {
    return id;
  }

  public String toString() {
    return "Unary";
  }

  public String getName() {
    return "Unary";
  }
  /**
   * @brief Clones the expression
   * @return A clone
   **/
  public Object clone () {
    Unary copy = (Unary)super.clone();
    copy.op = (Operator)op.clone();
    copy.term = (Expression)term.clone();
    return copy;
  } 

  public Operator getOperator() {
    return (Operator)op.clone();
  }

  /**
   * @brief Returns the term of the expression
   * @return The term 
   **/
  public Expression getExpression() {
    return (Expression)term.clone();
  }
}
