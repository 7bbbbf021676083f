/*
 * A type descriptor that exposes its resolved Kotlin type through getKotlinType.
 */
package descriptors.model;

public interface TypeProvider extends TypeDescriptor {
    types.ResolvedType getKotlinType();
}
