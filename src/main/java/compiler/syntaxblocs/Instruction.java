package compiler.syntaxblocs;

/**
 * Root of all nodes; forces each to declare equals and hashCode.
 */
public abstract class Instruction {
    /* Super Class */

    /* Other methods */
    public abstract boolean equals(Object other);

    public abstract int hashCode();
}
