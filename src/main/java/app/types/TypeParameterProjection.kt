package app.types

import descriptors.TypeParameterDescriptor

import app.types2.KotlinType

/**
 * Holds one type parameter with the types for its in and out projections.
 */
class TypeParameterProjection(val typeParameter: TypeParameterDescriptor, val inProjection: KotlinType, val outProjection: KotlinType)
