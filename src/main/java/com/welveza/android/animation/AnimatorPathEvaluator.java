/*
 * Interpolates a position between two path points for an Android property animation, choosing the
 * formula from the end point's type.
 */
package com.welveza.android.animation;

import android.animation.TypeEvaluator;

public class AnimatorPathEvaluator implements TypeEvaluator<AnimatorPath.PathPoint> {

    @Override
    public AnimatorPath.PathPoint evaluate(float fraction, AnimatorPath.PathPoint startValue, AnimatorPath.PathPoint endValue) {
        float x, y;
        // Cubic Bézier that uses the start point, the end point's two controls and the end point
        // as its four points. At fraction 0.5 the weights are 1/8, 3/8, 3/8 and 1/8.
        if (endValue.type == AnimatorPath.PathPoint.CURVE) {
            float oneMinusT = 1 - fraction;
            float oneMinusTSquared = oneMinusT * oneMinusT;
            float oneMinusTCubed = oneMinusTSquared * oneMinusT;
            float tSquared = fraction * fraction;
            float tCubed = tSquared * fraction;
            x = oneMinusTCubed * startValue.x +
                3 * oneMinusTSquared * fraction * endValue.control0X +
                3 * oneMinusT * tSquared * endValue.control1X +
                tCubed * endValue.x;
            y = oneMinusTCubed * startValue.y +
                3 * oneMinusTSquared * fraction * endValue.control0Y +
                3 * oneMinusT * tSquared * endValue.control1Y +
                tCubed * endValue.y;
        } else if (endValue.type == AnimatorPath.PathPoint.LINE) {
            // Linear: from (0, 0) to (10, 20) at fraction 0.25 gives (2.5, 5).
            x = startValue.x + (fraction * (endValue.x - startValue.x));
            y = startValue.y + (fraction * (endValue.y - startValue.y));
        } else {
            // A MOVE end point is jumped to at every fraction, with no interpolation.
            x = endValue.x;
            y = endValue.y;
        }
        // Returned as a new MOVE point on each call; only its x and y are meaningful to the
        // animation.
        return AnimatorPath.PathPoint.moveTo(x, y);
    }
}
