/*
 * A lock statement identified by an integer id. Two locks are equal exactly when their ids match,
 * and the id is the hash; both display forms print LOCK without a line break.
 */
package compiler.syntaxblocs;

public class Lock extends Statement implements Cloneable {
    /* Attributes */
    private int id;

    /* Constructor */
    public Lock(int i){
        super("Lock");
        id = i;
    }

    /* Display methods */
    public void display(int caller) {
        Output.display("LOCK", caller);
    }

    public String display(){
        return "LOCK";
    }

    /* Other methods */
    public boolean equals(Object other) {
        if (other instanceof Lock) {
            Lock temp = (Lock) other;
            if (id != temp.id) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return id;
    }

    @Override
    public Object clone(){
        Lock temp = (Lock)super.clone();
        return temp;
    }
}
