package values;

public final class UnitValue {
    public static final UnitValue INSTANCE;

    private UnitValue() {
    }

    static {
        UnitValue unitValue = new UnitValue();
        INSTANCE = unitValue;
    }

    @Override
    public final String toString() {
        // Matches the text Kotlin prints for its Unit value.
        return "kotlin.Unit";
    }
}
