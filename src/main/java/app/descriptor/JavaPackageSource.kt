/*
 * Wraps a lazy Java package fragment as a source element provider that reports no source file and
 * prints the fragment with its binary class keys.
 */
package app.descriptor

import descriptors.DescriptorAwareImpl
import descriptors.DescriptorAwareImpl.DescriptorAware
import descriptors.SourceElementProvider
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaPackageFragment

class JavaPackageSource(
        val packageFragment: LazyJavaPackageFragment
) : SourceElementProvider {

    override val sourceFile: DescriptorAware
        get() = DescriptorAwareImpl.NO_SOURCE_FILE

    override fun toString(): String = "$packageFragment: ${packageFragment.binaryClasses.keys}"
}
