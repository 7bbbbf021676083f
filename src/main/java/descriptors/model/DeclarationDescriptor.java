/*
 * A declaration with annotations, visibility and a name, plus a runtime-structure getter.
 */
package descriptors.model;

public interface DeclarationDescriptor extends DeclarationWithAnnotations, DeclarationVisibility, NamedDeclaration {
    kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.a_2 getRuntimeStructure();
}
