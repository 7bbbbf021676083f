/*
 * A named descriptor paired with the ResolvedType from getKotlinType.
 */
package descriptors.model;

public interface NamedTypeHolder extends NamedDescriptor {
    types.ResolvedType getKotlinType();
}
