/*
 * A model element that reports its name as a names.ContentIoService.
 */
package descriptors.model;

public interface NamedDeclaration extends ModelElement {
    names.ContentIoService getName();
}
