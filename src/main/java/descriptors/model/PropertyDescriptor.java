/*
 * A declaration with type parameters, a backing type, a var flag and value parameters.
 */
package descriptors.model;

import java.util.List;

public interface PropertyDescriptor extends DeclarationDescriptor, TypeParameterOwner {
    types.ResolvedType getBackingType();

    boolean isVar();

    List<ValueParameter> getValueParameters();
}
