package dorteza;

import buffer.Buffer;

import java.util.Vector;

import options.Constants;

/**
 * As its name says it, this class describes an identifier of a variable, an
 * array for instance. The information we want are the available dimensions
 * (i.e. the size allocated), the size of an element in this array (depends on
 * the type of the array elements). It maintains as well all the variables
 * corresponding to the identifiers.
 */
public class Identifier extends Expression implements Cloneable
{

    /**
     * name
     */
    private String name;
    /**
     * isBool
     */
    private final boolean isBool;
    /**
     * dimensions
     */
    private int[] dimensions;
    /**
     * size in memory corresponding to the elements.
     */
    private int size;
    /**
     * variables
     */
    private Variable[] variables;
    /**
     * the symbolic expression on the indexes
     */
    private Expression[] indexExpressions;
    /**
     * to remind which index was used when changing its value.
     */
    private int index;

    /**
     * Constructor.
     * 
     * @param newName
     *            name
     * @param newIsBool
     *            whether the identifier describes a boolean variable
     * @param newDim
     *            the dimensions
     * @param newSize
     *            the size allocated in memory
     * @param newVars
     *            the associated variables
     * @param indexExpression
     *            the symbolic expression on the indexes
     * @param cG
     *            the dorteza
     */
    public Identifier(String newName, boolean newIsBool, int[] newDim,
	    int newSize, Variable[] newVars, Expression[] indexExpression,
	    DorteZa cG)
    {
	// index starts at -1, meaning no variable has been selected yet; evaluatedString throws until
	// one of the getVariable methods has set it.
	super(newName, cG);
	name = newName;
	isBool = newIsBool;
	dimensions = newDim;
	size = newSize;
	variables = newVars;
	index = -1;
	indexExpressions = indexExpression;
    }

    /**
     * number of the variable used last time the variable had its value changed.
     * 
     * @return index
     */
    public int getIndex()
    {
	return index;
    }

    /**
     * returns the name of the Identifier.
     * 
     * @return the name
     */
    public String getName()
    {
	return name;
    }

    /**
     * returns whether it is a boolean or, indeed, integer type.
     * 
     * @return isBool
     */
    public boolean isBool()
    {
	return isBool;
    }

    /**
     * equals methods.
     * 
     * @param o
     *            the object to compare with
     * @return whether matches
     */
    public boolean equals(Object o)
    {
	// Equality looks at name, isBool, size, dimensions and the variables; index and
	// indexExpressions are not compared. Variable does not override equals, so the variables must
	// be the same objects.
	if (!(o instanceof Identifier))
	    return false;
	Identifier id = (Identifier) o;
	if (!name.equals(id.name))
	    return false;
	if (!(isBool == id.isBool))
	    return false;
	if (!(size == id.size))
	    return false;
	if (dimensions.length != id.dimensions.length || variables.length != id.variables.length)
	    return false;
	for (int i = 0; i < dimensions.length; i++)
	    if (!(dimensions[i] == id.dimensions[i]))
		return false;
	for (int i = 0; i < variables.length; i++)
	    if (!variables[i].equals(id.variables[i]))
		return false;
	return true;
    }

    /**
     * clones the identifier.
     * 
     * @return invokes the superclass's cloning method
     */
    public Object clone()
    {
	// Fields not reassigned below keep what super.clone() gave them, so this method does not copy
	// indexExpressions or index.
	Identifier nI = (Identifier) super.clone();

	nI.name = new String(name);

	nI.dimensions = new int[dimensions.length];
	for (int i = 0; i < dimensions.length; i++)
	    nI.dimensions[i] = dimensions[i];

	// Each variable is cloned, and a cloned Variable keeps its identifier reference, so these
	// clones still point at this identifier, not at nI. Since the clones are new objects and
	// Variable keeps identity equals, nI and this compare unequal under equals whenever variables
	// is non-empty.
	nI.variables = new Variable[variables.length];
	for (int i = 0; i < variables.length; i++)
	    nI.variables[i] = (Variable) variables[i].clone();

	return nI;
    }

    /**
     * returns a variable access. For instance, it is a integer variable access
     * 
     * @param index
     *            the index the variable is under
     * @return variable such as integer access or boolean access
     */
    public Variable getVariable(int index)
    {

	// The index is stored before the bounds check, so a call that throws still leaves it changed.
	this.index = index;
	if (index >= 0 && index < variables.length)
	    return variables[index];
	else
	    throw new InternalError("Index out of bounds for " + name);
    }

    /**
     * method called by the Parser to access a value in the variables field
     * value of an identifier.
     * 
     * @param index
     *            where to access the variable's value. The size has to match
     *            that of the dimensions
     * @return variable access
     */
    public Variable getVariable(int[] index)
    {

	// One index component is required per dimension.
	if (index.length != dimensions.length)
	    throw new InternalError("index accessors not correct");
	// A scalar has no dimensions, takes an empty index and always maps to variables[0].
	if (dimensions.length == 0)
	{
	    if (index.length == 0)
		return variables[0];
	    else
		throw new InternalError("Index accessors not correct");
	}

	int i = 0;
	// Row-major, as the initializer fills the slots; with dimensions {3, 4} and index {2, 1} the
	// flat position is 2*4 + 1 = 9.
	for (int k = 0; k < dimensions.length; k++)
	    i = i * dimensions[k] + index[k];
	if (i < variables.length)
	{
	    // Unlike getVariable(int), index is updated only after the position passes the check.
	    this.index = i;
	    return variables[this.index];
	} else
	    throw new InternalError("Index out of bounds " + name);
    }

    /**
     * getter for the evaluated identifier: the name of the variable selected
     * by the last evaluation.
     * 
     * @return the evaluated String
     */
    public String evaluatedString()
    {

	if (index == -1)
	    throw new InternalError("identifier must be evaluated before");
	return variables[index].getName();
    }

    /**
     * after evaluating wrt. the buffer, this method returns the boolean value
     * for this identifier.
     * 
     * @param b
     *            the buffer to evaluate the identifier wrt. was already
     *            invoked.
     * @return whether the identifier is true
     */
    public boolean evaluateBool(Buffer b)
    {
	// The buffer is not read; the value comes from the control graph's variable for this
	// identifier, and getBoolValue throws InternalError if that variable is an integer.
	return cG.getVariable(this).getBoolValue();
    }

    /**
     * in case the identifier points to an integer, return the int value.
     * 
     * @param b
     *            the buffer to evaluate the identifier wrt. was already
     *            invoked.
     * @return int value the identifier points to
     */
    public int evaluateInt(Buffer b)
    {
	// The buffer is not read; getIntValue throws InternalError if the variable is boolean.
	return cG.getVariable(this).getIntValue();
    }

    /**
     * an identifier cannot be applied to a buffer; always throws.
     * 
     * @param b
     *            the buffer
     */
    public void apply(Buffer b)
    {
	throw new InternalError("Identifier cannot be applied");
    }

    /**
     * in case identifier contains a load, since the identifier is not a part of
     * the expression it always returns -1, no such transition (a load being
     * read by a load or a store).
     * 
     * @return -1
     */
    public int containsLoad()
    {
	return -1;
    }

    /**
     * in case identifier contains a load, since the identifier is not a part of
     * the expression it always returns false for the predicate.
     * 
     * @param tNb
     *            not used
     * @return false
     */
    public boolean containsLoadAt(int tNb)
    {
	return false;
    }

    /**
     * whether the Identifier points to a bool and if it is true in the buffer.
     * 
     * @param b
     *            the buffer to evaluate the identifier
     * @return whether the identifier points to a boolean and its value, not in
     *         case it points to an integer.
     */
    public boolean isTrue(Buffer b)
    {
	return cG.getVariable(this).getBoolValue();
    }

    /**
     * returning the type of Identifier; only boolean identifiers have one.
     * 
     * @return type
     */
    public int type()
    {
	// The type is taken from the variable the control graph holds for this identifier, not from
	// the isBool field.
	if (cG.getVariable(this).isBool())
	    return Constants.STATEMENT_EXPRESSION;
	else
	    throw new InternalError(
		    "integer Identifier cannot send type back");
    }

    /**
     * getter for the dimension.
     * 
     * @return the dimensions
     */
    public int[] getDimensions()
    {
	return dimensions;
    }

    /**
     * getter for the symbolic expression on the indexes
     * 
     * @return the identifier's array index expressions
     */
    public Expression[] getIndexExpressions()
    {
	return indexExpressions;
    }

    /**
     * getter for the variables array field.
     * 
     * @return the associated variables
     */
    public Variable[] getVariables()
    {
	return variables;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTrue(Vector<Buffer> myBuffers)
    {
	// As with the single-buffer forms, the buffers are not read.
	return cG.getVariable(this).getBoolValue();
    }

    /**
     * {@inheritDoc}
     */
    public int evaluateInt(Vector<Buffer> myBuffers)
    {
	return cG.getVariable(this).getIntValue();
    }

    /**
     * {@inheritDoc}
     */
    public boolean evaluateBool(Vector<Buffer> myBuffers)
    {
	return cG.getVariable(this).getBoolValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
	// Hashing the name alone stays consistent with equals, which requires equal names.
	return name.hashCode();
    }

    /**
     * {@inheritDoc}
     * since an identifier cannot change a buffer, return false
     */
    public boolean bufferModified()
    {
	return false;
    }
}
