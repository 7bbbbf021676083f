package descriptors;

import annotations.AnnotationHolder;
import names.Name;

/**
 * A named declaration that can be visited.
 */
public interface DeclarationDescriptor extends AnnotationHolder {

    /**
     * Accepts a visitor.
     *
     * @param v visitor object which can visit specific type of descriptor
     * @param data data passed to the visitor
     * @return value with the result of visiting
     */
    <R, D> R accept(DescriptorVisitor<R, D> v, D data);

    /**
     * Returns the declaration that contains this one.
     */
    DeclarationDescriptor getContainingDeclaration();

    /**
     * Sub-interfaces narrow this type; ClassDescriptor returns ClassDescriptor here.
     */
    DeclarationDescriptor getOriginal();

    /**
     * @return the name by which the entity is declared
     */
    Name getName();

}
