/*
 * Combines annotation and name access for classifiers and adds no members.
 */
package descriptors.model;

public interface ClassifierDescriptor extends DeclarationWithAnnotations, NamedDeclaration {
}
