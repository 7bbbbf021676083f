/*
 * Contract for named, visible, substitutable class-like declarations that have type parameters and
 * a companion flag.
 */
package descriptors;

import java.util.List;

public interface ClassLikeDescriptor extends ClassifierDescriptor, VisibilityDescriptor, Named, Substitutable<ClassLikeDescriptor> {
    List<TypeParameterDescriptor> getTypeParameterList();

    boolean isCompanion();
}
