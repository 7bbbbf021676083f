/*
 * The base for type descriptors; it adds nothing beyond annotation access.
 */
package descriptors.model;

public interface TypeDescriptor extends DeclarationWithAnnotations {
}
