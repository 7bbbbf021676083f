package app.types

import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.p_2

import app.capturedtypes.CapturedType
import app.types2.TypeConstructor
import app.types2.TypeProjection
import app.types2.TypeProjectionImpl

class CapturedSubstitution : p_2() {
    override fun g(key: TypeConstructor): TypeProjection? {
        // Constructors that are not captured types map to null.
        val capturedType = key as? CapturedType ?: return null
        val typeProjection = capturedType.projection
        // A star projection becomes an out projection of its type. Any other projection is
        // returned unchanged.
        return if (typeProjection.isStarProjection()) TypeProjectionImpl(Variance.OUT_VARIANCE, typeProjection.type) else typeProjection
    }
}
