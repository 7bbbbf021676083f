/*
 * Callback that takes a target and a source descriptor, where the target may be null. NoOpCallback
 * ignores both.
 */
package collections

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor

interface Callback2 {
    fun apply(to: DeclarationDescriptor?, from: DeclarationDescriptor)

    object NoOpCallback : Callback2 {
        override fun apply(to: DeclarationDescriptor?, from: DeclarationDescriptor) {
            //do nothing
        }
    }
}
