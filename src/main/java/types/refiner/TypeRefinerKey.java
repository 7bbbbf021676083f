/*
 * An empty generic class whose type parameter T appears in no member.
 */
package types.refiner;

public final class TypeRefinerKey<T> {
}
