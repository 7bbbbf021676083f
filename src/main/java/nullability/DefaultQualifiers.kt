/*
 * Holds an EnumMap of Java default qualifiers keyed by annotation qualifier applicability type, so
 * each type has at most one entry.
 */
package nullability

import java.util.EnumMap

import kotlin.reflect.jvm.internal.impl.load.java.AnnotationQualifierApplicabilityType
import kotlin.reflect.jvm.internal.impl.load.java.JavaDefaultQualifiers as Qualifier

class DefaultQualifiers(
    val defaultQualifiers: EnumMap<AnnotationQualifierApplicabilityType, Qualifier>,
)
