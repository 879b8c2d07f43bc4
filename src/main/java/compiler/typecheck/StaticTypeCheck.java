/*
 * Type-checks a parsed program tree: the constructor records every global declaration with its
 * type and checks initial values, then checkTypes walks each proctype, fills the local table from
 * its declarations, verifies its statements and clears the table again. The overloaded verify
 * methods recurse from statements down to expressions, asking typeOf for an expression's type from
 * the two maps. varLoaded works out which non-local variable an expression reads, so boolean and
 * negation operators can be limited to one such variable. Errors surface as InputException, either
 * thrown directly or turned from a false result into one at proctype level.
 */
package compiler.typecheck;

import compiler.syntaxblocs.Assignment;
import compiler.syntaxblocs.Binary;
import compiler.syntaxblocs.Declaration;
import compiler.syntaxblocs.DoStatement;
import compiler.syntaxblocs.Expression;
import compiler.syntaxblocs.Identifier;
import compiler.syntaxblocs.IfStatement;
import compiler.syntaxblocs.Load;
import compiler.syntaxblocs.LoadVal;
import compiler.syntaxblocs.Operator;
import compiler.syntaxblocs.Proctype;
import compiler.syntaxblocs.Program;
import compiler.syntaxblocs.Sequence;
import compiler.syntaxblocs.Statement;
import compiler.syntaxblocs.Statements;
import compiler.syntaxblocs.Store;
import compiler.syntaxblocs.Type;
import compiler.syntaxblocs.Types;
import compiler.syntaxblocs.Unary;
import compiler.syntaxblocs.Value;
import compiler.syntaxblocs.Variable;

import exceptions.InputException;
import exceptions.TwoVariablesLoadedException;

import java.util.Iterator;
import java.util.TreeMap;

/**
* This class does a manual static type checking on the scanned program. It
* needs as object the root of the program tree (stored in the variable
* "program"). To check the program, call the method checkTypes().
* If the types are all ok, it returns "true", otherwise an InputException
* with an error message is thrown.
*/
public class StaticTypeCheck
{
	/**
	* The root of the program tree
	*/
	private Program program;
	
	/**
	* The map to store global variables
	*/
	private TreeMap<String, Type> globalMap;
	
	/**
	* The map to store local variables. It starts empty and is filled and
	* emptied before and after each proctype
	*/
	private TreeMap<String, Type> localMap;
	
	/**
	* Constructor, which takes the root of the already scanned program tree
	* and initialises the global variables
	*/
	public StaticTypeCheck (Program p) throws InputException
	{
		this.program = p;
		this.globalMap = new TreeMap<String, Type>();
		this.localMap = new TreeMap<String, Type> ();
		
		// Runs in the constructor, so a duplicate global or a bad initial value aborts
		// construction; globalMap is filled once and shared by every proctype.
		initGlobalMap ();
	}

	
	/**
	* Method to be called externally, and generating the checking process.
	*/
	public boolean checkTypes () throws InputException
	{
		// Proctypes are checked in iterator order and the first error thrown stops the whole
		// check.
		Iterator<Proctype> proctypesIter = this.program.getProctypesIter();
		
		while (proctypesIter.hasNext())
		{
			Proctype proc = proctypesIter.next();
			
			// TODO: check that not two same names in global and local
			
			initLocalMap(proc.getLocalDeclarationsIter());
			verify(proc);
			clearLocalMap();	
		
		}
		
		// Only reached when nothing threw, so the method never returns false.
		return true;
	}
	
	/**
	* Initialise the globalMap, and check it for exceptions
	*/
	private void initGlobalMap () throws InputException
	{	
		Iterator<Declaration> globalDeclarationIter =
			this.program.getGlobalDeclarationIter();
		while (globalDeclarationIter.hasNext())
		{
			Declaration d = globalDeclarationIter.next();
			// Keys are the declaration's toString(), while lookups elsewhere use the toString() of
			// a Variable or Identifier, so these strings must match for names to resolve.
			String s = d.toString();
			if (globalMap.containsKey(s))
				throw new InputException("Declaration error: two global"
					+ " variables with same name: \"" + s + "\"");
			else
			{
				// The entry is stored before the initial values are checked, but a bad value still
				// throws and ends checking.
				globalMap.put (s, d.getType());
				int size = d.getSize();
				// Each of the size slots may carry an initial value; null slots have none and are
				// skipped, e.g. size 3 with only slot 0 set checks one value.
				for (int i = 0; i < size; i++)
				{
					Value v = d.getValue(i);
					if (v != null)
					{
						if (!verify(v))
							throw new InputException("Type error: value of"
								+ " global Variable not correct: \""
								+ d.toString() + "\"");
						// A declaration's Type is compared through getType(), so an integer value
						// on a boolean variable throws here.
						if (v.getType() != d.getType().getType())
							throw new InputException("Type error: global"
							+ " variable type not compatible with initial value: \""
							+ d.toString() + "\"");
					}
				}
			}
		}
	}
	
	/**
	* Initialise the localMap, and check it for exceptions
	*/
	private void initLocalMap (Iterator<Declaration> iterator) throws InputException
	{
		while (iterator.hasNext())
		{
			Declaration d = iterator.next();
			String s = d.toString();
			// Only duplicates among this proctype's locals are rejected; a name that is also a
			// global is not checked here.
			if (this.localMap.containsKey(s))
				throw new InputException("Declaration error: two local"
					+ " variables with same name: \"" + s + "\"");
			else
			{
				this.localMap.put (s, d.getType());
				int size = d.getSize();
				for (int i = 0; i < size; i++)
				{
					Value v = d.getValue(i);
					if (v != null)
					{
						if (!verify(v))
							throw new InputException("Type error: value of local"
								+ " Variable not correct: \"" + d.toString() + "\"");
						if (v.getType() != d.getType().getType())
							throw new InputException("Type error: local"
							+ " variable type not compatible with initial value: \""
							+ d.toString() + "\"");
					}
				}
			}
		}
	}
	
	/**
	* Clear localMap to prepare the checking of a new proctype
	*/
	private void clearLocalMap ()
	{
		this.localMap.clear();
	}
	
	private void verify (Proctype p) throws InputException
	{
		// Any false from the nested verifiers becomes this generic proctype error.
		if (!verify(p.getStatements()))
			throwInputException("Type error in proctype");
	}
	
	private boolean verify (Statements statements) throws InputException
	{
		Iterator<Statement> statementsIterator = statements.getStatementsIterator();
		
		while(statementsIterator.hasNext())
		{
			// Stops at the first statement that returns false.
			if (!verify(statementsIterator.next()))
				return false;
		}
		
		return true;
	}

	private boolean verify (Statement statement) throws InputException
	{
		// These statements carry no expressions and are accepted without further checks.
		if (statement.getName().equals("Skip") || statement.getName().equals("Break")
			|| statement.getName().equals("ClearBuffers") || statement.getName().equals("Lock")
			|| statement.getName().equals("Unlock") || statement.getName().equals("Mfence")
			|| statement.getName().equals("Sfence"))
			return true;
		
		if (statement.getName().equals("Assignment"))
		{
			Assignment assignment = (Assignment) statement;
			Identifier id = assignment.getIdentifier();
			Variable v = id.getVariable();
			Expression expression = assignment.getExpression();
			boolean existsIdentifier, idLegal, expLegal;
			
			// Assignment may only target a local; writes to globals go through Store, which checks
			// globalMap instead.
			existsIdentifier = this.localMap.containsKey(v.toString());
			idLegal = verify(id);
			expLegal = verify(expression);
			
			// the type is only looked up once the variable is known to exist
			if (existsIdentifier && idLegal && expLegal
				&& this.localMap.get(v.toString()).getType() == typeOf(expression))
				return true;
			else
				throwInputException("Type error: assignment " + assignment.display());
		}
		
		if (statement.getName().equals("IfStatement"))
		{
			// Returns the sequence result rather than throwing, so a bad guard is reported by
			// verify(Proctype).
			return verifySequences(((IfStatement) statement)
				.getIfSequencesIterator());
		}
		
		if (statement.getName().equals("DoStatement"))
		{
			return verifySequences(((DoStatement) statement)
				.getDoSequencesIterator());
		}
		
		if (statement.getName().equals("Store"))
		{
			Store store = (Store) statement;
			Identifier id = store.getIdentifier();
			Variable v = id.getVariable();
			Expression expression = store.getExpression();
			boolean existsIdentifier, idLegal, expLegal;

			// Store requires a global target whose declared type equals the expression's type.
			existsIdentifier = this.globalMap.containsKey(v.toString());
			idLegal = verify(id);
			expLegal = verify(expression);

			if (existsIdentifier && idLegal && expLegal
				&& this.globalMap.get(v.toString()).getType() == typeOf(expression))
				return true;
			else
				throwInputException("Type error: store " + store.display());
		}
		
		throwInputException("unknown statement: " + statement.toString());
		return false;
	}
	
	private boolean verify (Expression expression) throws InputException
	{
		// Literals always pass; callers compare their type through typeOf.
		if (expression.getName().equals("Value"))
			return true;
		
		if (expression.getName().equals("LocalVariable"))
			throwInputException("Should never pass here");
		
		if (expression.getName().equals("Identifier"))
		{
			Identifier id = (Identifier) expression;
			String st = id.toString();
			
			// An unknown name yields false rather than an exception.
			if (!this.localMap.containsKey(st)
				&& !this.globalMap.containsKey(st))
				return false;
			
			Expression[] varIndex = id.getVariableIndex();
			// Every index must verify and be an integer, e.g. a[b] with boolean b fails; a plain
			// variable has no indices and passes.
			for (int i = 0; i < varIndex.length; i++)
			{
				if (!verify(varIndex[i]) || Types.INTEGER != typeOf(varIndex[i]))
					return false;
			}
			
			return true;
		}
		
		if (expression.getName().equals("Binary"))
		{
			Binary binary = (Binary) expression;
			Expression expr1 = binary.getExpression1();
			Expression expr2 = binary.getExpression2();
			Operator op = binary.getOperator();
			
			if (!verify(expr1) || !verify(expr2))
				throwInputException("Type error: binary" + binary.display());
			
			// Arithmetic and relational operators need two integer operands; typeOf then gives
			// INTEGER or BOOLEAN respectively.
			if (op.arithmeticOp() || op.relationOp())
			{
				if (typeOf(expr1) == Types.INTEGER && typeOf(expr2) == Types.INTEGER)
				{
					return true;
				}
				else
				{
					throwInputException("Type error: binary " + binary.display());
				}
			}
			
			// Boolean operators also limit both sides together to one non-local variable: for x &&
			// y with two different globals, varLoaded returns x and y and this throws. An operator
			// in none of these categories falls through to the unknown error at the end.
			if (op.boolOp())
			{
				if (typeOf(expr1) == Types.BOOLEAN && typeOf(expr2) == Types.BOOLEAN)
				{
					if (!oneSingleVarLoaded(expr1, expr2))
						throwInputException("Only one shared variable can be loaded"
								+ " in a single boolean operation! "
								+ binary.display());
					return true;
				}
				else
					throwInputException("Type error: binary" + binary.display());
			}
		}
		
		if (expression.getName().equals("Unary"))
		{
			Unary unary = (Unary) expression;
			Expression expr = unary.getExpression();
			Operator op = unary.getOperator();

			if (typeOf(expr) == Types.BOOLEAN && verify(expr)
				&& op.unaryOp())
			{
				if (!oneSingleVarLoaded(expr))
					throwInputException("Only one shared variable can be loaded"
								+ " in a single boolean operation! "
								+ unary.display());
				
				// A negation directly over a Load is allowed, but any other operand that reads a
				// non-local variable is rejected, e.g. !(x && true) with global x.
				if (!expr.getName().equals("Load"))
				{
					try
					{
						Identifier v = varLoaded(expr);
						if (v != null)
							throwInputException("A load might only be directly be "
									+ "preceded by a negation, not be contained "
									+ "in an expression preceded by a negation: "
									+ unary.display());
					}
					catch (TwoVariablesLoadedException e)
					{
						// oneSingleVarLoaded has just succeeded on the same expression, so
						// varLoaded cannot throw the two-variable exception here.
						throw new InternalError("Should never reach this line");
					}
				}
						
				return true;
			}
			else
				throwInputException("Type error: unary" + unary.display());
		}
		
		if (expression.getName().equals("Load"))
		{
			Load load = (Load) expression;
			Identifier id = load.getIdentifier();
			Variable v = id.getVariable();
			Expression expr = load.getExpression();
			
			// The loaded identifier must be global, and the inner expression must have that
			// global's type; the Load itself is always typed BOOLEAN.
			if (!this.globalMap.containsKey(v.toString()))
				throwInputException("Type error: load" + load.display());
			
			if (!verify(id))
				throwInputException("Type error: load" + load.display());
			
			if (this.globalMap.get(v.toString()).getType() == typeOf(expr)
				&& verify(expr))
				return true;
			else
				throwInputException("Type error: load" + load.display());
		}
		
		if (expression.getName().equals("LoadVal"))
		{
			LoadVal load = (LoadVal) expression;
			Identifier id = load.getIdentifier();
			Variable v = id.getVariable();
			
			// LoadVal only needs a global identifier; its type is taken from globalMap in typeOf.
			if (!this.globalMap.containsKey(v.toString()))
				throwInputException("Type error: loadVal" + load.display());
			
			if (!verify(id))
				throwInputException("Type error: load" + load.display());
			
			return true;
		}
		
		throwInputException("Type error: unkown error");
		return false;
	}

	/**
	 * Computes a type without verifying; unknown names and unmatched kinds give UNDEFINED rather
	 * than an exception.
	 */
	private Types typeOf (Expression expression)
	{
		if (expression.getName().equals("Value"))
			return ((Value) expression).getType();
	
		if (expression.getName().equals("Identifier"))
		{
			String st = ((Identifier) expression).toString();
			
			if (!this.localMap.containsKey(st)
				&& !this.globalMap.containsKey(st))
				return Types.UNDEFINED;
			
			// Locals are checked first, so a local shadows a global of the same name. An indexed
			// identifier gets its variable's declared type.
			if (this.localMap.containsKey(st))
				return this.localMap.get(st).getType();
			
			if (this.globalMap.containsKey(st))
				return this.globalMap.get(st).getType();
		}
	
		if (expression.getName().equals("Binary"))
		{
			Operator op = ((Binary) expression).getOperator();
			
			if (op.arithmeticOp())
				return Types.INTEGER;
			
			if (op.relationOp() || op.boolOp())
				return Types.BOOLEAN;
			
			return Types.UNDEFINED;			
		}

		if (expression.getName().equals("Unary"))
		{
			Operator op = ((Unary) expression).getOperator();
			
			if (op.unaryOp())
				return Types.BOOLEAN;
			
			return Types.UNDEFINED;
		}
	
		// Typed BOOLEAN whatever its identifier's type is.
		if (expression.getName().equals("Load"))
			return Types.BOOLEAN;
		
		if (expression.getName().equals("LoadVal"))
		{
			Variable v = ((LoadVal) expression).getIdentifier().getVariable();
			if (!this.globalMap.containsKey(v.toString()))
				return Types.UNDEFINED;
			return this.globalMap.get(v.toString()).getType();
		}

		// A Cas expression is typed BOOLEAN.
		if (expression.getName().equals("Cas"))
			return Types.BOOLEAN;
	
		return Types.UNDEFINED;
			
	}
		
	private boolean verifySequences (Iterator<Sequence> iterator) throws InputException
	{
		// Unlike verify(Statements), every sequence is visited even after a failure; each guard
		// must verify and be boolean.
		boolean correct = true;
		
		while (iterator.hasNext())
		{
			Sequence s = iterator.next();
			Expression expr = s.getExpression();
			Statements statements = s.getStatements();
			
			if (!verify(expr) || typeOf(expr) != Types.BOOLEAN
				|| !verify(statements))
				correct = false;
				
		}
		
		return correct;
	}
	
	private void throwInputException (String msg) throws InputException
	{
		// Always throws, so the return false lines after calls are never reached.
		throw new InputException (msg);
		
	}
	
	private boolean oneSingleVarLoaded (Expression expr1, Expression expr2) throws InputException
	{
		try
		{
			Identifier v1 = varLoaded(expr1);
			Identifier v2 = varLoaded(expr2);
			
			// True when at most one side reads a non-local variable or both return equal
			// identifiers; e.g. x and x passes, x and y fails.
			if (v1 == null || v2 == null || v1.equals(v2))
				return true;
			else
				return false;
		}
		catch (TwoVariablesLoadedException e)
		{
			return false;
		}
	}
	
	private boolean oneSingleVarLoaded (Expression expr) throws InputException
	{
		try
		{
			// Only checks that varLoaded does not throw; the identifier itself is discarded.
			varLoaded(expr);
			return true;
		}
		catch (TwoVariablesLoadedException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns the one non-local identifier the expression reads, null if none, and throws if two
	 * differ.
	 */
	private Identifier varLoaded (Expression expr) throws InputException, TwoVariablesLoadedException
	{
		if (expr.getName().equals("Value"))
			return null;
		
		if (expr.getName().equals("LocalVariable"))
			throwInputException("Should never pass here");
		
		if (expr.getName().equals("Identifier"))
		{
			Identifier id = (Identifier) expr;
			String st = id.toString();
			
			// Any identifier not in localMap counts as shared, even if it is in no map; index
			// expressions are not examined.
			if (this.localMap.containsKey(st))
				return null;
			else
				return id;
		}

		if (expr.getName().equals("Binary"))
		{
			Binary binary = (Binary) expr;
			Expression expr1 = binary.getExpression1();
			Expression expr2 = binary.getExpression2();
			Identifier v1 = varLoaded(expr1);
			Identifier v2 = varLoaded(expr2);
			
			// Equal identifiers on both sides count once: x + x returns x.
			if (v1 != null && v2 != null)
			{
				if (v1.equals(v2))
					return v1;
				else
					throw new TwoVariablesLoadedException(expr + " loaded two "
							+ "variables in a single expression, which is forbidden!"); 
			}
			else
			{
				if (v1 != null)
					return v1;
				else
					return v2;
			}
		}
		
		if (expr.getName().equals("Unary"))
		{
			Unary unary = (Unary) expr;
			Expression expression = unary.getExpression();
			return varLoaded(expression);
		}

		if (expr.getName().equals("Load"))
		{
			Load load = (Load) expr;
			// A Load counts as reading its identifier; its inner expression is not examined.
			return load.getIdentifier();
		}
		
		if (expr.getName().equals("LoadVal"))
		{
			LoadVal load = (LoadVal) expr;
			return load.getIdentifier();
		}
		
		// Any other expression kind, including Cas, counts as reading nothing.
		return null;
	}
}
