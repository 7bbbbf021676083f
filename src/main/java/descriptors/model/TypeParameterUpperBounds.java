/*
 * A classifier that reports its upper bounds as type references.
 */
package descriptors.model;

import java.util.Collection;

public interface TypeParameterUpperBounds extends ClassifierDescriptor {
    Collection<TypeReference> getUpperBounds();
}
