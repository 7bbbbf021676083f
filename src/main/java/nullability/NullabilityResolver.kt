/*
 * Looks up an annotation's nullability info in NullabilityCache, falling back to
 * NullabilityDefaults whenever that lookup yields null.
 */
package nullability

import descriptors.AnnotationDescriptor
import descriptors.NullabilityInfo
import descriptors.NullabilityDefaults

fun AnnotationDescriptor.resolveStatus(): NullabilityInfo {
    return NullabilityCache.cache[this] ?: NullabilityDefaults.defaultFor(this)
}
