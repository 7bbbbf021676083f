package types.refiner;

import descriptors.TypeParameterDescriptor;

import app.types2.TypeNullabilityResult;

/**
 * A nullability result that also exposes a TypeParameterDescriptor.
 */
public interface TypeRefiner extends TypeNullabilityResult {
    TypeParameterDescriptor getParameterDescriptor();
}
