/*
 * A type holder identified solely by its class descriptor: equality and hashing use only that
 * descriptor, and its type and receiver descriptor both derive from it.
 */
package receivers

import app.types2.KotlinType
import descriptors.ClassDescriptor

class ClassTypeHolder(val classDescriptor: ClassDescriptor, parent: ClassTypeHolder?): TypeHolder, ClassReceiver {
    override fun equals(other: Any?): Boolean {
        // For a non-ClassTypeHolder the safe cast yields null, and the non-null descriptor never
        // equals null, so the result is false.
        return this.classDescriptor == (other as? ClassTypeHolder)?.classDescriptor
    }

    val descriptor: ClassDescriptor = classDescriptor

    override fun getType(): KotlinType {
        return this.classDescriptor.defaultType
    }

    override fun hashCode(): Int {
        return this.classDescriptor.hashCode()
    }

    override fun receiverDescriptor(): ClassDescriptor {
        return this.classDescriptor
    }

    override fun toString(): String {
        return "Class{${this.classDescriptor.defaultType}}"
    }
}
