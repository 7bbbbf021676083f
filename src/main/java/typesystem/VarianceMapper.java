/*
 * Maps Variance to TypeVariance: invariant to INV, in-variance to IN and out-variance to OUT.
 */
package typesystem;

import kotlin.NoWhenBranchMatchedException;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance;

public final class VarianceMapper {
    public static final TypeVariance convertVariance(Variance variance) {
        switch (variance) {
            case INVARIANT:
                return TypeVariance.INV;
            case IN_VARIANCE:
                return TypeVariance.IN;
            case OUT_VARIANCE:
                return TypeVariance.OUT;
            default:
                // Only a constant outside those three reaches here; a null argument fails earlier
                // with NullPointerException at the switch.
                throw new NoWhenBranchMatchedException();
        }
    }
}
