/*
 * An annotated parameter with a name, a type descriptor and a default-value flag.
 */
package descriptors.model;

public interface ValueParameter extends DeclarationWithAnnotations {
    names.ContentIoService getName();

    TypeDescriptor getType();

    boolean hasDefaultValue();
}
