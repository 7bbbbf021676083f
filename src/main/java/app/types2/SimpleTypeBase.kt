/*
 * Base for simple types that also implement the type-constructor and argument-list marker
 * interfaces. Nullability and attribute changes route to abstract methods returning this narrower
 * type. toString renders annotations, constructor, arguments and a nullable mark.
 */
package app.types2

import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer
import kotlin.reflect.jvm.internal.impl.types.TypeAttributes
import typesystem.TypeArgumentListMarker
import typesystem.TypeConstructorMarker

abstract class SimpleTypeBase : SimpleTypeResult(null), TypeConstructorMarker, TypeArgumentListMarker {
    /**
     * The overrides narrow the return type, so subclasses supply only the Simple variants, which
     * must return SimpleTypeBase.
     */
    override fun makeNullable(nullable: Boolean): SimpleTypeResult =
        makeNullableSimple(nullable)

    override fun replaceAttributes(attributes: TypeAttributes): SimpleTypeResult {
        return replaceAttributesSimple(attributes)
    }

    abstract fun replaceAttributesSimple(attributes: TypeAttributes): SimpleTypeBase

    abstract fun makeNullableSimple(nullable: Boolean): SimpleTypeBase

    /**
     * Example: an unannotated constructor List with argument String, marked nullable, prints
     * List<String>?; each annotation is prefixed in brackets.
     */
    override fun toString(): String {
        return buildString {
            for (annotation in annotations) {
                append("[")
                append(DescriptorRenderer.d_3.E(annotation, null))
                append("] ")
            }
            append(constructor)
            if (arguments.isNotEmpty()) {
                arguments.joinTo(this, separator = ", ", prefix = "<", postfix = ">")
            }
            if (isMarkedNullable) {
                append("?")
            }
        }
    }
}
