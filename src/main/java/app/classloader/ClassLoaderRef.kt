/*
 * Wraps a class loader in a weak reference so it can serve as a key: equality compares the
 * referents by identity, and the hash is the identity hash taken at construction.
 */
package app.classloader

import java.lang.ref.WeakReference

internal class ClassLoaderRef(classLoader: ClassLoader) {
    val reference: WeakReference<ClassLoader> = WeakReference(classLoader)
    private val identityHash: Int = System.identityHashCode(classLoader)

    override fun equals(other: Any?): Boolean {
        return other is ClassLoaderRef && reference.get() === other.reference.get()
    }

    override fun hashCode(): Int = identityHash

    override fun toString(): String {
        @Suppress("ReplaceSingleLineLet")
        return reference.get()?.let { it.toString() } ?: "<null>"
    }
}
