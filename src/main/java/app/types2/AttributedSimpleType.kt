package app.types2

import kotlin.reflect.jvm.internal.impl.types.TypeAttributes

class AttributedSimpleType(delegate: SimpleTypeBase, override val attributes: TypeAttributes) :
    DelegatedSimpleType(delegate){
    /**
     * Replacing the delegate keeps these attributes, so only the wrapped type changes.
     */
    override fun replaceDelegate(delegate: SimpleTypeBase) = AttributedSimpleType(delegate, attributes)
}
