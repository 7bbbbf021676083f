/*
 * Declares the read-only view of a class declaration: its type parameters, default type and member
 * scopes, constructors, companion object, sealed subclasses, nested classes and modifier checks
 * such as inner, data, inline, fun and value. It narrows several inherited methods, returning
 * SimpleTypeBase for the default type and ClassDescriptor for the original, so callers get these
 * specific types without casts.
 */
package descriptors;

import java.util.Collection;
import java.util.List;

import app.types2.SimpleTypeBase;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;

public interface ClassDescriptor extends TypeParameterOwner, ClassLikeDescriptor {
    MemberScope getUnsubstitutedMemberScope();

    TypeConstructor<SimpleTypeBase> getTypeConstructor();

    @Override
    List<TypeParameterDescriptor> getTypeParameterList();

    kotlin.reflect.jvm.internal.impl.descriptors.b_2 getCompanionDescriptor();

    MemberScope getDefaultTypeScope();

    ClassDescriptor getCompanionObject();

    @Override
    SimpleTypeBase getDefaultType();

    @Override
    Modality getModality();

    List<ValueParameterDescriptor> getConstructors();

    ValueParameterDescriptor getPrimaryConstructor();

    boolean isInner();

    boolean isData();

    boolean isInline();

    boolean isFun();

    boolean isValue();

    Collection<kotlin.reflect.jvm.internal.impl.descriptors.b_2> getSealedSubclasses();

    /**
     * Unlike getUnsubstitutedMemberScope, this scope is obtained for a given refiner.
     */
    MemberScope getMemberScope(kotlin.reflect.jvm.internal.impl.types.q_2 refiner);

    ClassKind getKind();

    @Override
    Visibility getVisibility();

    MemberScope getStaticScope();

    ClassDescriptor getOriginal();

    Collection<ClassDescriptor> getNestedClasses();
}
