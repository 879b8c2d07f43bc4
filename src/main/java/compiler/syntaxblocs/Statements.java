package compiler.syntaxblocs;

import java.util.Iterator;
import java.util.Vector;

/**
 * @brief Holds a collection of statements
 **/
public class Statements implements Cloneable {
  /** 
   * @brief Contains the statements
   **/ 
  private Vector<Statement> statements;

  /**
   * @brief Creates a new empty set of statements
   **/
  public Statements() {
    // Statements are kept in the order they are added, and display and clone preserve that order.
    statements = new Vector<Statement>();
  }

  /**
   * @brief Display the statements for debugging purposes
   * @param indent The current indentation level
   **/  
  public void display (int indent) {
    Output.display("Body:", indent);
    Iterator<Statement> it = statements.iterator();
    while (it.hasNext()) {
      Output.newLine();
      Statement s = it.next();
      s.display(indent + 1);
    }
  }

  /**
   * @brief Adds a statement to the set
   * @param s The new statement
   **/ 
  public void addStatement(Statement s) {
    statements.add (s);
  }

  /**
   * Every statement is followed by "; ", including the last one. Two statements "A" and "B" give
   * "A; B; ", and an empty set gives "".
   */
  public String display() {
    String strFinaleStatement = new String();

    for (Iterator<Statement> it = statements.iterator(); it.hasNext();) {
      Statement myTmpStatement = it.next();
      strFinaleStatement += myTmpStatement.display();
      strFinaleStatement += "; ";
    }
    
    return strFinaleStatement;
  }

  public String toString() {
    return "Statements";
  }
  /**
   * @brief Clones a set of statements
   * @return A clone
   **/
  public Object clone() {
    // Deep copy: each statement is cloned in order into a new vector.
    try {
      Statements copy = (Statements)super.clone();
      copy.statements = new Vector<Statement>();
      for (int i = 0; i < statements.size(); ++i) {
        copy.statements.add ((Statement)statements.elementAt(i).clone());
      }
      return copy;
    }
    catch (CloneNotSupportedException anException) {
      throw new InternalError ("At least one of the subclasses of" 
                               +"Statements does not implement cloneable");
    }
  }

  /**
   * @brief Traverses the set
   * @return An iterator over the statements
   **/
  public Iterator<Statement> getStatementsIterator() {
    // The iterator walks the stored statements, not copies.
    return statements.iterator();
  }
}
