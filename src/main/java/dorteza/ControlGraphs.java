/*
 * Builds one control-flow graph per process from a parsed program, then turns those graphs and the
 * global declarations into the model checker's starting state. createControlGraphs must run first:
 * it fills the global variable table, publishes the global count to Options and walks each
 * proctype's statements. handleStatement adds nodes and transitions recursively, while expression
 * and getIdentifier translate syntax expressions into dorteza ones. globalVariables is the live
 * table that setGlobalVar writes, and initialVariableValues keeps clones of the declared values
 * for initMemory. The remaining public methods read the finished graphs by process index to print
 * them, prune them and build processes, memory and buffers.
 */
package dorteza;

import buffer.Buffer;

import compiler.syntaxblocs.Assignment;
import compiler.syntaxblocs.Binary;
import compiler.syntaxblocs.Declaration;
import compiler.syntaxblocs.Declarations;
import compiler.syntaxblocs.DoStatement;
import compiler.syntaxblocs.IfStatement;
import compiler.syntaxblocs.Load;
import compiler.syntaxblocs.LoadVal;
import compiler.syntaxblocs.Proctype;
import compiler.syntaxblocs.Program;
import compiler.syntaxblocs.Sequence;
import compiler.syntaxblocs.Statement;
import compiler.syntaxblocs.Statements;
import compiler.syntaxblocs.Store;
import compiler.syntaxblocs.Types;
import compiler.syntaxblocs.Unary;
import compiler.syntaxblocs.Value;

import dorteza.actions.Assign;
import dorteza.actions.LD;
import dorteza.actions.LDDIFF;
import dorteza.actions.LDV;
import dorteza.actions.LockStatement;
import dorteza.actions.MfenceStatement;
import dorteza.actions.Not;
import dorteza.actions.ST;
import dorteza.actions.SfenceStatement;
import dorteza.actions.UnlockStatement;
import dorteza.actions.Val;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import modelchecker.Memory;
import modelchecker.MemoryVariable;

import options.Constants;
import options.Options;

public class ControlGraphs {
	
	/**
	 * Source of the proctypes and global declarations; it is only read, in createControlGraphs.
	 */
	private Program program;
	/**
	 * Indexed by process id: the graph of process i is element i.
	 */
	private Vector<DorteZa> controlGraphs;
	/**
	 * Each variable's id is the table size at the time it was added, so an entry's position equals
	 * its id.
	 */
	private Vector<Variable> globalVariables;
	/**
	 * Parallel to globalVariables, position for position; setGlobalVar never touches this vector,
	 * and initMemory reads it.
	 */
	private Vector<Variable> initialVariableValues;
	
	public ControlGraphs(Program program){
		this.program=program;
		this.controlGraphs=new Vector<DorteZa>();
		this.globalVariables=new Vector<Variable>();
		this.initialVariableValues=new Vector<Variable>();
	}

	/**
	 * Call once. A second call would append another set of globals and graphs, while processId
	 * restarts at 0.
	 */
	public void createControlGraphs(){
		//create one control graph for each process
		//fill the global variable table globalVariables
		Iterator<Proctype> proctypesIter=this.program.getProctypesIter();
		Proctype proctype; //currently treated proctype
		int processId=0;
		Declarations globalDeclarations=this.program.getGlobalDeclarations();
		DorteZa dorteZa;
		Declarations localDeclarations;
		// Globals must exist before any graph is built, because getIdentifier looks names up in
		// the global table first.
		initGlobalVariables(globalDeclarations);
		Options.setNbGlobalVars(this.globalVariables.size());
		
		while(proctypesIter.hasNext()){
			proctype=proctypesIter.next();
			localDeclarations=proctype.getLocalDeclarations();
			//create a control graph for the process
			dorteZa=new DorteZa(localDeclarations,processId, this);
			//create the edges and states in the dorteZa
			createDorteZa(proctype.getStatements(),dorteZa, processId);
			//add the current graph to the control graphs
			this.controlGraphs.add(dorteZa);
			// processId equals the graph's index in controlGraphs; setLocalVar, initProcesses and
			// getDorteZa rely on that.
			processId++; 
		}

	}
	

	/**
	 * A declaration of size n yields n variables named name(0) to name(n-1). For example, an array
	 * a of size 3 followed by a scalar x of size 1 gives a(0), a(1), a(2) with ids 0, 1, 2 and
	 * x(0) with id 3.
	 */
	private void initGlobalVariables(Declarations declarations) {
		//fill the vector of global variables globalVariables
		Variable var;
		String name;
		
		if(declarations==null) return;
		
		Iterator<Declaration> iterator=declarations.iterator();
		while(iterator.hasNext()){
			Declaration declaration=iterator.next();
			for (int i = 0; i < declaration.getSize(); i++) {
				//one variable per array element: name(i)
				name=declaration.getName()+"("+i+")";
				if (declaration.getType().isBool()) {
					// Only bool and integer declarations are accepted; each element takes its own
					// declared initial value.
					var=new Variable(this.globalVariables.size(),declaration.getValue(i).getBoolValue(),name);
				} else if (declaration.getType().isInteger()){
					var=new Variable(this.globalVariables.size(),declaration.getValue(i).getIntValue(),name);
				} else  {
					throw new InternalError("Should never pass here: Global Variable must be initialized"); //neither Boolean nor Integer
				}

				this.globalVariables.add(var);
				// initMemory reads this clone, not the live entry that setGlobalVar changes.
				this.initialVariableValues.add((Variable) var.clone());
			}
		}
		
	}

	/**
	 * Chains the top-level statements: each handleStatement call starts from the node where the
	 * previous statement ended, and the first one starts from the node created here, which is
	 * marked initial. tail is null at this level.
	 */
	private void createDorteZa(Statements statements,DorteZa dorteZa, int processId){
		Iterator<Statement> statementsIter=statements.getStatementsIterator();
		Statement statement;
		Node newState;
		//create initial Node
		newState=dorteZa.addNode();
		dorteZa.setInitial(0);
		while(statementsIter.hasNext()){

			statement=statementsIter.next();
			//call a method to handle the current syntax block
			newState=handleStatement(statement,dorteZa,newState, processId, null);
		}


	}

	/**
	 * Returns the node where the statement ends, so callers can chain the next statement from it.
	 * tail is the exit node of the innermost enclosing do loop; a Break inside an if branch jumps
	 * there.
	 */
	private Node handleStatement(Statement statement,DorteZa dorteZa,Node currentState, int processId, Node tail){
		//transform a statement in one or more simple statements
		//return the last state created after adding the new transition
		if (statement.getName().equals("Assignment")) {
			Node newState1=dorteZa.addNode();
			Assignment assignment=(Assignment)statement;
			Identifier identifier=getIdentifier(assignment.getIdentifier(),dorteZa);
			Expression expression=expression(assignment.getExpression(),dorteZa);
			Assign asgn=new Assign(identifier,expression,dorteZa);
			Transition transition;
			// containsLoad returns -1 when the expression reads no shared variable. Otherwise the
			// edge is a load-value operation rather than a purely local one.
			if (expression.containsLoad() != -1) {
				transition = new Transition(currentState, newState1, "Assignment", processId, dorteZa, Constants.OPERATION_LOAD_VAL, asgn);	
			} else
				transition = new Transition(currentState, newState1, "Assignment", processId, dorteZa, Constants.OPERATION_LOCAL, asgn);
			dorteZa.addInstructions2ProgramCode(transition,statement);
			// Each edge is registered at both ends: as a forward transition on the source, and as
			// a back transition plus a predecessor count on the target. removeStatesWithNoPred
			// later relies on that count.
			newState1.incrementNbPred();
			newState1.addBackTransition(transition);
			currentState.addTransition(transition);
			return newState1;

		}else if (statement.getName().equals("Break")){
			Node newState1=dorteZa.addNode();
			Transition transition = new Transition(currentState, newState1, "true",
					processId, dorteZa, Constants.OPERATION_LOCAL,
					new Val(true, dorteZa));
			dorteZa.addInstructions2ProgramCode(transition,statement);
			newState1.incrementNbPred();
			currentState.addTransition(transition);
			newState1.addBackTransition(transition);
			return newState1;
		} else if(statement.getName().equals("DoStatement")) {
			Node newState1;
			//condition
			Node currentState1=currentState;
			Node lastState=dorteZa.addNode();
			Iterator<Sequence> doSequenceIter=((DoStatement)statement).getDoSequencesIterator();
			while(doSequenceIter.hasNext()) {
				//every branch starts from the state before the loop
				newState1=currentState;
				//get condition
				Sequence sequence=doSequenceIter.next();
				compiler.syntaxblocs.Expression syntaxBlocExpression=sequence.getExpression();
				Expression expression=this.expression(syntaxBlocExpression,dorteZa);
				currentState1=dorteZa.addNode();
				Transition t;
				// A boolean-operation condition gets OPERATION_BOOLEAN. Otherwise the operation is
				// local or load, depending on whether the condition reads shared memory.
				if(expression.type()==Constants.STATEMENT_BOOLEAN_OPERATION) {
					t = new Transition(newState1,currentState1, "do_cond", processId, dorteZa, Constants.OPERATION_BOOLEAN, expression);
				} else {
					if(expression.containsLoad()==-1)
						t = new Transition(newState1,currentState1, "do_cond", processId, dorteZa, Constants.OPERATION_LOCAL, expression);
					else
						t = new Transition(newState1,currentState1, "do_cond", processId, dorteZa, Constants.OPERATION_LOAD, expression);
				}

				dorteZa.addInstructions2ProgramCode(t,syntaxBlocExpression);
				currentState1.addBackTransition(t);
				newState1.addTransition(t);
				currentState1.incrementNbPred();
				//get statements:
				Statements statements=sequence.getStatements();
				Iterator<Statement> statementsIter=statements.getStatementsIterator();
				Statement nextStatement=null;
				boolean breakFound = false;
				while(statementsIter.hasNext()) {
					nextStatement=statementsIter.next();
					if (!"Break".equals(nextStatement.getName())) {
						// lastState is passed as tail, so a break inside a nested if exits this
						// loop.
						currentState1=handleStatement(nextStatement,dorteZa,currentState1, processId, lastState);
					} else {
						breakFound = true;
						//last transition of loop leads to "break"
						Transition newTransition=new Transition(currentState1,lastState, "true", processId, dorteZa, Constants.OPERATION_LOCAL, new Val(true, dorteZa));
						dorteZa.addInstructions2ProgramCode(newTransition,nextStatement);
						lastState.incrementNbPred();
						currentState1.addTransition(newTransition);
						lastState.addBackTransition(newTransition);
						// Statements after a break in the same branch are never translated.
						break;
					}
				}

				if (breakFound==false ) {
					// This back edge has no source statement, so addInstructions2ProgramCode is
					// not called for it.
					Transition newTransition=new Transition(currentState1,currentState, "true", processId, dorteZa, Constants.OPERATION_LOCAL, new Val(true, dorteZa));
					currentState.incrementNbPred();
					currentState1.addTransition(newTransition);
					currentState.addBackTransition(newTransition);
				}
			}
			// The exit is only reachable through break edges. A loop with no break leaves
			// lastState with zero predecessors.
			return lastState;
		} else if (statement.getName().equals("IfStatement")) {
			Node newState1;
			//condition
			Node currentState1=currentState;
			Node lastState=dorteZa.addNode();
			
			Iterator<Sequence> ifSequenceIter=((IfStatement)statement).getIfSequencesIterator();
			while(ifSequenceIter.hasNext()) {
				//every branch starts from the state before the if
				newState1=currentState;
				
				//get condition
				Sequence sequence=ifSequenceIter.next();
				compiler.syntaxblocs.Expression syntaxBlocExpression=sequence.getExpression();
				Expression expression=this.expression(syntaxBlocExpression,dorteZa);
				currentState1=dorteZa.addNode();
				Transition t;
				if(expression.type()==Constants.STATEMENT_BOOLEAN_OPERATION) {
					t = new Transition(newState1,currentState1, "true", processId, dorteZa, Constants.OPERATION_BOOLEAN, expression);
				} else {
					if(expression.containsLoad()==-1)
						t = new Transition(newState1,currentState1, "true", processId, dorteZa, Constants.OPERATION_LOCAL, expression);
					else
						t = new Transition(newState1,currentState1, "true", processId, dorteZa, Constants.OPERATION_LOAD, expression);
				}
				dorteZa.addInstructions2ProgramCode(t,syntaxBlocExpression);
				currentState1.incrementNbPred();
				newState1.addTransition(t);
				currentState1.addBackTransition(t);
				
				//get statements:
				Statements statements=sequence.getStatements();
				Iterator<Statement> statementsIter=statements.getStatementsIterator();
				Statement nextStatement=null;
				int hasBreak=0;
				while(statementsIter.hasNext()) {
					nextStatement=statementsIter.next();
					if (!"Break".equals(nextStatement.getName())) {
						// tail is passed through unchanged, so a break in nested ifs still targets
						// the same enclosing loop exit.
						currentState1 = handleStatement(nextStatement,
								dorteZa, currentState1, processId, tail);
					} else {
						// tail must be non-null here, so a break inside an if needs an enclosing
						// do.
						Transition newTransition=new Transition(currentState1,tail, "true", processId, dorteZa, Constants.OPERATION_LOCAL, new Val(true, dorteZa));
						dorteZa.addInstructions2ProgramCode(newTransition,nextStatement);
						tail.incrementNbPred();
						currentState1.addTransition(newTransition);
						tail.addBackTransition(newTransition);
						hasBreak = 1;
						break;
					}

				}
				if(hasBreak==0) {
					Transition newTransition=new Transition(currentState1,lastState,"true", processId,
							dorteZa, Constants.OPERATION_LOCAL, new Val(true, dorteZa));
					lastState.incrementNbPred();
					currentState1.addTransition(newTransition);
					lastState.addBackTransition(newTransition);
					
				}
			}
		// Successors attach to the join node, whichever branch was taken.
		return lastState;
	
			
		} else if (statement.getName().equals("Skip")){
			Node newState1=dorteZa.addNode();
			Transition newTransition=new Transition(currentState,newState1,"true", processId, dorteZa, Constants.OPERATION_LOCAL, new Val(true, dorteZa));
			dorteZa.addInstructions2ProgramCode(newTransition,statement);
			newState1.addBackTransition(newTransition);
			newState1.incrementNbPred();
			currentState.addTransition(newTransition);
			return newState1;
		} else if(statement.getName().equals("Store")){
			Node newState=dorteZa.addNode();
			Store store=(Store)statement;
			Identifier identifier=getIdentifier(store.getIdentifier(),dorteZa);
			Expression expression=expression(store.getExpression(),dorteZa);
			
			Transition t;
			ST st = new ST(identifier,expression,dorteZa);
			// The edge carries the ST action; the explorer treats OPERATION_STORE edges as
			// shared-memory writes.
			t = new Transition(currentState, newState, "store",processId, dorteZa, Constants.OPERATION_STORE, st);
			// The transition is attached to the store only in error correction under PSO.
			if (Options.getMemoryModel() == Constants.MEMORY_PSO
					&& Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) {
				// Only in this mode does the ST action hold a reference back to its own
				// transition.
				st.setTransition(t);
			}
			dorteZa.addInstructions2ProgramCode(t, statement);
			newState.incrementNbPred();
			currentState.addTransition(t);
			newState.addBackTransition(t);
			return newState;
	

		} else if (statement.getName().equals("Lock")) {
			Node newState = dorteZa.addNode();
			// Lock, Unlock, Mfence and Sfence each become a single edge whose operation code and
			// action carry no operands.
			Transition t = new Transition(currentState, newState, "Lock", processId, dorteZa, Constants.OPERATION_LOCK, new LockStatement(dorteZa));
			dorteZa.addInstructions2ProgramCode(t, statement);
			newState.addBackTransition(t);
			newState.incrementNbPred();
			currentState.addTransition(t);
			return newState;
		} else if (statement.getName().equals("Unlock")) {
			Node newState=dorteZa.addNode();
			Transition t = new Transition(currentState, newState, "Unlock", processId, dorteZa, Constants.OPERATION_UNLOCK, new UnlockStatement(dorteZa));
			dorteZa.addInstructions2ProgramCode(t,statement);
			newState.addBackTransition(t);
			newState.incrementNbPred();
			currentState.addTransition(t);
			return newState;
		} else if (statement.getName().equals("Mfence")) {

			Node newState=dorteZa.addNode();
			Transition t = new Transition(currentState, newState, "Mfence", processId, dorteZa, Constants.OPERATION_MFENCE, new MfenceStatement(dorteZa));
			dorteZa.addInstructions2ProgramCode(t,statement);
			newState.addBackTransition(t);
			newState.incrementNbPred();
			currentState.addTransition(t);
			return newState;
		} else if (statement.getName().equals("Sfence")) {

			Node newState=dorteZa.addNode();
			Transition t = new Transition(currentState, newState, "Sfence", processId, dorteZa, Constants.OPERATION_SFENCE, new SfenceStatement(dorteZa));
			dorteZa.addInstructions2ProgramCode(t,statement);
			newState.addBackTransition(t);
			newState.incrementNbPred();
			currentState.addTransition(t);
			return newState;
		
		} else {
			// Dispatch is by the string from getName, so a statement kind missing from this chain
			// ends here.
			throw new InternalError("Should never pass here: unknown statement: "+statement.getName());
			 
		}
	}

	
	/**
	 * Resolves every element name(i) of the variable, looking in the globals first, so a global
	 * hides a local of the same name. indexExpressions holds one translated index expression per
	 * dimension.
	 */
	private Identifier getIdentifier(compiler.syntaxblocs.Identifier identifier, DorteZa dorteZa) {
		//create a dorteza identifier from a syntax bloc identifier
		int nbDim=identifier.getNbDimensions();
		// nbVar counts all elements of the variable, for example 4 for an array of size 4. nbDim
		// counts its index expressions.
		int nbVar=identifier.getSize();
		dorteza.Expression[] indexExpressions=new dorteza.Expression[nbDim];

		compiler.syntaxblocs.Expression[]varIndex=identifier.getVariableIndex();
		Variable []variables=new Variable[nbVar];
		String name=identifier.getVariable().toString();
		Variable var;
		for (int i = 0; i < nbVar; i++) {
			// Each element is looked up by its element name, because tables store elements, not
			// whole arrays.
			var=getGlobalVariable(name+"("+i+")");
			if(var!=null) {
			 variables[i]=var;
			} else {
				var=getLocalVariable(name+"("+i+")",dorteZa);
				if(var!=null){
					variables[i]=var;
				} else {
					throw new InternalError("Should never pass here: variable "+name+"("+i+")"+" not found");
				}

			}
		}
		for (int i = 0; i < nbDim; i++) {
			// Index expressions are translated recursively and may themselves contain loads.
			indexExpressions[i]=expression(varIndex[i],dorteZa);
		}

		return new dorteza.Identifier(identifier.getVariableName(), identifier.getVariable().isBool(), identifier.getDimensions(), nbVar, variables, indexExpressions, dorteZa);
	}

	/**
	 * @param processId set the variable varIndex from process processId to the value of its kind
	 * @param intValue
	 * @param boolValue
	 */
	public void setLocalVar(int intValue, boolean boolValue, int processId, int varIndex) {
		// Relies on the controlGraphs position being equal to processId, as created in
		// createControlGraphs.
		this.controlGraphs.elementAt(processId).setLocalVar(intValue, boolValue, varIndex);
	}
	
	
	
	/**
	 * Callers pass both values; only the one matching the variable's kind is stored.
	 */
	public void setGlobalVar(int intValue, boolean boolValue, int varIndex) {
		// A variable holds one kind of value, so only the setter of its kind is called.
		if (this.globalVariables.elementAt(varIndex).isBool())
			this.globalVariables.elementAt(varIndex).setValue(boolValue);
		else
			this.globalVariables.elementAt(varIndex).setValue(intValue);
	}

	/**
	 * Set the variable varId to value
	 * @param varId
	 * @param value
	 */
	public void setGlobalVar(int varId, int value) {
		// No kind check is made; the caller must pick the overload that matches the variable.
		this.globalVariables.elementAt(varId).setValue(value);
	}
	
	
	public void setGlobalVar(int varId, boolean value) {
		this.globalVariables.elementAt(varId).setValue(value);
	}
	
	
	public Variable getGlobalVar(int indexVar) {
		return this.globalVariables.elementAt(indexVar);
	}
	
	
	
	/**
	 * Linear search by element name; returns the first match, or null when no global has that
	 * name.
	 */
	private Variable getGlobalVariable(String name) {
		Iterator<Variable> iterator=this.globalVariables.iterator();
		Variable var;
		while(iterator.hasNext()){
			var=iterator.next();
			if(var.getName().equals(name)){
				return var;
			}
		}
		return null;
	}
	
	private Variable getLocalVariable(String name,DorteZa dorteZa){
		return dorteZa.getLocalVariable(name);
	}
	
	/**
	 * Translates syntax expressions recursively, bottom-up. > and >= reuse LT and LE with their
	 * operands swapped, so 5 > 3 becomes LT(3, 5) and x >= y becomes LE(y, x).
	 */
	private dorteza.Expression expression(compiler.syntaxblocs.Expression expression, DorteZa currentGraph){
		//create a dorteZa Expression from a Syntax Bloc Expression
		dorteza.Expression retExpression;
		
		if (expression.getName().equals("Binary")) {
			Binary binary=(Binary)expression;
			dorteza.Expression expr1=expression(binary.getExpression1(),currentGraph);
			dorteza.Expression expr2=expression(binary.getExpression2(),currentGraph);
			String stringOp=binary.getOperator().getOperatorString();
			if(stringOp.equals("<=")) {
				retExpression=new dorteza.actions.LE(expr1,expr2,currentGraph);
			} else if(stringOp.equals("<")) {
				retExpression=new dorteza.actions.LT(expr1,expr2,currentGraph);
			} else if(stringOp.equals("==")) {
				retExpression=new dorteza.actions.EQ(expr1,expr2,currentGraph);
			} else if(stringOp.equals(">")) {
				retExpression=new dorteza.actions.LT(expr2,expr1,currentGraph);
			} else if(stringOp.equals(">=")) {
				retExpression=new dorteza.actions.LE(expr2,expr1,currentGraph);
			} else if(stringOp.equals("+")) {
				retExpression=new dorteza.actions.Add(expr1,expr2,currentGraph);
			} else if(stringOp.equals("-")) {
				retExpression=new dorteza.actions.Sub(expr1,expr2,currentGraph);
			} else if(stringOp.equals("*")) {
				retExpression=new dorteza.actions.Mul(expr1,expr2,currentGraph);
			} else if(stringOp.equals("/")) {
				retExpression=new dorteza.actions.Div(expr1,expr2,currentGraph);
			} else if(stringOp.equals("!")) {
			    // ! is unary; it is handled in the Unary branch below.
			    throw new InternalError("Should never pass here: ! is not a binary operator");
			} else if(stringOp.equals("!=")) {
				retExpression=new dorteza.actions.NE(expr1,expr2,currentGraph);	
			} else if(stringOp.equals("&&")) {
				retExpression=new dorteza.actions.And(expr1,expr2,currentGraph);
			} else if(stringOp.equals("||")) {
				retExpression=new dorteza.actions.Or(expr1,expr2,currentGraph);
			}else {
				throw new InternalError("Should never pass here: unknown binary: "+binary.display());
			}
			
		} else if (expression.getName().equals("Load")){
			// Every element of the array is recorded as loaded, not just one. The index is an
			// expression evaluated only during exploration.
			Load load=(Load)expression;
			Identifier identifier=getIdentifier(load.getIdentifier(), currentGraph);
			dorteza.Expression varIndex=expression(load.getExpression(), currentGraph);
			retExpression = new LD(identifier,varIndex,currentGraph);
			Variable[] variables = identifier.getVariables();
			// initProcesses later turns these recorded variables into the process's
			// loaded-variable set.
			for (Variable v: variables) {
				currentGraph.addLoadedVar(v);
			}
		} else if (expression.getName().equals("LoadVal")){
			LoadVal load = (LoadVal) expression;
			Identifier identifier = getIdentifier(load.getIdentifier(), currentGraph);
			retExpression = new LDV(identifier, currentGraph);
			Variable[] variables = identifier.getVariables();
			for (Variable v: variables) {
				currentGraph.addLoadedVar(v);
			}
		}  else if (expression.getName().equals("Identifier")) {
			retExpression = getIdentifier((compiler.syntaxblocs.Identifier) expression, currentGraph);
		}  else if (expression.getName().equals("Unary")){
			Unary unary=(Unary)expression;
			dorteza.Expression expr1=expression(unary.getExpression(),currentGraph);
			String stringOp=unary.getOperator().getOperatorString();
			if (stringOp.equals("!")) {
				// A negated load becomes LDDIFF around the LD itself. The cast holds because a
				// Load always translates to LD in the branch above.
				if (unary.getExpression().getName().equals("Load")) {
					LD ld = (LD) expr1;
					retExpression = new LDDIFF(ld, currentGraph);
				} else {
					retExpression = new Not(expr1, currentGraph);
				}
			} else {
				//TODO: MINUS UNARY NOT SUPPORTED
				throw new InternalError("Should never pass here: unknown expression type: "+expression.getName());
			}
		}  else if (expression.getName().equals("Value")){
			Value value=(Value)expression;
			dorteza.Expression retVal;
			// The value's declared type selects the boolean or the integer Val constructor.
			if(value.getType()==Types.BOOLEAN) {
				retVal=new dorteza.actions.Val(value.getBoolValue(), currentGraph);
			} else {
				retVal=new dorteza.actions.Val(value.getIntValue(), currentGraph);
			}
			retExpression=retVal;
		}		
		
		
		else {
			throw new InternalError("Should never pass here: unknown expression type: "+expression.getName());
		}
		return retExpression;
	}
	
	/**
	 * Writes one dot file per process, named P0, P1 and so on, then converts each one to a PDF.
	 */
	public void printDotFiles() {
		for (int processNbr = 0; processNbr < controlGraphs.size(); processNbr++)
			printToDotFile("P" + Integer.toString(processNbr), processNbr);
	}

	/**
	 * Printing mutates the graph: removeStatesWithNoPred runs before the dot text is built. exec
	 * starts the dot command without waiting for it. Any failure is only printed to standard
	 * output.
	 */
	private void printToDotFile(String filename, int processId) {
		String path = Constants.TEMP_DIR+Constants.SEPARATOR+Constants.TEMP_DIR_MAIN+Constants.SEPARATOR;
		File temp = new File(path + filename + ".dot");	
		DorteZa dorteZa = controlGraphs.elementAt(processId);
		dorteZa.removeStatesWithNoPred();
		String dot = dorteZa.toDot(processId);
		try {
			FileWriter writer = new FileWriter(temp);
			writer.write(dot);
			writer.close();
			String command = Options.getDotCommand()+" -Tpdf " + path + filename + ".dot" + " -o " + path + filename+".pdf";
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			System.out.println("Output writing not successfull");
			System.out.println(e);
		}
		
	}
	
	/**
	 * deleteUseLessNodes is repeated on each graph until it reports no change, because one
	 * deletion can make other nodes removable. mapControlLoc2NodeNb is then called on the final
	 * graph.
	 */
	public void deleteUseLessNodes() {

		Iterator<DorteZa> it = controlGraphs.iterator();
		while (it.hasNext()) {
			DorteZa curr = it.next();
			while(curr.deleteUseLessNodes()){}
			curr.mapControlLoc2NodeNb();
			
		}
	}

	/**
	 * Built from initialVariableValues, so the memory holds the declared values, whatever
	 * setGlobalVar has changed since. Each slot is keyed by the variable id.
	 */
	public Memory initMemory() {
		Memory mem = new Memory(initialVariableValues.size());
		for (int i = 0; i < initialVariableValues.size(); i++) {
			Variable var = initialVariableValues.elementAt(i);
			MemoryVariable memVar;
			if (var.isBool()) {
				memVar = new MemoryVariable(var.getBoolValue(),var.getId());
			} else {
				memVar = new MemoryVariable(var.getIntValue(),var.getId());
			}
			mem.setMemory(memVar);
		}
		return mem;
	}

	/**
	 * Process i gets graph i, its local-variable count, its loaded variables and its initial local
	 * values. All of these are converted into MemoryVariable objects.
	 */
	public modelchecker.Process[] initProcesses() {
		modelchecker.Process[] p = new modelchecker.Process[controlGraphs.size()];
		for(int i = 0; i < controlGraphs.size(); i++) {
			DorteZa graph = controlGraphs.elementAt(i);
			p[i] = new modelchecker.Process(i, graph.getNbLocalVars(), graph);

			HashSet<MemoryVariable> loadedVars = new HashSet<MemoryVariable>();
			HashSet<Variable>ldVars = graph.getLoadedVars();
			// A graph may return null here. The process then still receives an empty set.
			if (ldVars != null) {

				for (Variable v: ldVars) {
					MemoryVariable mv;
					if (v.isBool()) {
						// The loaded variable's current value is used, not a stored initial copy.
						mv = new MemoryVariable(v.getBoolValue(), v.getId());
					} else {
						mv = new MemoryVariable(v.getIntValue(),v.getId());
					}
					loadedVars.add(mv);
				}
			}
			p[i].setLoadedVars(loadedVars);

			MemoryVariable[] localVars = new MemoryVariable[graph.getNbLocalVars()];
			for (int j = 0; j <graph.getNbLocalVars() ; j++) {
				// Locals come from the graph's initial local values, by position j.
				Variable var = graph.getInitialLocalVariableAt(j);
				MemoryVariable memVar;
				if (var.isBool()) {
					memVar = new MemoryVariable(var.getBoolValue(), var.getId());
				} else {
					memVar = new MemoryVariable(var.getIntValue(), var.getId());
				}
				localVars[j] = memVar;
			}
			p[i].setLocalVars(localVars);
		}
		return p;
		
	}
	
	/**
	 * TSO gives one buffer per process. PSO gives one per process and global element, for
	 * example 3 processes and 4 globals give 12 buffers. Any other memory model throws.
	 */
	public Buffer[] initBuffer(int buffer_type) {
		Buffer[] b;
		int size;
		if (buffer_type == Constants.MEMORY_TSO) {
			//one buffer per process
			size = controlGraphs.size();
		} else if (buffer_type == Constants.MEMORY_PSO) {
			//one buffer per process and global variable
			size = controlGraphs.size()*globalVariables.size();
		} else {
			throw new InternalError("Should never pass here: Error initializing buffers");
		}
		// Each slot gets its own Buffer instance.
		b = new Buffer[size];
		for (int i = 0; i < size; i++) {
			b[i] = new Buffer();
		}
		return b;
	}
	
	public Iterator<DorteZa> getDorteZaIterator(){
		return this.controlGraphs.iterator();
	}
	
	public DorteZa getDorteZa(int i) {
		// An index at or beyond the size returns null; a negative index makes elementAt throw.
		if (i < controlGraphs.size()) {
			return this.controlGraphs.elementAt(i);
		} else {
			return null;
		}
	}
	
	
	public int getGlobalVariableNumber(){
		return this.globalVariables.size();
	}
}
