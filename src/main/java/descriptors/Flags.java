/*
 * Holds a single integer constant, zero, as the default flags value; the constructor is private.
 */
package descriptors;

public final class Flags {
    public static final int DEFAULT_FLAGS;

    private Flags() {
    }

    static {
        DEFAULT_FLAGS = 0;
        new Flags();
    }
}
