/*
 * A Kotlin TypeConstructor that also exposes a TypeParameterDescriptor through
 * getParameterDescriptor.
 */
package types.refiner;

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;

import kotlin.reflect.jvm.internal.impl.types.TypeConstructor;

public interface TypeRefiner extends TypeConstructor {
    TypeParameterDescriptor getParameterDescriptor();
}
