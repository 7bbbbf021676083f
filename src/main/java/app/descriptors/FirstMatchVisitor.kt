package app.descriptors

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor

/**
 * Stores the first visited descriptor that matches [predicate] in [result] and stops visiting once one is found.
 */
class FirstMatchVisitor(
    val result: Ref.ObjectRef<CallableMemberDescriptor>,
    val predicate: (CallableMemberDescriptor) -> Boolean
) : kotlin.reflect.jvm.internal.impl.utils.DFS.AbstractNodeHandler<CallableMemberDescriptor, CallableMemberDescriptor?>() {
    /**
     * Returns true only while no match is stored, so visiting stops after the first match.
     */
    override fun beforeChildren(current: CallableMemberDescriptor): Boolean = result.element == null

    override fun result(): CallableMemberDescriptor? = result.element

    override fun afterChildren(current: CallableMemberDescriptor) {
        // The null check keeps the first match; a later match never overwrites it.
        if (result.element == null && predicate.invoke(current)) {
            result.element = current
        }
    }
}
