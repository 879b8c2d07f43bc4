package dorteza;

/**
 * Stands for the variable declared in the architecture. It contains a name, an
 * id used to determine which variable it is (as not all variables have a name
 * in particular the temporary variables for comments and/or built for
 * instances of arrays). If it is a boolean or an int is determined thanks to
 * the boolean {@code isBool}.<br>
 * In addition to its name, we associate a {@code intValue} and a
 * {@code boolValue}; the accessors check that the variable matches the 'bool'
 * or 'int' value asked for.<br>
 */
public class Variable implements Cloneable
{

	/**
	 * is this variable a boolean or an integer ?
	 */
	private final boolean isBool;
	/**
	 * the value for a variable pointing to an integer.
	 */
	private int intValue;
	/**
	 * the value for a variable pointing to a boolean.
	 */
	private boolean boolValue;
	/**
	 * the unique id of the variable, if it is an appearing variable.
	 */
	private final int id;
	/**
	 * the associated identifier, an array for instance.
	 */
	private Identifier identifier;
	/**
	 * the name of the variable.
	 */
	private String varName;

	/**
	 * Simple constructor, with default values.
	 * 
	 * @param id
	 *            unique identifier which allows the Variable to be identified
	 * @param name
	 *            the variable's name, varName
	 * @param isBool
	 *            if it is a bool or an int
	 */
	private Variable(int id, String name, boolean isBool)
	{
		// Both values start at their defaults; the public constructors then set only the one
		// matching isBool.
		this.intValue = 0;
		this.boolValue = false;
		this.id = id;
		this.identifier = null;
		this.varName = name;
		this.isBool = isBool;
	}

	/**
	 * The variable is given its value as int, the boolean is set to false. It can
	 * then be checked if it equals false on the isBool boolean field
	 * 
	 * @param id
	 *            unique identifier which allows the Variable to be identified
	 * @param val
	 *            the variable's value
	 * @param name
	 *            the variable's name
	 */
	public Variable(int id, int val, String name)
	{
		this(id, name, false);
		// boolValue stays false for an int variable.
		intValue = val;
	}

	/**
	 * The variable is given its value as a boolean, the int is set to 0.
	 * 
	 * @param id
	 *            unique identifier which allows the Variable to be identified
	 * @param val
	 *            the variable's value
	 * @param name
	 *            the variable's name
	 */
	public Variable(int id, boolean val, String name)
	{
		this(id, name, true);
		// intValue stays 0 for a boolean variable.
		boolValue = val;
	}

	/**
	 * setter for the intValue field.
	 * 
	 * @param val
	 *            the new value
	 */
	public void setValue(int val)
	{
		// The type fixed at construction decides which setter works; the other throws
		// InternalError.
		if (isBool)
			throw new InternalError("Can't set an intValue to a bool variable");
		else
			intValue = val;
	}

	/**
	 * setter for the boolValue field.
	 * 
	 * @param val
	 *            the new value
	 */
	public void setValue(boolean val)
	{
		if (!isBool)
			throw new InternalError("Can't set a boolean value to an int variable");
		else
			boolValue = val;
	}

	/**
	 * setter for the associated identifier.
	 * 
	 * @param id
	 *            the identifier
	 */
	public void setIdentifier(Identifier id)
	{
		this.identifier = id;
	}

	/**
	 * whether it is a boolean variable or an integer.
	 * 
	 * @return parsed value, true if bool
	 */
	public boolean isBool()
	{
		return isBool;
	}

	/**
	 * getter for the boolValue.
	 * 
	 * @return the boolean value
	 */
	public boolean getBoolValue()
	{
		// Identifier's evaluate and isTrue methods reach these getters, so a type mismatch there
		// surfaces as this InternalError.
		if (!isBool)
			throw new InternalError("Can't get a boolean value of an int variable");
		else
			return boolValue;
	}

	/**
	 * getter for the intValue.
	 * 
	 * @return the value of the variable
	 */
	public int getIntValue()
	{
		if (isBool)
			throw new InternalError("Can't get an int value of a boolean variable");
		else
			return intValue;
	}

	/**
	 * getter for the ID.
	 * 
	 * @return id field
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * getter for the name.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return varName;
	}

	/**
	 * toString method. It only returns the name.
	 * 
	 * @return the variable name
	 */
	public String toString()
	{
		return this.getName();
	}

	/**
	 * getter for the associated identifier.
	 * 
	 * @return the identifier
	 */
	public Identifier getIdentifier()
	{
		return identifier;
	}

	/**
	 * clones the variable. The Identifier is kept as is associated, the name
	 * is copied.
	 * 
	 * @return the clone
	 */
	public Object clone()
	{
		Variable nV;
		try
		{
			// Variable keeps Object's identity equals, so a clone never equals its source.
			nV = (Variable) super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new InternalError("At least one sub-class of Variable"
					+ "does not support cloneable");
		}
		// The identifier reference is shared, not cloned, so clones made by Identifier.clone still
		// point at the original identifier.
		nV.identifier = identifier;
		// id and isBool come over through super.clone(); a temporary variable has no name.
		nV.varName = this.varName == null ? null : new String(this.varName);

		return nV;
	}
}
