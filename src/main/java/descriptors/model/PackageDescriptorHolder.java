/*
 * A package element with a qualified name; both its filtered class lookup and getSubPackages are
 * declared to return Kotlin's EmptyList.
 */
package descriptors.model;

import kotlin.collections.EmptyList;

public interface PackageDescriptorHolder extends DeclarationWithAnnotations, ModelElement {
    EmptyList findClasses(functions.UnaryFunction nameFilter);

    names.QualifiedName getFqName();

    EmptyList getSubPackages();
}
