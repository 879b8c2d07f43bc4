package dorteza;

import java.util.Iterator;
import java.util.Vector;

/**
 * A node in a control graph identifiable with a natural number.<br>
 * This node has a number, a number of predecessors, transitions and back
 * transitions.<br>
 * Transitions are going out and back_transitions are incoming in this node. The
 * fields are used to avoid traversing the graph.
 */
public class Node
{

    /**
     * number of predecessors and index of node
     */
    private int nbPred, nbNode;
    /**
     * The successors nodes of this node are all reached by the outgoing
     * transitions.
     */
    private Vector<Transition> transitions;
    /**
     * back_transitions is a vector of transitions that can be reached when
     * traversing the graph to the target of the transition. It is used to
     * delete consistently nodes that are no longer reachable.
     */
    private Vector<Transition> backTransitions;

    /**
     * Constructor for nodes. It creates the transition and back_transition
     * vectors and initializes the number of predecessors and nb_node (the
     * node's identifier).
     * 
     * @param newNb
     *            the identifier
     */
    public Node(final int newNb)
    {
	this.transitions = new Vector<Transition>();
	this.backTransitions = new Vector<Transition>();
	this.nbNode = newNb;
	this.nbPred = 0;
    }

    /**
     * creates a specific 'false node'.
     */
    public Node()
    {
	this.nbNode = -1;
    }

    /**
     * @return whether this node is the 'false node'
     */
    public boolean isFalseNode()
    {
	return this.nbNode == -1;
    }

    /**
     * adds the parameter transition to the list of transitions of this node
     * without checking.
     * 
     * @param t
     *            the transition added for this node
     */
    public void addTransition(final Transition t)
    {
	transitions.add(t);
    }

    /**
     * adds the parameter transition to the list of back transitions of this
     * node without checking.
     * 
     * @param bt
     *            the transition added for this node
     */
    public void addBackTransition(final Transition bt)
    {
	backTransitions.add(bt);
    }

    /**
     * this node is the target of one more transition.
     */
    public void incrementNbPred()
    {
	// nbPred is kept by callers through these two methods and is not derived from backTransitions;
	// merge resets it, so the two can differ.
	nbPred++;
    }

    /**
     * decreases the number of transitions pointing to this node.
     */
    public void decrementNbPred()
    {
	nbPred--;
    }

    /**
     * @return the number of transitions pointing to this node.
     */
    public int getNbPred()
    {
	return nbPred;
    }

    /**
     * @return the node's number
     */
    public int getNbNode()
    {
	return nbNode;
    }

    /**
     * returns the number of successor nodes (=the number of leaving
     * transitions).
     * 
     * @return the number of leaving transitions and their targets
     */
    public int getNbSuccessors()
    {
	return transitions.size();
    }

    /**
     * @return the string corresponding to the list of leaving transitions, in
     *         the dot format
     */
    public String toDot()
    {
	StringBuffer s = new StringBuffer();

	// Each outgoing transition gives one dot edge line such as 2 -> 5 [label="x"], where the label
	// is the action text from getLabel.
	for (Iterator<Transition> i = transitions.iterator(); i.hasNext();)
	{
	    String temp = new String();
	    temp = temp + nbNode + " -> ";
	    Transition curTr = i.next();
	    temp = temp + curTr.getTargetNode().getNbNode() + " [label=\"";
	    temp = temp + curTr.getLabel() + "\"]";
	    s.append(temp + '\n');
	}

	return s.toString();
    }

    /**
     * @return the iterator over the outgoing transitions
     */
    public Iterator<Transition> getTransitionsIterator()
    {
	// Only the false node has a null transitions vector.
	if (transitions != null)
	    return transitions.iterator();
	else
	    throw new InternalError("Node Transition Iterator = null");
    }

    /**
     * @return iterator over the transitions getting targeted.
     */
    public Iterator<Transition> getBackTransitionsIterator()
    {
	return backTransitions.iterator();
    }

    /**
     * Remove transition t from the list of successor transitions.
     * 
     * @param t
     *            the transition
     */
    public void removeTransition(final Transition t)
    {
	// Both removals drop the first element equal to t; Transition.equals compares process, node
	// numbers and action, so an equal but distinct transition object can be the one removed.
	transitions.removeElement(t);
    }

    /**
     * Remove transition bt from the list of incoming (back) transitions.
     * 
     * @param bt
     *            the back transition
     */
    public void removeBackTransition(final Transition bt)
    {
	backTransitions.remove(bt);
    }

    /**
     * whether it contains a transition towards the destination node number and
     * of this label.
     * 
     * @param dstNodeNb
     *            the destination node
     * @param label
     *            the label of the transition
     * @return true if the transition exists
     */
    public boolean containsTransitionAt(final int dstNodeNb, final String label)
    {
	// Matching is by target node number and action text, not by transition identity.
	for (Transition t : transitions)
	{
	    if (t.getTargetNode().getNbNode() == dstNodeNb
		&& t.getLabel().equals(label))
		return true;
	}

	return false;
    }

    /**
     * whether it contains a transition from the source node number and of this
     * label.
     * 
     * @param srcNodeNb
     *            the source node
     * @param label
     *            the label of the transition
     * @return whether it contains as back_transition
     */
    public boolean containsBackTransitionAt(final int srcNodeNb,
	    final String label)
    {

	for (Transition t : backTransitions)
	{
	    if (t.getSourceNode().getNbNode() == srcNodeNb
		&& t.getLabel().equals(label))
		return true;
	}
	return false;
    }

    /**
     * toString method.
     * 
     * @return a string composed of "Node " and its number
     */
    public String toString()
    {
	return "Node " + Integer.toString(nbNode);
    }

    /**
     * equals method (defined by the instance of the class and the number of the
     * node).
     * 
     * @param o
     *            an object
     * @return whether they are equal
     */
    public boolean equals(final Object o)
    {
	if (!(o instanceof Node))
	    return false;

	// Nodes are equal by number only, so all false nodes (number -1) equal each other; hashCode
	// returns the same number to stay consistent.
	if (((Node) o).nbNode == this.nbNode)
	    return true;
	else
	    return false;
    }

    /**
     * the hash code is simply the node number.
     * 
     * @return the hash code
     */
    public int hashCode()
    {
	return nbNode;
    }

    /**
     * Merges the parameter node and this node. The node with the smaller
     * number is kept: it takes over the outgoing transitions of the other one
     * when it is this node, and the incoming transitions of the other one are
     * redirected to it.
     * 
     * @param n
     *            the node merging
     */
    public void merge(final Node n)
    {
	// Nodes with the same number are not merged; this also keeps a node from clearing and then
	// walking its own lists.
	if (this.nbNode == n.nbNode)
	    return;
	// This node has the smaller number and survives: its own outgoing transitions are discarded
	// and replaced by those of n.
	if (this.nbNode < n.nbNode)
	{
	    // n's predecessor count is reset; this node's count is not changed here.
	    n.nbPred = 0;
	    this.transitions.clear();
	    Transition curTr;
	    for (Iterator<Transition> i = n.transitions.iterator(); i.hasNext();)
	    {
		curTr = i.next();
		curTr.setSourceNode(this);
		this.transitions.add(curTr);
		// Removing through the iterator empties n's list while it is walked, without
		// ConcurrentModificationException.
		i.remove();
	    }
	    for (Iterator<Transition> i = n.backTransitions.iterator(); i
		.hasNext();)
	    {
		curTr = i.next();
		// Reference comparison: transitions from this node to n stay in n's back transitions;
		// every other incoming transition of n is retargeted here.
		if (curTr.getSourceNode() != this)
		{
		    i.remove();
		    curTr.setTargetNode(this);
		    this.backTransitions.add(curTr);
		}
	    }
	} else
	{
	    // n has the smaller number and survives; this node loses its outgoing transitions and its
	    // predecessor count.
	    this.nbPred = 0;
	    this.transitions.clear();
	    for (Iterator<Transition> i = n.backTransitions.iterator(); i
		.hasNext();)
	    {
		// n drops the incoming transitions that came from this node before this node's incoming
		// transitions are moved onto n.
		if (i.next().getSourceNode() == this)
		    i.remove();
	    }
	    Transition curTr;
	    for (Iterator<Transition> i = this.backTransitions.iterator(); i
		.hasNext();)
	    {

		curTr = i.next();
		i.remove();
		curTr.setTargetNode(n);
		n.addBackTransition(curTr);
	    }
	}
    }

    /**
     * getter for the transitions leading to this node.
     * 
     * @return the associated transitions for this node
     */
    public Vector<Transition> getBackTransitions()
    {
	// The live vector is returned, so changes made by the caller alter this node.
	return backTransitions;
    }

    /**
     * getter for the transitions from this node.
     * 
     * @return transitions from this node
     */
    public Vector<Transition> getTransitions()
    {
	return transitions;
    }
}
