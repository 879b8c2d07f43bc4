package dorteza;

import buffer.Buffer;

import java.util.Vector;

/**
 * A transition in a control graph (a control flow) between two nodes, carrying
 * an action.
 */
public class Transition implements Cloneable
{

    /**
     * The source node which points to this transition.
     */
    private Node sourceNode;
    /**
     * the node this transition points to.
     */
    private Node targetNode;
    /**
     * a label (non standard). It is useful for displaying a label in a viewer.
     */
    private String label;
    /**
     * The number of process it is associated to.
     */
    private int nbProcess;
    /**
     * so that the control graph can be accessed from within.
     */
    private DorteZa cG;
    /**
     * the transition's type
     */
    private int type;
    /**
     * what action is considered
     */
    private Action action;

    /**
     * whether this transition is desired to be atomic
     */
    private boolean atomicFlag = false;

    /**
     * multiplier of the linear congruential hash
     */
    private static final int MULTIPLIER = 1103515245;
    /**
     * increment value
     */
    private static final int INCREMENT = 12345;

    /**
     * It initializes all fields. With no label and no correct information, this
     * should only be used when building arrays of transitions that will be
     * instantiated when building the graph
     */
    public Transition()
    {
	// type keeps its default 0 and action stays null, so getLabel, hashCode, equals, clone and the
	// delegating methods fail on such a transition; toString returns an empty string while the
	// nodes are null.
	this.sourceNode = null;
	this.targetNode = null;
	this.label = new String();
	this.nbProcess = -1;
	this.cG = null;
	this.action = null;
	this.atomicFlag = false;
    }

    /**
     * It is used when building the transitions while parsing the automata file
     * and during the creation of the transitions and the nodes in the control
     * graph.
     * 
     * @param newSrcNode
     *            the source
     * @param newDstNode
     *            the destination node
     * @param newLabel
     *            the label
     * @param newNbProc
     *            the associated process
     * @param cG
     *            the overall DorteZa
     * @param newType
     *            the type of transition
     * @param newAction
     *            the action at hand
     */
    public Transition(Node newSrcNode, Node newDstNode, String newLabel,
	    int newNbProc, DorteZa cG, int newType, Action newAction)
    {
	this.sourceNode = newSrcNode;
	this.targetNode = newDstNode;
	// new String(newLabel) throws NullPointerException on a null label, so the label field is
	// never null after this constructor.
	this.label = new String(newLabel);
	this.nbProcess = newNbProc;
	this.cG = cG;
	this.type = newType;
	this.action = newAction;
	this.atomicFlag = false;
    }

    /**
     * setter for the atomic flag
     * 
     * @param atomic
     *            whether transition desired atomic
     */
    public void setAtomicFlag(boolean atomic)
    {
	this.atomicFlag = atomic;
    }

    /**
     * getter for the atomic flag
     * 
     * @return the atomic flag
     */
    public boolean getAtomicFlag()
    {
	return this.atomicFlag;
    }

    /**
     * setter for the control graph
     * 
     * @param cG
     *            the control graph to set in
     */
    public void setDorteZa(DorteZa cG)
    {
	this.cG = cG;
    }

    /**
     * @return the control graph the transition is part of
     */
    public DorteZa getDorteZa()
    {
	return cG;
    }

    /**
     * @return the required action
     */
    public Action getAction()
    {
	return action;
    }

    /**
     * simply transforms the transition in a String.
     * 
     * @return the string for the transition, includes its action
     */
    public String toString()
    {
	// The label field only gates the output; the text is built from node numbers and the action,
	// for example 3 -x> 4.
	if (sourceNode == null || targetNode == null || label == null)
	    return new String();
	else
	    return sourceNode.getNbNode() + " -" + action.toString() + "> "
		    + targetNode.getNbNode();
    }

    /**
     * @return a label where the process number is added before ": ".
     */
    public String getLabelGlobalDot()
    {
	// The label field is not printed; with process 2 the result is "p2: " followed by the action's
	// evaluated string.
	if (label != null)
	    return "p" + nbProcess + ": " + action.evaluatedString();
	else
	    return "p" + nbProcess;
    }

    /**
     * @return the process identifier
     */
    public int getNbProcess()
    {
	return nbProcess;
    }

    /**
     * @return the target node
     */
    public Node getTargetNode()
    {
	return targetNode;
    }

    /**
     * @return the source node
     */
    public Node getSourceNode()
    {
	return sourceNode;
    }

    /**
     * @return the transition's label
     */
    public String getLabel()
    {
	return action.toString();
    }

    /**
     * setter for the target node.
     * 
     * @param targetNd
     *            the future target node
     */
    public void setTargetNode(Node targetNd)
    {
	targetNode = targetNd;
    }

    /**
     * setter for the source node.
     * 
     * @param sourceNd
     *            the new source node
     */
    public void setSourceNode(Node sourceNd)
    {
	sourceNode = sourceNd;
    }

    /**
     * set the process number.
     * 
     * @param newNb
     *            the new process number
     */
    public void setNbProcess(int newNb)
    {
	this.nbProcess = newNb;
    }

    /**
     * getter for the transition's type.
     * 
     * @return returns the type of this transition
     */
    public int getType()
    {
	return type;
    }

    /**
     * the hash code chains linear congruential steps over the process number,
     * the source and target node numbers and the action's hash.
     */
    public int hashCode()
    {
	// h = ((p*M + I + src)*M + I + dst)*M + I + actionHash, with int overflow wrapping. It uses
	// the same fields as equals; label, type, atomicFlag and the control graph are ignored by
	// both. With process 0 and source node 4 the first step gives 12349.
	return (((this.nbProcess * MULTIPLIER + INCREMENT + this.sourceNode
		.getNbNode())
		* MULTIPLIER + INCREMENT + this.targetNode.getNbNode())
		* MULTIPLIER + INCREMENT + this.action.hashCode());
    }

    /**
     * equals method. Two transitions are equal when they belong to same process
     * and have same source and destination identifiers and the same action.
     * 
     * @param o
     *            object to compare with
     * @return whether they match
     */
    public boolean equals(Object o)
    {
	if (!(o instanceof Transition))
	    return false;
	Transition t = (Transition) o;
	if (this.nbProcess != t.nbProcess)
	    return false;
	// Nodes are compared by number, matching Node.equals.
	if (this.sourceNode.getNbNode() != t.sourceNode.getNbNode())
	    return false;
	if (this.targetNode.getNbNode() != t.targetNode.getNbNode())
	    return false;
	if (!(this.action.equals(t.action)))
	    return false;
	return true;

    }

    /**
     * cloning java method.
     * 
     * @return the clone
     */
    public Object clone()
    {
	Transition nT;
	try
	{
	    // super.clone() is shallow: the clone shares the source and target nodes and the control
	    // graph, and gets its own copy of the action below.
	    nT = (Transition) super.clone();
	} catch (CloneNotSupportedException e)
	{
	    throw new InternalError(
		    "At least one of the "
			+ "subclasses of"
			+ "Transition does not implement cloneable");
	}
	nT.action = (Action) this.action.clone();
	return nT;
    }

    /**
     * whether the action holds for the buffer.
     */
    public boolean isTrue(Buffer b)
    {
	return action.isTrue(b);
    }

    /**
     * whether the action holds for the buffers.
     */
    public boolean isTrue(Vector<Buffer> b)
    {
	return action.isTrue(b);
    }

    /**
     * applies the action to the buffer.
     */
    public void apply(Buffer b)
    {
	action.apply(b);
    }

    /**
     * delegates to the action.
     */
    public int containsLoad()
    {
	return action.containsLoad();
    }

    /**
     * delegates to the action.
     */
    public boolean containsLoadAt(int trNb)
    {
	return action.containsLoadAt(trNb);
    }

    /**
     * the type of the action.
     */
    public int type()
    {
	return action.type();
    }

    /**
     * is this transition supposed to modify buffers, as told by its action
     */
    public boolean bufferModified()
    {
	return action.bufferModified();
    }
}
