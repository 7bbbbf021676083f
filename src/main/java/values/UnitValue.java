/*
 * Single shared unit value, created once when the class loads, whose text form is kotlin.Unit.
 */
package values;

public final class UnitValue {
    public static final UnitValue INSTANCE;

    private UnitValue() {
    }

    static {
        INSTANCE = new UnitValue();
    }

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
