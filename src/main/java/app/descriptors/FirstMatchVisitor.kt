package app.descriptors

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor

/**
 * Stores the first visited descriptor that matches [predicate] in [result] and stops visiting once one is found.
 */
class FirstMatchVisitor(
    val result: Ref.ObjectRef<CallableMemberDescriptor>,
    val predicate: (CallableMemberDescriptor) -> Boolean
) : h4.a_2.b_2<CallableMemberDescriptor>() {
    /**
     * Returns true only while no match is stored, so visiting stops after the first match.
     */
    override fun c(current: CallableMemberDescriptor): Boolean = result.element == null

    override fun a(): CallableMemberDescriptor? = result.element

    override fun b(current: CallableMemberDescriptor) {
        // The null check keeps the first match; a later match never overwrites it.
        if (result.element == null && predicate.invoke(current)) {
            result.element = current
        }
    }
}
