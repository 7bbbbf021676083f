/*
 * Like NamedTypeHolder, but getKotlinType returns a types.TypeValue instead.
 */
package descriptors.model;

public interface NamedTypedDescriptor extends NamedDescriptor {
    types.TypeValue getKotlinType();
}
