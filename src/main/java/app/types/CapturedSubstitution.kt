/*
 * Substitution that maps each captured type constructor to its captured projection; any other
 * constructor yields null, meaning no substitution.
 */
package app.types

import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor as CapturedType
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl

class CapturedSubstitution : TypeConstructorSubstitution() {
    override fun get(key: TypeConstructor): TypeProjection? {
        val capturedType = key as? CapturedType ?: return null
        val typeProjection = capturedType.projection
        // A star projection is rewritten as an out projection of its own type so the result has an
        // explicit variance, while other projections are returned unchanged.
        return if (typeProjection.isStarProjection()) TypeProjectionImpl(Variance.OUT_VARIANCE, typeProjection.type) else typeProjection
    }
}
