/*
 * Declares one operation: deciding whether two constructor markers count as the same.
 */
package typesystem;

public interface TypeEqualityChecker {
    boolean isSameConstructor(TypeConstructorMarker firstConstructor, TypeConstructorMarker secondConstructor);
}
