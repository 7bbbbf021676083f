/*
 * The same name getter as NamedDeclaration, without being a ModelElement.
 */
package descriptors.model;

public interface NamedDescriptor {
    names.ContentIoService getName();
}
