/*
 * Holds one declared variable: its Type, its dimension sizes and a flat array of Values in
 * row-major order, one slot per element. The main constructor computes the element count,
 * allocates the slots and builds the Variable with a link back to this declaration; initValues
 * then fills every slot with a default for the type. Multi-index reads and writes turn an index
 * tuple into a flat slot with one shared formula, and clone copies the type, variable, every value
 * and the dimensions.
 */
package compiler.syntaxblocs;

import java.util.Vector;

public class Declaration implements Cloneable {
    /* Attributes */
    private Variable variable;
    private Type type;
    private Value[] value;
    private int[] dimensions;
    private int size = 1;

    /* Constructors */
    public Declaration() {
        variable = null;
        type = new Type(Types.UNDEFINED);
        value = null;
        dimensions = null;
        // Marks a declaration with no shape: size -1 and null arrays. The index, display and clone
        // methods need the arrays the other constructor builds.
        size = -1;
    }
    public Declaration(Type t, Vector<Integer> dim, String v){
        this.type = t;
        this.dimensions = new int[dim.size()];
        this.size = 1;
        // Multiplies all dimension sizes: dimensions {2, 3} give size 6. With no dimensions the
        // loop does not run and size stays 1, a single scalar slot.
        for(int i=0; i<dimensions.length; i++) {
            dimensions[i] = dim.elementAt(i);
            this.size *= dimensions[i];
        }
        // A zero-length dimension makes the product 0; it is raised to 1 so at least one slot
        // exists.
        if(this.size == 0) this.size = 1;
        this.value = new Value[this.size];
        // Passes this so the Variable can reach its declaration; the slots are still null until
        // initValues runs.
        this.variable = new Variable(v,this.size,this);
    }

    /* Method to update value (initialize to 0 or false for variables with
     * given type) */
    public void initValues() {
        Value temp;
        // Compares type codes by building a fresh Type of each kind. Booleans start at false,
        // integers at 0, and any other type gets the no-argument Value.
        if (type.getType() == new Type(Types.BOOLEAN).getType()) {
            temp = new Value(false);
        } else if (type.getType() == new Type(Types.INTEGER).getType()) {
            temp = new Value(0);
        } else {
            temp = new Value();
        }
        for (int i = 0; i < size; i++) {
            // Each slot receives its own clone call on the template rather than the template
            // itself.
            value[i] = (Value)temp.clone();
        }
    }

    /* Method to change value of given variable index*/
    public void setValue(Value v, int i){
        this.value[i] = v;
    }

    public void setValue(Value v, int[] i){
        int k = 0;
        for(int j=0; j < this.dimensions.length - 1; j++){
            // Row-major flattening: for dimensions {2, 3, 4} and index {1, 2, 3}, k becomes
            // (0+1)*3 = 3, then (3+2)*4 = 20, and adding the last index gives slot 23. The index
            // must have one entry per dimension.
            k = (k + i[j]) * this.dimensions[j + 1];
        }
        k += i[this.dimensions.length - 1];

        this.value[k] = v;
    }

    public void setValue(Value v, Vector<Integer> i){
        int k = 0;
        for(int j=0; j < this.dimensions.length - 1; j++){
            k = (k + i.elementAt(j)) * this.dimensions[j + 1];
        }
        k += i.elementAt(this.dimensions.length - 1);

        this.value[k] = v;
    }

    /* Method to get value of given variable index */
    public Value getValue(int i){
        return value[i];
    }

    public Value getValue(int[] i){
        int k = 0;
        for(int j=0; j < dimensions.length - 1; j++){
            k = (k + i[j])*dimensions[j + 1];
        }
        k += i[dimensions.length - 1];

        return value[k];
    }

    public Value getValue(Vector<Integer> i){
        int k = 0;
        for(int j=0; j < dimensions.length - 1; j++){
            k = (k + i.elementAt(j))*dimensions[j + 1];
        }
        k += i.elementAt(dimensions.length - 1);

        return value[k];
    }

    /* Method to get variable */
    public Variable getVariable(){
        return this.variable;
    }

    /* Method to display in output */
    public void display(int caller) {
        String temp = type.display();
        temp += " ";
        Output.display(temp + variable.display(), caller);
    }

    public String display(){
        return type.display() + " " + variable.display();
    }

    public String toString() {
        return variable.toString();
    }

    @Override
    public Object clone(){
        Declaration temp = null;
        try{
            temp =  (Declaration)super.clone();
        } catch (CloneNotSupportedException e){
            throw new InternalError("At least one of the subclasses of"
                                    + "Declaration does not implement"
                                    + " cloneable");
        }
        temp.type = (Type)type.clone();
        temp.variable = (Variable)variable.clone();
        temp.value = new Value[value.length];
        temp.dimensions = new int[dimensions.length];
        // Every slot must already hold a Value, as after initValues, because each one is cloned.
        for( int i = 0; i < value.length; i++){
            temp.value[i] = (Value)value[i].clone();
        }
        for(int i=0; i < dimensions.length; i++){
            temp.dimensions[i] = dimensions[i];
        }
        return temp;
    }

    /* Returns the variable name without cloning */
    public String getName(){
        return variable.display();
    }
    public Type getType(){
        // Returns a new Type with the same code, so callers cannot change this declaration's type
        // through it.
        return new Type(this.type.getType());
    }
    public int[] getDimensions(){
        // Returns the stored array itself; writing into it changes the shape used by every index
        // computation.
        return this.dimensions;
    }
    public int getSize(){
        return this.size;
    }
    public int getNbDimensions(){
        return this.dimensions.length;
    }
    public int getIndexFromPosition(int[] index){
        // Row-major, as the initializer fills the slots: for dimensions {2, 3}, index {1, 2} is
        // slot 1*3 + 2 = 5.
        int k = 0;
        for(int j=0; j < dimensions.length - 1; j++){
            k = (k + index[j])*dimensions[j + 1];
        }
        k += index[dimensions.length - 1];
        return k;
    }
}
