/*
 * Recursive-descent parser that turns the tokens of a TokenStream into a Program tree. It reads
 * global int/bool declarations first, then a run of proctype blocks, each holding local
 * declarations followed by statements. One lookahead token is kept in token, and each parse method
 * reads the tokens of its construct and leaves the token that follows it. Declared variables go
 * into a global and a local list: assignments and plain identifiers in expressions are looked up
 * in the local list, while store, load and loadval use the global list. A static counter numbers
 * statements and guards, restarting at 0 for each proctype, and every node of an expression
 * carries the id of the statement or guard it belongs to.
 */
package compiler;

import compiler.syntaxblocs.Assignment;
import compiler.syntaxblocs.Binary;
import compiler.syntaxblocs.Break;
import compiler.syntaxblocs.Declaration;
import compiler.syntaxblocs.Declarations;
import compiler.syntaxblocs.DoStatement;
import compiler.syntaxblocs.Expression;
import compiler.syntaxblocs.Identifier;
import compiler.syntaxblocs.IfStatement;
import compiler.syntaxblocs.Load;
import compiler.syntaxblocs.LoadVal;
import compiler.syntaxblocs.Lock;
import compiler.syntaxblocs.Mfence;
import compiler.syntaxblocs.Operator;
import compiler.syntaxblocs.Proctype;
import compiler.syntaxblocs.Proctypes;
import compiler.syntaxblocs.Program;
import compiler.syntaxblocs.Sequence;
import compiler.syntaxblocs.Sfence;
import compiler.syntaxblocs.Skip;
import compiler.syntaxblocs.Statement;
import compiler.syntaxblocs.Statements;
import compiler.syntaxblocs.Store;
import compiler.syntaxblocs.Type;
import compiler.syntaxblocs.Types;
import compiler.syntaxblocs.Unary;
import compiler.syntaxblocs.Unlock;
import compiler.syntaxblocs.Value;
import compiler.syntaxblocs.Variable;

import exceptions.InputException;
import exceptions.SyntaxException;

import java.util.Vector;

/**
 * nextId is static, so one counter is shared by every ConcretSyntax instance; only proctypes()
 * resets it.
 */
public class ConcretSyntax {
	
	/**
	 * The token stream to parse.
	 */
	private TokenStream input;
	
	/**
	 * The current token.
	 */
	private Token token;
	
	/**
	 * Id given to the parsed statements and expressions. Reset to 0 at the beginning of each proctype
	 * and incremented for each statement and sequence.
	 */
	private static int nextId = 0;
	
	/**
	 * Top-level variables in declaration order. store, load and loadval search it with indexOf(new
	 * Variable(name)), which matches through Variable.equals because Vector.indexOf compares with
	 * equals.
	 */
	private Vector<Variable> globalVariableMap;
	
	/**
	 * Variables of the proctype being parsed. Assignments and identifiers in factor search only
	 * this list, and proctypes() clears it after each proctype.
	 */
	private Vector<Variable> localVariableMap;
	
	/**
	 * Line reported in error messages. Only match updates it, so tokens skipped by direct
	 * nextToken calls leave it unchanged.
	 */
	private int currentLine;

	/**
	 * Binds the parser to the stream.
	 * 
	 * @param input TokenStream to parse.
	 */
	public ConcretSyntax(TokenStream input) {
		this.input = input;
		// The first token is read here, so token already holds a valid lookahead before program()
		// is called.
		this.token = this.input.nextToken();
		this.globalVariableMap = new Vector<Variable>();
		this.localVariableMap = new Vector<Variable>();
		this.currentLine = 1;
	}

	/**
	 * Throws a SyntaxException for a given <code>method</code>. 
	 * 
	 * @param method The method that has encountered the error.
	 * @param message The message to display.
	 * @throws SyntaxException always.
	 */
	public void syntaxError(String method, String message)
			throws SyntaxException {
		// The line given is the one recorded by the last successful match, which can lie before
		// the token that caused the error.
		throw new SyntaxException("Line number "+this.currentLine, "Error in method: " + method + "\n" + "Message: " + message);
	}

	/**
	 * Checks if the current token has the given value. If true, retrieves 
	 * the next token, otherwise generates an exception.
	 * 
	 * @param t The token that is expected.
	 * @throws SyntaxException if the match fails.
	 */
	private void match(String t) throws SyntaxException {
		if (this.token.getValue().equals(t)) {
			// getCurrentLineNbParse gives the line on which the stream started scanning for the
			// current token, before blank space and comments were skipped.
			this.currentLine = this.input.getCurrentLineNbParse();
			this.token = this.input.nextToken();
		}
		else {
			this.syntaxError ("match", "found \"" + this.token.getValue() + "\", "+"requested \"" + t+"\"");
		}
	}

	/**
	 * The calls follow the grammar order: globals, then init (which reads no tokens), then
	 * proctypes. Parsing ends at the first token that is not "proctype", and nothing after it is
	 * checked.
	 */
	public Program program() throws SyntaxException, InputException {
		Program programNode = new Program();
		programNode.setGlobalDeclarations(this.globalDeclarations());
		programNode.setInit(this.init());
		programNode.setProctypes(this.proctypes());
		return programNode;
	}
	
	/**
	 * Reads the global declarations.
	 * @return Declarations
	 */
	private Declarations globalDeclarations() throws SyntaxException{
		Declarations declarations = new Declarations();
		// Each declaration starts with int or bool and names one variable, so a list such as "int
		// a, b;" fails at match(";").
		while (this.token.getValue().equals("int") || this.token.getValue().equals("bool")) {
			this.declaration(declarations, true);
			this.match(";");
		}
		return declarations;
	}

	private void declaration(Declarations declarations, boolean isGlobalVariable)
	throws SyntaxException {
		// type() already moves past the int/bool keyword, so variable() starts on the name.
		Type type = this.type();
		this.variable(declarations, type, isGlobalVariable);
	}
	
	/**
	 * Method type.
	 * Returns the type read in the token stream
	 * @return Type
	 */
	private Type type() throws SyntaxException{
		Type type = new Type();
		if (this.token.getValue().equals("int")) {
			type.setType(Types.INTEGER);
		} else if (this.token.getValue().equals("bool")) {
			type.setType(Types.BOOLEAN);
		} else {
			this.syntaxError("type", "token must be of type int or bool,\nfound "+this.token.getValue());
		}
		// syntaxError throws, so this advance is reached only after a valid type keyword.
		this.token = this.input.nextToken();
		return type;
	}

	/**
	 * Reads a name, optional bracketed dimensions and an optional initializer, then records the
	 * declaration in the global or local list.
	 */
	private void variable(Declarations declarations, Type type, boolean isGlobalVariable)
			throws SyntaxException {
		Declaration declaration = null;
		if (this.token.getType().equals("Identifier")) {
			String variable = this.token.getValue();
			this.token = this.input.nextToken();
			if (this.token.getValue().equals("[")) {
				/* array */
				Vector<Integer> dimensions = new Vector<Integer>();
				this.readDimensions(dimensions);
				declaration = new Declaration(type, dimensions, variable);
			} else {
				/* simple variable */
				Vector<Integer> dimensions = new Vector<Integer>();
				// A scalar is recorded with the dimension list [0]; for example, "int x;" gives
				// dimensions [0], while "int a[3];" gives [3].
				dimensions.add(0);
				declaration = new Declaration(type, dimensions, variable);
			}
		} else {
			// syntaxError throws, so declaration is set whenever execution continues past this
			// branch.
			this.syntaxError("variable", "Identifier needed, found "+this.token.getType());
		}
		/* checks for initiation */
		if (this.token.getValue().equals("=")) {
			// Moves past "=". A following "{" selects the array initializer; anything else must be
			// a single literal.
			this.token = this.input.nextToken();
			if (this.token.getValue().equals("{")) {
				/* initiate array */
				this.readValues(declaration);
			} else {
				/* initiate variable */
				if (type.getType() == Types.BOOLEAN) {
					/* BOOLEAN */
					if (this.token.getValue().equals("true")) {
						declaration.setValue(new Value(true), 0);
					} else if (this.token.getValue().equals("false")) {
						declaration.setValue(new Value(false), 0);
					} else {
						this.syntaxError("globalVariable", "true or false requested, found "+this.token.getValue());
					}
				} else if (type.getType() == Types.INTEGER) {
					/* INTEGER */
					if (this.isInteger(this.token.getValue())) {
						// isInteger takes digits only, within the int range. A leading minus is a
						// separate operator token, so negative initializers are rejected.
						declaration.setValue(new Value(Integer.parseInt(this.token.getValue())), 0);
					}  else {
						this.syntaxError("variable", "integer value requested, found "+this.token.getValue());
					}
				} else {
					this.syntaxError("variable", "integer or boolean value requested, found "+this.token.getValue());
				}
				// The scalar branches above do not consume the literal, so the stream is advanced
				// past it here.
				this.token = this.input.nextToken();
			}
		} else {
			if (declaration == null) {
				throw new InternalError("declaration MUST be not null!");
			}
			declaration.initValues();
		}
		// Names are not checked for duplicates; a repeated name adds a second entry, and indexOf
		// will find the first one.
		declarations.addDeclaration(declaration);
		if (isGlobalVariable) {
			this.globalVariableMap.add(declaration.getVariable());
		} else {
			this.localVariableMap.add(declaration.getVariable());
		}
	}

	/**
	 * Each "[n]" appends n; for example, "a[2][3]" gives dimensions [2, 3]. Only a plain digit
	 * literal is accepted as a size.
	 */
	private void readDimensions(Vector<Integer> dimensions) throws SyntaxException {
		while (this.token.getValue().equals("[")) {
			// read dimension
			this.token = this.input.nextToken();
			if (this.isInteger(this.token.getValue())) {
				dimensions.add(Integer.parseInt(this.token.getValue()));
			} else {
				this.syntaxError("readDimensions", "Integer value requested, found "+this.token.getValue());
			}
			// isInteger does not advance, so the size token is skipped here before the closing
			// bracket is matched.
			this.token = this.input.nextToken();
			this.match("]");
		}
	}

	private void readValues(Declaration arrayDeclaration)
			throws SyntaxException {
		// Starts the recursion at dimension 0 and flat position 0, walking the declared sizes.
		this.readValues(arrayDeclaration, 0, arrayDeclaration.getDimensions(), 0);
	}
	
	/**
	 * Fills values in row-major order and returns the next free flat position. For a[2][3] =
	 * {{1,2,3},{4,5,6}}, the outer level recurses twice: the first inner call writes positions
	 * 0..2 and returns 3, and the second writes 3..5.
	 */
	private int readValues(Declaration arrayDeclaration, int dimension, int[] dimensions, int position)
			throws SyntaxException {
		this.match("{");
		if (dimension == dimensions.length-1) {
			// Exactly dimensions[dimension] values are required, with commas only between them, so
			// a short list fails at match(",") and a long one fails at match("}").
			for (int i = 0; i < dimensions[dimension]; i++, position++) {
				arrayDeclaration.setValue(this.readValue(), position);
				// readValue leaves the token in place, so the parser moves past each value here.
				this.token = this.input.nextToken();
				if (i < dimensions[dimension]-1) {
					this.match(",");
				}
			}
		} else {
			for (int i = 0; i < dimensions[dimension]; i++) {
				// position is passed down and returned so that sibling sub-arrays continue where
				// the previous one stopped.
				position = this.readValues( arrayDeclaration, dimension+1, dimensions, position);
				if (i < dimensions[dimension]-1) {
					this.match(",");
				}
			}
		}
		this.match("}");
		return position;
	}

	/**
	 * Accepts true, false or a digit string whatever the declared element type, and does not
	 * advance the token.
	 */
	public Value readValue()
			throws SyntaxException {
		Value value = null;
		if (this.token.getValue().equals("true")) {
			value = new Value(true);
		} else if (this.token.getValue().equals("false")) {
			value = new Value(false);
		} else {
			if (this.isInteger(this.token.getValue())) {
				value = new Value(Integer.parseInt(this.token.getValue()));
			}  else {
				this.syntaxError("readValue", "A boolean or integer value is needed\n"+
						"found: "+this.token.getValue());
			}

		}
		return value;
	}
	
	/**
	 * Returns an empty Proctype without reading any tokens.
	 */
	private Proctype init() {
		return new Proctype();
	}

	private Proctypes proctypes() throws SyntaxException, InputException {
		Proctypes proctypes = new Proctypes();
		while (this.token.getValue().equals("proctype")) {
			// Ids restart at 0 so that each proctype numbers its own statements from zero.
			nextId = 0;
			proctypes.addProctype(this.proctype());
			// Clearing the local list keeps one proctype's locals out of the next one's lookups.
			this.localVariableMap.clear();
		}
		return proctypes;
	}

	private Proctype proctype() throws SyntaxException, InputException {
		// Moves past the "proctype" keyword directly rather than through match, so currentLine is
		// not updated for it.
		this.token = this.input.nextToken();
		if (this.token.getType().equals("Identifier")) {
			Proctype proctypeNode = new Proctype();
			proctypeNode.setName(this.token.getValue());
			this.token = this.input.nextToken();
			this.match("{");
			// Local declarations must all come before the first statement of the body.
			proctypeNode.setLocalDeclarations(this.localDeclarations());
			proctypeNode.setBody(this.body());
			this.match("}");
			return proctypeNode;
		} else {
			this.syntaxError("proctype", "Identifier needed, found "+this.token.getType());
			// Java requires a return here because it cannot tell that syntaxError always throws.
			return null;
		}
	}

	private Declarations localDeclarations() throws SyntaxException {
		Declarations declarations = new Declarations();
		while (this.token.getValue().equals("int") || this.token.getValue().equals("bool")) {
			this.declaration(declarations, false);
			this.match(";");
		}
		return declarations;
	}
	
	/**
	 * Reads statements until the closing "}"; an empty body gives an empty Statements.
	 */
	private Statements body() throws SyntaxException, InputException {		
		Statements statements = new Statements();
		while (!this.token.getValue().equals("}")) {
			statements.addStatement(this.statement());
		}
		return statements;
	}
	
	/**
	 * Chooses a branch from the lookahead. store, LOCK, UNLOCK, MFENCE and SFENCE are keyword
	 * tokens, so they are tested before the generic Keyword branch, where only break and skip are
	 * valid.
	 */
	private Statement statement() throws SyntaxException, InputException {
		
		Statement statement = null;
		
		if (this.token.getValue().equals("if")) {
			statement = this.ifStatement();
		}
		else if (this.token.getValue().equals("do")) {
			statement = this.doStatement();
		}
		else if (this.token.getType().equals("Identifier")) {
			statement = this.assignmentStatement();
		}
		else if (this.token.getValue().equals("store")) {
			statement = this.storeStatement();
		}
		else if (this.token.getValue().equals("LOCK")) {
			statement = this.lock();
		}
		else if (this.token.getValue().equals("UNLOCK")) {
			statement = this.unlock();
		}
		else if (this.token.getValue().equals("MFENCE")) {
			statement = this.mfence();
		}
		else if (this.token.getValue().equals("SFENCE")) {
			statement = this.sfence();
		}
		else if (this.token.getType().equals("Keyword")) {
			if (this.token.getValue().equals("break")) {
				statement = new Break();
			}
			else if (this.token.getValue().equals("skip")) {
				statement = new Skip();
			}
			else {
				this.syntaxError("statement", "unknown statement: "+this.token.getValue());
			}
			// Moves past break or skip, then requires the ";" that follows it.
			this.token = this.input.nextToken();
			this.match(";");
		}
		else {
			this.syntaxError("statement", "unknown statement: "+this.token.getValue());
		}
		
		return statement;
	}
	
	private IfStatement ifStatement() throws SyntaxException, InputException {
		//node created on "if":
		this.match("if");
		IfStatement ifStatement = new IfStatement();
		//Repeating sequenceNode:
		while (this.token.getValue().equals("::")) {
			this.token = this.input.nextToken();
			ifStatement.addSequence(this.sequence());
		}
		this.match("fi");
		this.match(";");
		return ifStatement;
	}
	
	private DoStatement doStatement() throws SyntaxException, InputException {
		//node created on "do":
		this.match("do");
		DoStatement doStatement = new DoStatement();
		//Repeating sequenceNode:
		while (this.token.getValue().equals("::")) {
			this.token = this.input.nextToken();
			doStatement.addSequence(this.sequence());
		}
		this.match("od");
		this.match(";");
		return doStatement;
	}
	
	private Statement assignmentStatement() throws SyntaxException, InputException {
		
		// Assignment; its index and value take its own id
		int id = nextId++;
		Assignment assignment = new Assignment(id);
		if (this.token.getType().equals("Identifier")) {
			// Assignment targets come only from the local list; globals are written through store.
			int position = this.localVariableMap.indexOf(new Variable(this.token.getValue()));
			if (position < 0) {
				// An undeclared name raises InputException rather than SyntaxException.
				throw new InputException("Line number "+this.currentLine, "Variable "+this.token.getValue()+" does not exists");
			} else {
				Identifier identifier = new Identifier();
				Variable variable = this.localVariableMap.get(position);
				identifier.setVariable(variable);
				this.token = this.input.nextToken();
				identifier.setIndex(this.readIndex(variable, id));
				assignment.setIdentifier(identifier);
			}
			this.match("=");
			assignment.setExpression(this.expression(id));
			this.match(";");
		}
		return assignment;
		
	}
	
	private Statement storeStatement() throws SyntaxException, InputException {
		// Syntax is store(name[index], expression); followed by ";". The target must be a global.
		this.match("store");
		int id = nextId++;
		Store store = new Store(id);
		
		this.match("(");
		if (this.token.getType().equals("Identifier")) {
			int position = this.globalVariableMap.indexOf(new Variable(this.token.getValue()));
			if (position < 0) {
				throw new InputException("Line number "+this.currentLine, "variable "+this.token.getValue()+"does not exists");
			} else {
				Identifier identifier = new Identifier();
				Variable variable = this.globalVariableMap.get(position);
				identifier.setVariable(variable);
				this.token = this.input.nextToken();
				identifier.setIndex(this.readIndex(variable, id));
				store.setIdentifier(identifier);
			}
			this.match(",");
			store.setExpression(this.expression(id));
			this.match(")");
			this.match(";");
		} else {
			this.syntaxError("storeStatement", "Identifier needed, found "+this.token.getType());
		}
		return store;
	}
	
	/**
	 * Returns null when the variable has no dimensions; otherwise it returns one expression per
	 * dimension.
	 */
	private Expression[] readIndex(Variable variable, int id) throws SyntaxException, InputException {
		Expression[] index = null;
		int dimensions = variable.getNbDimensions();
		int size = variable.getSize();
		if (dimensions == 0) {
			/* index is null */
			return index;
		} else {
			index = new Expression[dimensions];
		}
		// Brackets are read for two or more dimensions, or for one dimension when "[" follows and
		// the size is not 1. Otherwise index 0 is implied: with "int a[4];", a plain "a" stands
		// for a[0].
		if ((dimensions >= 2) || (dimensions == 1 && this.token.getValue().equals("[") && size != 1)) {
			for (int i = 0; i < dimensions; i++) {
				this.match("[");
				index[i] = this.expression(id);
				this.match("]");
			}
		} else {
			index[0] = new Value(0);
		}
		return index;
	}
	
	private Statement lock() throws SyntaxException {
		this.match("LOCK");
		// No ";" is consumed after LOCK, UNLOCK, MFENCE or SFENCE; the next token starts the next
		// statement.
		return new Lock(nextId++);
	}

	private Statement unlock() throws SyntaxException {
		this.match("UNLOCK");
		return new Unlock(nextId++);
	}
	
	private Statement mfence() throws SyntaxException{
		this.match("MFENCE");
		return new Mfence(nextId++);
	}
	
	private Statement sfence() throws SyntaxException{
		this.match("SFENCE");
		return new Sfence(nextId++);
	}
	
	private Sequence sequence() throws SyntaxException, InputException {
		Sequence sequenceNode = new Sequence();
		// The guard takes its own id from the counter before the statements of its branch are
		// numbered.
		Expression expressionNode = this.expression(nextId++);
		this.match("->");
		Statements statements = new Statements();
		// A nested if or do consumes its own fi or od, so only the enclosing construct's
		// terminator or next "::" ends this loop; an empty branch after "->" is allowed.
		while (! (this.token.getValue().equals("od") || this.token.getValue().equals("fi") || 
				this.token.getValue().equals("::"))) {
			statements.addStatement(this.statement());
		}
		sequenceNode.setExpression(expressionNode);
		sequenceNode.setStatements(statements);
		return sequenceNode;
	}

	/**
	 * Precedence from lowest to highest is ||, &&, relational operators, + and -, * and /, and
	 * then unary !. Each loop builds left-associative nodes, so a-b-c becomes (a-b)-c.
	 */
	private Expression expression(int id) throws SyntaxException, InputException {
		Expression leftTerm = this.conjunction(id);
		while (this.token.getValue().equals("||")) {
			Binary binaryNode = new Binary(id);
			binaryNode.setTerm1(leftTerm);
			binaryNode.setOperator(new Operator(this.token.getValue()));
			this.token = this.input.nextToken();
			binaryNode.setTerm2(this.conjunction(id));
			leftTerm = binaryNode;
		}
		return leftTerm;
	}
	
	private Expression conjunction(int id) throws SyntaxException, InputException {
		Expression leftTerm = this.relation(id);
		while (this.token.getValue().equals("&&")) {
			Binary binaryNode = new Binary(id);
			binaryNode.setTerm1(leftTerm);
			binaryNode.setOperator(new Operator(this.token.getValue()));
			this.token = this.input.nextToken();
			binaryNode.setTerm2(this.relation(id));
			leftTerm = binaryNode;
		}
		return leftTerm;
	}

	private Expression relation(int id) throws SyntaxException, InputException {
		Expression leftTerm = this.addition(id);
		// Relational operators chain like the others, so a<b<c parses as (a<b)<c.
		while (this.token.getValue().equals("<") || this.token.getValue().equals("<=") ||
				this.token.getValue().equals(">") || this.token.getValue().equals(">=") ||
				this.token.getValue().equals("==") || this.token.getValue().equals("!=")) {
			Binary binaryNode = new Binary(id);
			binaryNode.setTerm1(leftTerm);
			binaryNode.setOperator(new Operator(this.token.getValue()));
			this.token = this.input.nextToken();
			binaryNode.setTerm2(this.addition(id));
			leftTerm = binaryNode;
		}
		return leftTerm;
	}

	private Expression addition(int id) throws SyntaxException, InputException {
		Expression leftTerm = this.term(id);
		while (this.token.getValue().equals("+") || this.token.getValue().equals("-")) {
			Binary binaryNode = new Binary(id);
			binaryNode.setTerm1(leftTerm);
			binaryNode.setOperator(new Operator(this.token.getValue()));
			this.token = this.input.nextToken();
			binaryNode.setTerm2(this.term(id));
			leftTerm = binaryNode;
		}
		return leftTerm;
	}

	private Expression term(int id) throws SyntaxException, InputException {
		Expression leftFactor = this.negation(id);
		while (this.token.getValue().equals("*") || this.token.getValue().equals("/")) {
			Binary binaryNode = new Binary(id);
			binaryNode.setTerm1(leftFactor);
			binaryNode.setOperator(new Operator(this.token.getValue()));
			this.token = this.input.nextToken();
			binaryNode.setTerm2(this.negation(id));
			leftFactor = binaryNode;
		}
		return leftFactor;
	}
	
	/**
	 * ! applies to a single factor, so "!a && b" is (!a) && b. A second "!" or a leading "-"
	 * reaches factor and is rejected there.
	 */
	private Expression negation(int id) throws SyntaxException, InputException {
		if (this.token.getValue().equals("!")) {
			Unary unaryNode = new Unary(id);
			unaryNode.setOperator(new Operator(this.token.getValue()));
			this.token = this.input.nextToken();
			unaryNode.setTerm(this.factor(id));
			return unaryNode;
		} else {
			return this.factor(id);
		}
	}
	
	private Expression factor(int id) throws SyntaxException, InputException {
		Expression factor = null;
		// A bare identifier is looked up only in the local list; globals are read through load or
		// loadval.
		if (this.token.getType().equals("Identifier")) {
			Identifier identifierNode = new Identifier();
			int position = this.localVariableMap.indexOf(new Variable(this.token.getValue()));
			if (position < 0) {
				throw new InputException("Line number "+this.currentLine, "Variable "+this.token.getValue()+" does not exists");
			}
			Variable variable = this.localVariableMap.get(position);
			identifierNode.setVariable(variable);
			this.token = this.input.nextToken();
			Expression[] index = this.readIndex(variable, id);
			identifierNode.setIndex(index);
			factor = identifierNode;
		} else if (this.token.getType().equals("Literal")){
			Value leafNode= null;
			// Literal tokens are digit strings or true/false. A digit string past the int range
			// fails isInteger and falls through to the error.
			if (this.isInteger(this.token.getValue())) {
				leafNode = new Value(Integer.parseInt(this.token.getValue()));
			}
			else if (this.token.getValue().equals("true")) {
				leafNode = new Value(true);
			}
			else if (this.token.getValue().equals("false")) {
				leafNode = new Value(false);
			}
			else {
				this.syntaxError("factor" , "Literal must be integer value, or true or false\n"+
						"found: "+this.token.getValue());
			}
			factor = leafNode;
			this.token = this.input.nextToken();
		} else if (this.token.getType().equals("Keyword")){
			if (this.token.getValue().equals("load")) {
				factor = this.load(id);
			} else if (this.token.getValue().equals("loadval")) {
				factor = this.loadval(id);
			} else {
				this.syntaxError("factor", "Keyword must be load or CAS\nfound "+this.token.getValue());
			}
		} else if (this.token.getValue().equals("(")) {
			this.token = this.input.nextToken();
			factor = this.expression(id);
			this.match(")");
		} else {
			this.syntaxError("factor", "unknown sequence, found "+this.token.getValue());
		}
		return factor;
	}
	
	/**
	 * Syntax is load(name[index], expression). The index and the value expression both take the
	 * enclosing id.
	 */
	private Load load(int id) throws SyntaxException, InputException {
		Load load = new Load(id);
		this.match("load");
		this.match("(");
		if (this.token.getType().equals("Identifier")) {
			int position = this.globalVariableMap.indexOf(new Variable(this.token.getValue()));
			if (position < 0) {
				throw new InputException("Line number "+this.currentLine, "variable "+this.token.getValue()+"does not exists");
			} else {
				Identifier identifier = new Identifier();
				Variable variable = this.globalVariableMap.get(position);
				identifier.setVariable(variable);
				this.token = this.input.nextToken();
				identifier.setIndex(this.readIndex(variable, id));
				load.setIdentifier(identifier);
			}
			this.match(",");
			load.setValue(this.expression(id));
			this.match(")");
		} else {
			this.syntaxError("load", "Identifier needed, found "+this.token.getType());
		}
		return load;
	}
	
	/**
	 * Like load but with no second argument: loadval(name[index]).
	 */
	private LoadVal loadval(int id) throws SyntaxException, InputException {
		LoadVal loadval = new LoadVal(id);
		this.match("loadval");
		this.match("(");
		if (this.token.getType().equals("Identifier")) {
			int position = this.globalVariableMap.indexOf(new Variable(this.token.getValue()));
			if (position < 0) {
				throw new InputException("Line number "+this.currentLine, "variable "+this.token.getValue()+"does not exists");
			} else {
				Identifier identifier = new Identifier();
				Variable variable = this.globalVariableMap.get(position);
				identifier.setVariable(variable);
				this.token = this.input.nextToken();
				identifier.setIndex(this.readIndex(variable, id));
				loadval.setIdentifier(identifier);
			}
			this.match(")");
		} else {
			this.syntaxError("loadval", "Identifier needed, found "+this.token.getType());
		}
		return loadval;
	}
	

	/**
	 * Tests if a String is an integer.
	 * @param in String
	 * @return boolean
	 */
	private boolean isInteger(String in) {
		// Accepts digits only, so signs, spaces and decimal points make it false, and so does a
		// number past the int range.
		for (int i = 0; i < in.length(); i++) {
			if (('0' > in.charAt(i)) || ('9' < in.charAt(i))) {
				return false;			
			}
		}
		// An empty string passes the loop, but parseInt throws on it, so isInteger returns false
		// for it as well.
		try {
			Integer.parseInt(in);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
