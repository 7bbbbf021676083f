/*
 * Describes a class in the model: its kind flags, supertypes and referenced types, members, nested
 * classes and names, qualified name, runtime structure, and two cache-clearing calls.
 */
package descriptors.model;

import java.util.ArrayList;
import java.util.Collection;

public interface ClassDescriptor extends ClassifierDescriptor, DeclarationVisibility, TypeParameterOwner {
    boolean isInnerClass();

    boolean isInline();

    boolean isEnum();

    boolean isSealed();

    Collection<TypeReference> getReferencedTypes();

    kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.a_2 getRuntimeStructure();

    /**
     * A raw ArrayList, so callers must cast its elements.
     */
    ArrayList getNestedClasses();

    Collection<PropertyDescriptor> getProperties();

    Collection<ValueParameterDescriptor> getFields();

    Collection<FunctionDescriptor> getFunctions();

    Collection<names.ContentIoService> getNestedNames();

    boolean isCompanionObject();

    Collection<TypeReference> getSupertypes();

    names.QualifiedName getFqName();

    void clearCaches();

    void resetCache();
}
