/*
 * Records an ordered list of points for animating along a path, each point being a jump, a
 * straight segment or a cubic curve ending at its x and y. Points are appended in call order, and
 * getPoints hands out the same list, so later additions are visible through it.
 * AnimatorPathEvaluator reads the package-private fields of each end point to interpolate from the
 * point before it.
 */
package com.welveza.android.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimatorPath {

    private final ArrayList<PathPoint> points = new ArrayList<>();

    public void moveTo(float x, float y) {
        points.add(AnimatorPath.PathPoint.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(AnimatorPath.PathPoint.lineTo(x, y));
    }

    public void curveTo(float c0X, float c0Y, float c1X, float c1Y,
                        float x, float y) {
        points.add(AnimatorPath.PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
    }

    public List<PathPoint> getPoints() {
        return points;
    }

    /**
     * A curve point stores only its two control points and its end; its start is whatever point
     * precedes it. MOVE and LINE points leave the control fields at 0.
     */
    public static class PathPoint {

        public static final int MOVE = 0;
        public static final int LINE = 1;
        public static final int CURVE = 2;
        public static PathPoint lineTo(float x, float y) {
            return new PathPoint(AnimatorPath.PathPoint.LINE, x, y);
        }

        public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y,
                                        float x, float y) {
            return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
        }

        public static PathPoint moveTo(float x, float y) {
            return new PathPoint(AnimatorPath.PathPoint.MOVE, x, y);
        }

        float x;
        float y;

        float control0X;
        float control0Y;
        float control1X;
        float control1Y;

        int type;

        private PathPoint(int type, float x, float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }

        private PathPoint(float c0X, float c0Y, float c1X, float c1Y,
                          float x, float y) {
            this.control0X = c0X;
            this.control0Y = c0Y;
            this.control1X = c1X;
            this.control1Y = c1Y;
            this.x = x;
            this.y = y;
            this.type = AnimatorPath.PathPoint.CURVE;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

    }
}
