/*
 * A singleton listener whose open and close callbacks do nothing, plus a helper that aborts with
 * an AssertionError naming the intersection types it was given.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

object IntersectionTypeChecker : DataSourceListener<kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType> {
    override fun onOpened(classDescriptor: ClassDescriptor) {
    }

    override fun onClosed(classDescriptor: ClassDescriptor) {
    }

    /**
     * The declared KotlinType return lets callers use it in expression position, but it never
     * returns because it always throws.
     */
    fun throwIntersectionError(types: LinkedHashSet<KotlinType>): KotlinType
            = throw AssertionError("There should be no intersection type in existing descriptors, but found: ${types.joinToString()}")

}
