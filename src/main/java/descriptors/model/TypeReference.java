/*
 * A type use with raw-list arguments, its containing classifier, display and raw names, and a
 * nullability mark.
 */
package descriptors.model;

import java.util.ArrayList;

public interface TypeReference extends TypeDescriptor {
    ArrayList getArguments();

    ClassifierDescriptor getContainingClassifier();

    String getDisplayName();

    String getRawName();

    boolean isMarkedNullable();
}
