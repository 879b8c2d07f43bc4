/*
 * Parses a source file into a Program by feeding a TokenStream to ConcretSyntax, then lets callers
 * type-check, display or copy that Program. The no-argument constructor leaves program null, so
 * display, checkTypes and getProgram expect the file-reading constructor to have run first;
 * programIsNull lets callers test this.
 */
package compiler;

import compiler.syntaxblocs.Program;
import compiler.typecheck.StaticTypeCheck;

import exceptions.InputException;
import exceptions.SyntaxException;

import java.io.File;
import java.io.FileNotFoundException;

public class Compiler implements Cloneable {

  private Program program;

  /** Compiler()
   * 	Constructor: empty compiler, no program.
   */
  public Compiler(){
  }

  /** Compiler(File fileToRead)
   * 	Constructor: reading a file.
   */
  public Compiler(File fileToRead) throws FileNotFoundException,SyntaxException, InputException{
    program = compile(fileToRead);
  }

  /** void display()
   *	displaying the result of the compilation.
   */
  public void display(){
    program.display();
  }

  /** void checkTypes()
   * Checking that there are not type issues
   */
  public void checkTypes() throws InputException{
    StaticTypeCheck sTC;
    sTC = new StaticTypeCheck(program);
    sTC.checkTypes();
  }

  private Program compile(File fileToRead) throws FileNotFoundException,SyntaxException, InputException{
    TokenStream tokenStream;
    ConcretSyntax concretSyntax;

    tokenStream = new TokenStream(fileToRead);

    concretSyntax = new ConcretSyntax(tokenStream);
    return concretSyntax.program();
  }



  @Override
  public Object clone(){
    Compiler compiler;
    try{
      compiler = (Compiler)super.clone();
    }
    catch(CloneNotSupportedException e){
      throw new InternalError("At least one of the subclasses of" +
          "Compiler does not implement cloneable");
    }
    if(program != null){
      // The copy gets its own Program from Program.clone instead of sharing this compiler's
      // reference.
      compiler.program = (Program)program.clone();
    }
    else{
      compiler.program = null;
    }
    return compiler;
  }

  public boolean programIsNull(){
    return program==null;
  }

  public Program getProgram(){
    // Returns a clone, not the stored reference; with no compiled program this throws
    // NullPointerException.
    return (Program)program.clone();
  }

}
