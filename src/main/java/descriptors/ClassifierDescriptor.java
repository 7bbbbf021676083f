/*
 * Base contract for classifiers, exposing a default type, the original declaration and the
 * containing package result.
 */
package descriptors;

import app.types2.SimpleTypeBase;
import app.types2.TypeNullabilityResult;

public interface ClassifierDescriptor extends DescriptorBase {

    SimpleTypeBase getDefaultType();

    ClassifierDescriptor getOriginal();

    TypeNullabilityResult getContainingPackage();
}
