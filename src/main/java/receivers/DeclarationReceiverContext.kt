/*
 * A receiver context keyed on a declaration descriptor; unlike ClassReceiverContext, its string
 * form shows only the descriptor, omitting the receiver type.
 */
package receivers

import app.types2.KotlinType
import kotlin.reflect.jvm.internal.impl.descriptors.a_2
import typecontext.TypeContext

class DeclarationReceiverContext(val declarationDescriptor: a_2, receiverType: KotlinType, override val typeContext: TypeContext?, holder: TypeHolder?): ReceiverContext(receiverType, holder), ContextMarker {
    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
