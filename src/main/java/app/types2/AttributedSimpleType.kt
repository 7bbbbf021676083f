/*
 * Wraps a simple type, reporting fixed type attributes instead of the delegate's.
 */
package app.types2

import kotlin.reflect.jvm.internal.impl.types.TypeAttributes

class AttributedSimpleType(delegate: kotlin.reflect.jvm.internal.impl.types.SimpleType, private val attrs: TypeAttributes) :
    kotlin.reflect.jvm.internal.impl.types.DelegatingSimpleTypeImpl(delegate){
    override fun getAttributes() = attrs
    /**
     * Rewrapping keeps these attributes across delegate replacement.
     */
    override fun replaceDelegate(delegate: kotlin.reflect.jvm.internal.impl.types.SimpleType) = AttributedSimpleType(delegate, attrs)
}
