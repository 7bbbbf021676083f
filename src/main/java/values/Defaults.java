/*
 * Holds one integer constant, zero, as the default flags value; the constructor is private.
 */
package values;

public final class Defaults {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new Defaults();
    }

    private Defaults() {
    }
}
