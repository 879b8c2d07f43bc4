/*
 * A memory-fence statement identified by an integer id; equality and hashing use the id alone, and
 * both display forms print MFENCE.
 */
package compiler.syntaxblocs;

public class Mfence extends Statement implements Cloneable {
    /* Attributes */
    private int id;

    /* Constructors */
    public Mfence(int i){
        super("Mfence");
        id = i;
    }

    /* Display methods */
    public void display(int caller) {
        Output.display("MFENCE", caller);
        // Unlike Lock, the tree form ends its own line, so a caller that adds a newline after it
        // gets a blank line.
        Output.newLine();
    }

    public String display(){
        return "MFENCE";
    }

    /* Other methods */
    public boolean equals(Object other) {
        if (other instanceof Mfence) {
            Mfence temp = (Mfence) other;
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
        Mfence temp = (Mfence)super.clone();
        return temp;
    }

}
