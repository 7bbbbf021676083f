/*
 * Immutable set of attributes for a Java type: its usage, flexibility, raw and
 * annotation-parameter flags, visited type parameters and a default type, three of which also go
 * to p_2's constructor. The overridden accessors return those fields. Changes go through copy, so
 * each change yields a new instance and the old one stays as it was.
 */
package types.attributes

import descriptors.l0_2
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeFlexibility
import kotlin.reflect.jvm.internal.impl.types.TypeUsage
import app.types2.p_2
import app.types2.y_2

/**
 * @param howThisTypeIsUsed how this type is used
 * @param visitedTypeParameters set of visited type parameters
 * @param defaultType default type
 */
data class JavaTypeAttributes(
        val howThisTypeIsUsed: TypeUsage,
        val flexibility: JavaTypeFlexibility = JavaTypeFlexibility.INFLEXIBLE,
        val isRaw: Boolean = false,
        val isForAnnotationParameter: Boolean = false,
        val visitedTypeParameters: Set<l0_2>? = null,
        val defaultType: y_2? = null
) : p_2(howThisTypeIsUsed, visitedTypeParameters, defaultType) {
    override fun a(): y_2? = defaultType

    override fun b(): TypeUsage = howThisTypeIsUsed

    override fun c(): Set<l0_2>? = visitedTypeParameters

    /**
     * Returns a copy whose visited set also holds typeParameter. For example, {T} plus U gives {T,
     * U}, and a null set gives {U}. Adding a member already in the set leaves it as it is.
     */
    override fun d(typeParameter: l0_2): p_2 =
            copy(visitedTypeParameters = if (visitedTypeParameters != null)
                visitedTypeParameters + typeParameter
            else
                setOf(typeParameter)
            )

    /**
     * Returns a copy that differs only in flexibility; the visited set and the default type carry
     * over.
     */
    fun withFlexibility(flexibility: JavaTypeFlexibility) = copy(flexibility = flexibility)

    // visitedTypeParameters takes no part in equality
    override fun equals(other: Any?): Boolean {
        if (other !is JavaTypeAttributes) return false
        return other.defaultType == defaultType &&
                other.howThisTypeIsUsed == howThisTypeIsUsed &&
                other.flexibility == flexibility &&
                other.isRaw == isRaw &&
                other.isForAnnotationParameter == isForAnnotationParameter
    }

    /**
     * Mixes the same five fields that equals compares, so instances that differ only in their
     * visited sets hash alike. A null default type contributes 0.
     */
    override fun hashCode(): Int {
        var result = defaultType?.hashCode() ?: 0
        result += 31 * result + howThisTypeIsUsed.hashCode()
        result += 31 * result + flexibility.hashCode()
        result += 31 * result + if (isRaw) 1 else 0
        result += 31 * result + if (isForAnnotationParameter) 1 else 0
        return result
    }
}
