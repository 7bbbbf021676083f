/*
 * Combines several resolver extensions into one by asking each of them in list order and merging
 * their answers. The collect methods append to the caller's list in place. The get methods build
 * and return a fresh list by concatenating each delegate's result.
 */
package app.rentato

import descriptors.ClassDescriptor
import javadescriptors.ClassifierDescriptor
import lookup.LookupContext
import names.Name

class CompositeScope(inner: List<ResolverExtension>) : ResolverExtension {

    /**
     * Results keep this order, and nothing is deduplicated, so if two delegates return the same
     * entry, it appears twice.
     */
    val delegates: List<ResolverExtension> = inner

    context(LookupContext)
    override fun collectFunctions(
        thisDescriptor: ClassifierDescriptor,
        name: Name,
        functions: ArrayList<Any>
    ) {
        // With no delegates, the list is left untouched. Each delegate sees the entries added by
        // the delegates before it.
        for (delegate in delegates) {
            delegate.collectFunctions(thisDescriptor, name, functions)
        }
    }

    context(LookupContext)
    override fun collectProperties(
        thisDescriptor: ClassDescriptor,
        name: Name,
        properties: ArrayList<Any>
    ) {
        for (delegate in delegates) {
            delegate.collectProperties(thisDescriptor, name, properties)
        }
    }

    context(LookupContext)
    override fun collectSupertypes(
        thisDescriptor: ClassDescriptor,
        name: Name,
        supertypes: ArrayList<Any>
    ) {
        for (delegate in delegates) {
            delegate.collectSupertypes(thisDescriptor, name, supertypes)
        }
    }

    context(LookupContext)
    override fun getConstructors(
        thisDescriptor: ClassDescriptor
    ): ArrayList<Any> {
        // A new list is built on every call, and an empty delegate list yields an empty result.
        return ArrayList<Any>().apply {
            for (delegate in delegates) {
                addAll(delegate.getConstructors(thisDescriptor))
            }
        }
    }

    context(LookupContext)
    override fun collectNestedClassifiers(
        thisDescriptor: ClassDescriptor,
        classifiers: ArrayList<Any>
    ) {
        for (delegate in delegates) {
            delegate.collectNestedClassifiers(thisDescriptor, classifiers)
        }
    }

    context(LookupContext)
    override fun getNestedClassifiers(
        thisDescriptor: ClassDescriptor
    ): ArrayList<Any> {
        return ArrayList<Any>().apply {
            for (delegate in delegates) {
                addAll(delegate.getNestedClassifiers(thisDescriptor))
            }
        }
    }

    context(LookupContext)
    override fun getSupertypes(
        thisDescriptor: ClassifierDescriptor
    ): ArrayList<Any> {
        return ArrayList<Any>().apply {
            for (delegate in delegates) {
                addAll(delegate.getSupertypes(thisDescriptor))
            }
        }
    }
}
