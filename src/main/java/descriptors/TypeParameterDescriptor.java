/*
 * Describes a type parameter: its variance, reified flag, upper bounds, index and whether it is
 * captured from an outer declaration.
 */
package descriptors;

import java.util.List;

import locking.BoundsHolder;
import app.types2.KotlinType;
import app.types2.TypeNullabilityResult;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import typesystem.TypeProjectionMarker;

public interface TypeParameterDescriptor extends ClassifierDescriptor, TypeProjectionMarker {

    boolean isReified();

    TypeParameterDescriptor getOriginal();

    Variance getVariance();

    @Override
    TypeNullabilityResult getContainingPackage();

    /**
     * Bounds are offered both as a plain list of KotlinType and, through getBoundsList, as a
     * BoundsHolder.
     */
    List<KotlinType> getUpperBounds();

    BoundsHolder getBoundsList();

    boolean isCapturedFromOuterDeclaration();

    int getIndex();
}
