/*
 * A receiver context tied to a class descriptor; its string form shows the receiver type followed
 * by that descriptor.
 */
package receivers

import app.types2.KotlinType
import descriptors.ClassDescriptor
import typecontext.TypeContext

class ClassReceiverContext(val classDescriptor: ClassDescriptor, receiverType: KotlinType, override val typeContext: TypeContext?, holder: TypeHolder?): ReceiverContext(receiverType, holder), ContextMarker {
    override fun toString(): String {
        return "$type: Ctx { $classDescriptor }"
    }
}
