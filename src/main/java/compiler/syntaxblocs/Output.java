/*
 * Prints tree text to standard output using one static indent level shared by all callers, two
 * spaces per level. display(s, i) sets that level before printing, so it also changes how later
 * display(s) calls indent.
 */
package compiler.syntaxblocs;

public class Output {
    /* Attributes */
    private static int indentLevel = 0;

    /* Methods */
    public static void setIndentLevel(int i) {
        indentLevel = i;
    }

    public static void levelUp() {
        indentLevel += 2;
    }

    public static void levelDown() {
        // Levels 0 and 1 are left unchanged; from 5 the level drops to 3.
        if (indentLevel > 1) {
            indentLevel -= 2;
        }
    }

    public static void display(String s) {
        int i;
        for (i = 0; i < indentLevel; i++) {
            System.out.print("  ");
        }
        System.out.print(s);
    }

    public static void display(String s, int i) {
        indentLevel = i;
        display(s);
    }

    public static void newLine() {
        System.out.println();
    }
}
