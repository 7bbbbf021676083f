/*
 * Declares the operations a type-checking implementation must provide over marker types. These
 * include predicates such as nullability, capture and intersection checks, accessors for
 * arguments, bounds and supertypes, and builders that return new types. Most methods take the
 * element they inspect as their first parameter, named receiver, so an implementation reads like a
 * set of extension functions. The interface extends TypeEqualityChecker, so implementers also
 * supply isSameConstructor.
 */
package typesystem;

import descriptors.TypeSystemDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.types.checker.NewCapturedTypeConstructor;
import kotlin.reflect.jvm.internal.impl.types.model.CaptureStatus;
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance;

import app.types2.CapturedTypeResult;
import types.ConstructorResult;
import app.types2.DefinitelyNotNullResult;
import app.types2.FlexibleTypeResult;
import app.types2.SimpleTypeBase;
import app.types2.SimpleTypeResult;
import app.types2.TypeNullabilityResult;
import types.TypeResult;

public interface TypeSystemContext extends TypeEqualityChecker {

    boolean isStarProjection(TypeProjectionMarker receiver);
    CaptureStatus getCaptureStatus(TypeVariableMarker receiver);
    /**
     * Builds its SimpleTypeBase result from a constructor receiver plus the requested nullability
     * flag.
     */
    SimpleTypeBase withNullability(TypeConstructorMarker receiver, boolean nullable);
    TypeNullabilityResult getMarkedNullable(SimpleTypeMarker receiver);
    Collection<SimpleTypeMarker> getSupertypes(TypeConstructorMarker receiver);
    SimpleTypeBase captureFromArguments(TypeConstructorMarker type, CaptureStatus status);

    TypeSystemDescriptor getClassifierType(TypeSystemMarker receiver);

    TypeNullabilityResult lowerBoundIfFlexible(TypeConstructorMarker receiver);

    SimpleTypeResult getUpperBound(TypeProjectionMarker receiver);
    int parameterCount(SimpleTypeMarker receiver);
    boolean isMarkedNullable(SimpleTypeMarker receiver);
    boolean isClassType(TypeConstructorMarker receiver);

    boolean isNothing(SimpleTypeMarker receiver);

    TypeVariableMarker getCapturedType(TypeConstructorMarker receiver);

    DefinitelyNotNullResult asDefinitelyNotNull(SimpleTypeMarker receiver);
    boolean isDynamic(SimpleTypeMarker receiver);

    NewCapturedTypeConstructor newCapturedConstructor(TypeVariableMarker receiver);
    CapturedTypeResult asCapturedType(CapturedTypeMarker receiver);

    boolean isCapturedType(TypeMarker receiver);
    boolean isError(TypeMarker receiver);

    /**
     * Overloaded by parameter type with the int-returning getTypeArguments below; the static type
     * of the argument picks which one runs.
     */
    List<TypeProjectionMarker> getTypeArguments(SimpleTypeMarker receiver);
    boolean isDenotable(TypeMarker receiver);

    TypeArgumentListMarker getConstructorOf(TypeConstructorMarker receiver);
    boolean isIntegerLiteral(TypeConstructorMarker receiver);
    /**
     * Shares its name with the list-returning method above but returns an int for an argument-list
     * receiver.
     */
    int getTypeArguments(TypeArgumentListMarker receiver);

    /**
     * Paired overload with getArgument(SimpleTypeMarker, int) further down; both take a position
     * index.
     */
    TypeProjectionMarker getArgument(TypeArgumentListMarker receiver, int index);

    /**
     * Returns nothing, so its effect can only be a change to state held by the implementation or
     * the receiver.
     */
    void addSupertype(TypeConstructorMarker receiver, TypeMarker supertype);

    SimpleTypeMarker makeNullable(SimpleTypeMarker receiver);

    SimpleTypeBase getFlexibleUpperBound(SimpleTypeMarker receiver);
    Collection<SimpleTypeMarker> getPossibleSupertypes(TypeMarker receiver);
    boolean isCapturedUnchanged(TypeVariableMarker receiver);
    boolean isNotNullable(TypeMarker receiver);
    TypeArgumentMarker getArgumentParameter(TypeMarker receiver, int i);
    boolean isTypeVariable(TypeConstructorMarker receiver);
    TypeVariance getArgumentVariance(TypeProjectionMarker receiver);

    TypeConstructorMarker asRigidType(TypeConstructorMarker receiver);
    List<TypeArgumentMarker> getTypeParameters(TypeMarker receiver);

    boolean isSingletonType(TypeConstructorMarker receiver);
    boolean hasFlexibleBounds(SimpleTypeMarker receiver);
    boolean isInlineClass(TypeMarker receiver);
    /**
     * Unlike isSameConstructor, this compares TypeMarker values rather than constructor markers.
     */
    boolean areEqualTypeConstructors(TypeMarker receiver, TypeMarker other);
    boolean isPrimitive(SimpleTypeMarker receiver);
    SimpleTypeBase lowerBoundOfCaptured(CapturedTypeMarker receiver);

    SimpleTypeResult getCapturedLowerBound(TypeVariableMarker receiver);

    boolean isSubtypeOfArgument(TypeArgumentMarker receiver, TypeMarker other);
    /**
     * Answers in TypeVariance, the same enum that VarianceMapper converts Variance into.
     */
    TypeVariance getVariance(TypeArgumentMarker receiver);

    TypeProjectionMarker getArgumentOf(TypeConstructorMarker receiver, int index);

    SimpleTypeResult makeDefinitelyNotNull(SimpleTypeMarker receiver);

    FlexibleTypeResult flexibleBoundsOf(FlexibleTypeMarker receiver);

    kotlin.reflect.jvm.internal.impl.types.checker.c_2 getTypeParameterClassifier(TypeConstructorMarker receiver);

    boolean isIntersection(TypeMarker receiver);
    boolean isSingleClassifierType(TypeMarker receiver);

    /**
     * Takes a raw ArrayList, so the compiler does not check element types.
     */
    SimpleTypeResult intersectTypes(ArrayList types);
    SimpleTypeBase typeOfArgument(TypeParameterMarker receiver);

    SimpleTypeBase upperBoundOfCaptured(CapturedTypeMarker receiver);

    SimpleTypeBase getSubstitutedType(SimpleTypeMarker receiver);
    int typeArgumentsCount(TypeMarker receiver);
    boolean isDefinitelyNotNull(SimpleTypeMarker receiver);
    /**
     * An index-based accessor on a simple type; the other overload works on an argument list.
     */
    TypeProjectionMarker getArgument(SimpleTypeMarker receiver, int index);
    SimpleTypeBase getLowerBound(SimpleTypeMarker receiver);
    boolean isCapturedConstructor(TypeConstructorMarker receiver);

    boolean isCapturedCaptured(TypeVariableMarker receiver);

    /**
     * Overloads isIntersection(TypeMarker) above for a constructor receiver; the static argument
     * type decides which one runs.
     */
    boolean isIntersection(TypeConstructorMarker receiver);

    TypeResult asTypeResult(SimpleTypeMarker receiver);

    ConstructorResult asConstructorResult(TypeConstructorMarker receiver);

}
