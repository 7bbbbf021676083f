/*
 * A declaration with type parameters whose value parameters come as an ordered List.
 */
package descriptors.model;

import java.util.List;

public interface FunctionDescriptor extends DeclarationDescriptor, TypeParameterOwner {
    List<ValueParameter> getValueParameters();
}
