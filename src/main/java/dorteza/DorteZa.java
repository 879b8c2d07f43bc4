package dorteza;

import buffer.Buffer;

import compiler.syntaxblocs.Declaration;
import compiler.syntaxblocs.Declarations;
import compiler.syntaxblocs.Instruction;
import compiler.syntaxblocs.Statement;

import dorteza.actions.MfenceStatement;
import dorteza.actions.SfenceStatement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import options.Constants;

/**
 * This class represents the CFG of each process. 
 * <p>
 * Each CFG contains a set of nodes, a set of initial nodes, a set of local variables (thread-local storage),
 * and translation table from transitions to their program code.
 *
 */
public class DorteZa
{
    // In DorteZa you have a set of nodes and a set of local variables
    // for a given process. Local means local to that control graph. This is
    // not necessarily process local.

    private Vector<Node> nodes;
    /**
     * Values are positions in nodes; deleteUseLessNodes passes them to nodes.elementAt.
     */
    private HashSet<Integer> initialNodes;
    private Vector<Variable> localVariables;
    private Vector<Variable> initialVariableValues;
    /**
     * Maps a node number (getNbNode) to that node's position in nodes. Filled by
     * mapControlLoc2NodeNb and extended by putMfence and putSfence.
     */
    private HashMap<Integer, Integer> controlLoc2NodeNb;

    /** Unique identifier for each added node */
    private int nextNodeId = 0;

    private int nbProcess;

    private HashMap<Transition, Vector<Instruction>> transitions2ProgramCode;

    /**
     * A HashSet, so adding the same variable twice keeps one entry.
     */
    private HashSet<Variable> loadedVars;

    /** cGs is used for accessing global variables */
    private ControlGraphs cGs;
    
        /** 
         * Creates a new control graph.
         * @param declarations thread-local variables that belong to this control graph.
         * @param nbProcess process identifier.
         * @param cGs all control graphs.
         */
    public DorteZa(Declarations declarations, int nbProcess,
        ControlGraphs cGs)
    {
        nodes = new Vector<Node>();
        initialNodes = new HashSet<Integer>();
        localVariables = new Vector<Variable>();
        initialVariableValues = new Vector<Variable>();
        controlLoc2NodeNb = new HashMap<Integer, Integer>();
        this.nbProcess = nbProcess;
        transitions2ProgramCode = new HashMap<Transition, Vector<Instruction>>();
        loadedVars = new HashSet<Variable>();
        this.cGs = cGs;
        initLocalVariables(declarations);
    }

    /** Fill controlLoc2NodeNb */
    public void mapControlLoc2NodeNb()
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            // Entries are overwritten, never cleared, so keys of nodes no longer in the vector
            // stay. Example: nodes numbered 0, 3, 7 give {0→0, 3→1, 7→2}.
            controlLoc2NodeNb.put(nodes.elementAt(i).getNbNode(), i);
        }
    }

    public int getNbProcess()
    {
        return nbProcess;
    }

    public int getNbLocalVars()
    {
        return localVariables.size();
    }
    
    public Variable getLocalVariableAt(int index)
    {
    	return localVariables.elementAt(index);
    }    

    public void addLoadedVar(Variable l)
    {
        loadedVars.add(l);
    }

    public HashSet<Variable> getLoadedVars()
    {
        // Returns the live set, so changes by callers affect this graph.
        return loadedVars;
    }

    public Variable getInitialLocalVariableAt(int pos)
    {
        // Same position as in localVariables; the setLocalVar methods never touch this vector.
        return initialVariableValues.elementAt(pos);
    }

    /**
     * Linear scan that returns the first name match, or null when none matches. getLocalVar throws
     * instead.
     */
    public Variable getLocalVariable(String name)
    {
    	for (int i = 0; i < localVariables.size(); i++)
    		if (localVariables.elementAt(i).getName().equals(name))
    			return localVariables.elementAt(i);
    	return null;
    }

    /** generates a Dot representation */
    public String toDot()
    {
        StringBuffer tmpBuffer = new StringBuffer();
        Iterator<Node> it = nodes.iterator();
        
        tmpBuffer.append("digraph B {");
        tmpBuffer.append('\n');
        tmpBuffer.append("nodesep=0.7");
        tmpBuffer.append('\n');
        
        tmpBuffer.append("initial [shape=plaintext,label=\"\"];\n");
        // The entry arrow always targets the DOT id 0; initialNodes is not consulted.
        tmpBuffer.append("initial -> 0").append("\n");
        
        while (it.hasNext())
        {
            Node node = it.next();
            // Nodes flagged as false nodes are left out of the drawing.
            if (!node.isFalseNode())
                tmpBuffer.append(node.toDot());
        }
        tmpBuffer.append("}");

        return tmpBuffer.toString();
    }
    
    /** generates a Dot representation */
    public String toDot(int num)
    {
        StringBuffer tmpBuffer = new StringBuffer();
        Iterator<Node> it = nodes.iterator();
        
        // The graph name carries num, so several graphs written together get distinct names.
        tmpBuffer.append("digraph B"+Integer.toString(num)+" {");
        tmpBuffer.append('\n');
        tmpBuffer.append("nodesep=0.7");
        tmpBuffer.append('\n');
        
        tmpBuffer.append("initial [shape=plaintext,label=\"\"];\n");
        tmpBuffer.append("initial -> 0").append("\n");
        
        while (it.hasNext())
        {
            Node node = it.next();
            if (!node.isFalseNode())
                tmpBuffer.append(node.toDot());
        }
        tmpBuffer.append("}");

        return tmpBuffer.toString();
    }    

    /**
     * Add a new node specifying no predecessors. Sets nextNodeId as a unique
     * identifier.
     * 
     * @return a newly added node.
     */
    public Node addNode()
    {
        // Numbers come from a counter and are never reused. Number and position agree only until
        // nodes.remove in deleteUseLessNodes or matchStates shifts later nodes.
        Node n = new Node(nextNodeId);
        nextNodeId++;
        nodes.add(n);
        return n;
    }

    /**
     * @return the number of nodes
     */
    public int getNodesSize()
    {
        return nodes.size();
    }

    /**
     * @param nb
     *          Node number
     * @return the node given its number (i.e. index in the node array)
     */
    public Node getNode(int nb)
    {
        // An out-of-range nb reaches elementAt, which throws ArrayIndexOutOfBoundsException.
        return nodes.elementAt(nb);
    }

    /** 
     * @param controlLocationNb control location.
     * @return the node with the given control location
     */
    public Node getControlLocationNode(int controlLocationNb)
    {
        // Needs mapControlLoc2NodeNb to have run first; an unmapped location throws InternalError.
        if (controlLoc2NodeNb.containsKey(controlLocationNb))
            return nodes.elementAt(controlLoc2NodeNb.get(controlLocationNb));
        else
            throw new InternalError("Should never pass here: control location: "
                    + controlLocationNb + " not in dorteZa");
    }

    /**
     * @return iterator over the Set of initial nodes
     */
    public Iterator<Integer> getInitialNodesIterator()
    {
        return initialNodes.iterator();
    }

    /**
     * @return iterator over the nodes.
     */
    public Iterator<Node> getNodesIterator()
    {
        return nodes.iterator();
    }

    /**
     * Adds the given node to the initial nodes.
     * 
     * @param nodeIndex
     *          index of the node to set as initial
     */
    public void setInitial(int nodeIndex)
    {
        // Repeated indexes collapse into one entry of the HashSet.
        initialNodes.add(nodeIndex);
    }

    public void addTransition(int source, int target)
    {
    }

    /**
     * Add a transition to the node selected by nodeIndex
     * 
     * @param trans
     *          Transition to add
     * @param nodeIndex
     *          index of the node to add the transition
     */
    public void addTransition(Transition trans, int nodeIndex)
    {
        // nodeIndex is a position in nodes, not a node number.
        nodes.elementAt(nodeIndex).addTransition(trans);
    }

    /**
     * Creates a list of local variables local to this process.
     * 
     * @param decls local declarations.
     */
    private void initLocalVariables(Declarations decls)
    {
        // A null list means the graph has no local variables.
        if (decls == null) // no local declarations
            return;

        for (Iterator<Declaration> it = decls.iterator(); it.hasNext();)
        {
            Variable currentVar;
            Declaration declaration = it.next();
            String name = declaration.getName();

            // Each array element becomes its own variable. Example: a declaration x of size 3 adds
            // x(0), x(1), x(2).
            for (int i = 0; i < declaration.getSize(); ++i)
            {
                String localName = name + "(" + i + ")";

                // The index given is the current size, so each variable's index equals its
                // position in localVariables.
                if (declaration.getType().isBool())
                    currentVar = new Variable(localVariables.size(),
                        declaration.getValue(i).getBoolValue(), localName);
                else if (declaration.getType().isInteger())
                    currentVar = new Variable(localVariables.size(),
                        declaration.getValue(i).getIntValue(), localName);
                else
                    throw new InternalError(
                        "Should never pass here: Variable must be initialized");
                localVariables.add(currentVar);
                // Stores a clone rather than the same object, at the same position as in
                // localVariables.
                initialVariableValues.add((Variable) currentVar.clone());
            }
        }
    }

    /**
     * Remove a node from the graph (not the visible nodes)
     * 
     * @param n
     *          node to remove
     */
    public void removeNode(Node n)
    {
        // A node not in the vector gives -1, and setElementAt then throws
        // ArrayIndexOutOfBoundsException.
        int pos = nodes.indexOf(n);

        // we put a fake node to keep the node ordering for transition indices
        nodes.setElementAt(new Node(), pos);
    }

    public Variable getLocalVar(compiler.syntaxblocs.Variable var)
    {
        // Matched against names built in initLocalVariables, such as x(0).
        String name = var.toString();

        for (Variable currentVar : localVariables)
            if (currentVar.getName().equals(name))
                return currentVar;

        // Unlike getLocalVariable, an unknown name throws rather than returning null.
        throw new InternalError("Should never pass here: local variable \""
            + name + "\" does not exists");
    }

    /**
     * @param localVarIndex
     *          index of the local var to set
     * @param intValue
     *          value to set to the local var
     */
    public void setLocalVar(int localVarIndex, int intValue)
    {
        localVariables.elementAt(localVarIndex).setValue(intValue);
    }

    /**
     * Set a local variable to the given boolean value
     * 
     * @param localVarIndex
     *          index of the local var to set
     * @param value
     *          value to set
     */
    public void setLocalVar(int localVarIndex, boolean value)
    {
        localVariables.elementAt(localVarIndex).setValue(value);
    }

    /**
     * Set a local variable to the given value of its kind
     * 
     * @param value
     *          value to set to an integer variable
     * @param boolValue
     *          value to set to a boolean variable
     * @param localVarIndex
     *          index of the local var to set
     */
    public void setLocalVar(int value, boolean boolValue, int localVarIndex)
    {
        // Parameter order differs from the other setters: value first, index last. A variable
        // holds one kind of value, so only the setter of its kind is called.
        if (localVariables.elementAt(localVarIndex).isBool())
            localVariables.elementAt(localVarIndex).setValue(boolValue);
        else
            localVariables.elementAt(localVarIndex).setValue(value);
    }

    /**
     * Adds program code to the given transition.
     * 
     * @param t transition.
     * @param instruction program code to add.
     */
    public void addInstructions2ProgramCode(Transition t, Instruction instruction)
    {
        // to preserve the order of instructions
        if (transitions2ProgramCode.containsKey(t))
        {
            // contains uses equals, so an instruction already listed for t is not added again and
            // the first position is kept. An instruction that is not a Statement is cast to
            // Expression and otherwise throws ClassCastException.
            Vector vec = transitions2ProgramCode.get(t);

            if (instruction instanceof Statement)
            {
                Statement stmt = (Statement) instruction;
                if (!vec.contains(stmt))
                    vec.add(stmt);
            }
            else
            {
                compiler.syntaxblocs.Expression expr = (compiler.syntaxblocs.Expression) instruction;
                if (!vec.contains(expr))
                    vec.add(expr);
            }
        }
        else
        {
            Vector<Instruction> vec = new Vector<Instruction>();
            vec.add(instruction);
            transitions2ProgramCode.put(t, vec);
        }
    }

    /**
     * Identify and merge useless nodes (i.e. skip or label nodes) in order to have a smaller graph size.
     * 
     * @return <code>true</code> if a useless node has been found.
     */
    public boolean deleteUseLessNodes()
    {
        HashSet<Node> alreadyAdded = new HashSet<Node>();
        LinkedList<Node> toVisit = new LinkedList<Node>();
        boolean changed = false;

        // Prunes nodes with no predecessors first, so they are not visited.
        removeStatesWithNoPred();

        // alreadyAdded is shared across all initial nodes, so each node is handled at most once in
        // total.
        for (Integer currentNode : initialNodes)
        {
            Node currentCfgNode = nodes.elementAt(currentNode);

            toVisit.add(currentCfgNode);
            while (!toVisit.isEmpty())
            {
                Node n = toVisit.removeFirst();

                if (alreadyAdded.contains(n))
                    continue;

                alreadyAdded.add(n);
                // Only a node whose sole outgoing transition is labelled "true" absorbs its
                // target.
                if (n.getNbSuccessors() == 1)
                {
                    Iterator<Transition> trans = n.getTransitionsIterator();

                    Transition trueTrans = trans.next();

                    // a single 'true' transition: merge its target into the current node
                    if (trueTrans.getLabel().equals("true"))
                    {
                        Node child = trueTrans.getTargetNode();
                        n.merge(child);

                        // Node number 0 is never removed. Any other node left with no predecessor
                        // after the merge is dropped.
                        if (n.getNbPred() == 0 && n.getNbNode() != 0)
                            nodes.remove(n);

                        if (child.getNbPred() == 0 && child.getNbNode() != 0)
                            nodes.remove(child);

                        changed = true;
                    }
                }

                // Successors are read after any merge, so they reflect the transitions n holds
                // now.
                Iterator<Transition> successors = n.getTransitionsIterator();
                while (successors.hasNext())
                {
                    Transition currentTrans = successors.next();
                    Node successor = currentTrans.getTargetNode();

                    toVisit.add(successor);
                }
            }
        }

        return changed;
    }
    
    /**
     * Merge equivilant nodes. The code is fairly inefficient -- can be enhanced
     * if need be later.
     * 
     * @return <code>true</code> if a useless node has been found.
     */
    public boolean matchStates()
    {
        boolean changed = false;

        removeStatesWithNoPred();

        for (int i = 0; i < nodes.size(); i++)
        {
            Node stateI = nodes.elementAt(i);

            for (int j = i + 1; j < nodes.size(); j++)
            {
                boolean match = true;
                Node stateJ = nodes.elementAt(j);

                // Nodes with no predecessors, except node number 0, are not merged.
                if ((stateI.getNbPred() == 0) && (stateI.getNbNode() != 0))
                    continue;
                if ((stateJ.getNbPred() == 0) && (stateJ.getNbNode() != 0))
                    continue;
                // Nodes match when both have the same number of successors and every transition of
                // stateI has one in stateJ with the same target number and label.
                if (stateI.getNbSuccessors() != stateJ.getNbSuccessors())
                    continue;

                Iterator<Transition> itI = stateI.getTransitionsIterator();
                while (itI.hasNext())
                {
                    Transition currentTrans = itI.next();

                    if (!stateJ.containsTransitionAt(currentTrans.
                            getTargetNode().getNbNode(), currentTrans.getLabel()))
                        match = false;
                }

                if (!match)
                    continue;

                // Every incoming transition of stateJ is redirected to stateI, and both
                // predecessor counts are adjusted.
                Iterator<Transition> itJ = stateJ.getBackTransitionsIterator();
                while (itJ.hasNext())
                {
                    Transition currentTrans = itJ.next();
                    itJ.remove();
                    currentTrans.setTargetNode(stateI);
                    stateI.addBackTransition(currentTrans);
                    stateI.incrementNbPred();
                    stateJ.decrementNbPred();
                }

                // Targets of stateJ's outgoing transitions drop them as back transitions, so
                // nothing still points back to stateJ.
                Iterator<Transition> itK = stateJ.getTransitionsIterator();
                while (itK.hasNext())
                {
                    Transition currentTrans = itK.next();
                    Node nextNode = currentTrans.getTargetNode();
                    nextNode.removeBackTransition(currentTrans);
                }

                // Removing shifts the positions of later nodes in nodes.
                nodes.remove(stateJ);
                changed = true;
            }
        }

        return changed;
    }


    /**
     * Remove all such nodes having no predecessor.
     */
    public void removeStatesWithNoPred()
    {
        Iterator<Node> it = nodes.iterator();

        while (it.hasNext())
        {
            Node current = it.next();
            // Keeps false nodes, node number 0 and any node that has a predecessor.
            if (current.isFalseNode() || (current.getNbNode() == 0) ||
                    (current.getNbPred() != 0))
                continue;

            it.remove();
        }
    }

    /**
     * Creates a mfence transition.
     *
     * @param beforeTrans transition to put mfence.
     * @return the newly created mfence transition.
     */
    public Transition putMfence(Transition beforeTrans)
    {
        // The old target is read before beforeTrans is redirected. The result is source
        // -beforeTrans-> nInsert -Mfence-> old target.
        Node sSuccessor = beforeTrans.getTargetNode();

        Node nInsert = addNode();

        beforeTrans.setTargetNode(nInsert);
        nInsert.addBackTransition(beforeTrans);
        nInsert.incrementNbPred();

        sSuccessor.removeBackTransition(beforeTrans);

        Transition t0 = new Transition(nInsert, sSuccessor, "Mfence", nbProcess,
            this, Constants.OPERATION_MFENCE, new MfenceStatement(this));

        nInsert.addTransition(t0);
        sSuccessor.addBackTransition(t0);

        // The new node's value is the current map size. Example: a map with 10 entries stores 10.
        controlLoc2NodeNb.put(nInsert.getNbNode(), controlLoc2NodeNb.size());

        return t0;
    }

    /**
     * Creates a sfence transition.
     *
     * @param afterTrans transition to put sfence.
     * @return the newly created sfence transition.
     */
    public Transition putSfence(Transition afterTrans)
    {
        // The result is old source -Sfence-> nInsert -afterTrans-> old target. t0 is built before
        // afterTrans is moved.
        Node sPredecessor = afterTrans.getSourceNode();

        Node nInsert = addNode();

        Transition t0 = new Transition(sPredecessor, nInsert, "Sfence", nbProcess,
            this, Constants.OPERATION_SFENCE, new SfenceStatement(this));

        afterTrans.setSourceNode(nInsert);
        nInsert.incrementNbPred();

        nInsert.addBackTransition(t0);
        nInsert.addTransition(afterTrans);

        sPredecessor.removeTransition(afterTrans);
        sPredecessor.addTransition(t0);

        controlLoc2NodeNb.put(nInsert.getNbNode(), controlLoc2NodeNb.size());

        return t0;
    }

    public Transition removeMfenceTransition(Transition mfence)
    {
        Node source = mfence.getSourceNode();
        Node target = mfence.getTargetNode();

        // The mfence's source node must have exactly one incoming transition, the one putMfence
        // redirected into it.
        if (source.getBackTransitions().size() != 1)
            throw new InternalError("number of backtransitions of a source "
                + "state of mfence must be 1, but is "
                + source.getBackTransitions().size());

        Transition before = source.getBackTransitions().firstElement();

        // Bypasses the mfence. Its node stays in nodes until confirmMfenceRemoval.
        before.setTargetNode(target);
        target.removeBackTransition(mfence);
        target.addBackTransition(before);

        return before;
    }

    public Transition removeSfenceTransition(Transition sfence)
    {
        Node source = sfence.getSourceNode();
        Node target = sfence.getTargetNode();

        // The sfence's target node must have exactly one outgoing transition, the one putSfence
        // moved onto it.
        if (target.getTransitions().size() != 1)
            throw new InternalError("number of transitions of a destination "
                + "state of sfence must be 1, but is "
                + target.getTransitions().size());

        Transition after = target.getTransitions().firstElement();

        source.removeTransition(sfence);
        source.addTransition(after);
        after.setSourceNode(source);

        return after;
    }

    /** Reinserts mfence to its original position. */
    public void reinsertMfenceOperation(Transition mfence, Transition toReplace)
    {
        Node source = mfence.getTargetNode();
        Node target = toReplace.getSourceNode();

        // A mismatch only prints a message; execution continues.
        if (!source.equals(toReplace.getTargetNode()))
            System.out.println("should be the same target nodes");

        mfence.setTargetNode(target);
        source.removeBackTransition(mfence);
        source.addBackTransition(toReplace);
    }

    /** Reinserts sfence to its original position. */
    public void reinsertSfenceOperation(Transition sfence, Transition toReplace)
    {
        Node source = sfence.getSourceNode();
        Node beforeSource = toReplace.getSourceNode();
        Node afterSource = toReplace.getTargetNode();

        // A mismatch only prints a message; execution continues.
        if (!source.equals(beforeSource))
            System.out.println("should be the same source nodes");

        sfence.setSourceNode(afterSource);
        source.removeTransition(sfence);
        source.addTransition(toReplace);
    }

    public void confirmMfenceRemoval(Transition mfence)
    {
        // Replaced through removeNode, so the positions of other nodes do not change.
        removeNode(mfence.getSourceNode());
    }

    public void confirmSfenceRemoval(Transition sfence)
    {
        removeNode(sfence.getTargetNode());
    }

    /** Sets the global variable at index varIndex to the given value of its kind. */
    public void setGlobalVar(int value, int varIndex, boolean boolValue)
    {
        // cGs takes its arguments in a different order: value, boolValue, varIndex.
        cGs.setGlobalVar(value, boolValue, varIndex);
    }

    /** 
     * Returns global variable.
     * @param varToLoad variable to be loaded.
     * @return variable to be loaded.    
     */
    public Variable getVariable(Identifier varToLoad)
    {
        int[] dimensions = varToLoad.getDimensions();
        Expression[] indexExpressions = varToLoad.getIndexExpressions();
        // Needs at least one dimension; an empty index array throws when the last index is read.
        int length = dimensions.length;
        int postDimension = 0;        
        int i;

        // Row-major, as the initializer lays the values out: each index but the last is added,
        // then multiplied by the next dimension; the last is added at the end.
        // Example: dimensions {3,4} with indexes (2,1) give 2*4 + 1 = 9.
        for (i = 0; i < length - 1; ++i)
            postDimension = (postDimension +
                indexExpressions[i].evaluateInt((Buffer) null)) * dimensions[i + 1];
        postDimension += indexExpressions[i].evaluateInt((Buffer) null);

        return varToLoad.getVariable(postDimension);
    }
}
