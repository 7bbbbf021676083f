package nullability

import java.util.EnumMap

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType

/**
 * Holds the default qualifier for each applicability type; EnumMap iterates keys in enum
 * declaration order.
 */
class DefaultQualifiers(
    val defaultQualifiers: EnumMap<AnnotationQualifierApplicabilityType, Qualifier>,
)
