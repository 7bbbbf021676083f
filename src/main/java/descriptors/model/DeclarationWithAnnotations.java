/*
 * Gives a model element its annotations as holders, a lookup of an inner class by qualified name,
 * and invalidate().
 */
package descriptors.model;

import java.util.Collection;

public interface DeclarationWithAnnotations extends ModelElement {
    ClassDescriptorHolder getInnerClass(names.QualifiedName classId);

    Collection<ClassDescriptorHolder> getAnnotations();

    void invalidate();
}
