/*
 * A type descriptor that carries a resolved type and whether it is marked nullable.
 */
package descriptors.model;

public interface NullableTypeDescriptor extends TypeDescriptor {
    types.ResolvedType getKotlinType();

    boolean isMarkedNullable();
}
