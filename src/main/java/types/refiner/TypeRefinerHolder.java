/*
 * A stateless singleton: the private constructor leaves INSTANCE as the only instance the class
 * creates.
 */
package types.refiner;

public final class TypeRefinerHolder {
    public static final TypeRefinerHolder INSTANCE = new TypeRefinerHolder();

    private TypeRefinerHolder() {
    }
}
