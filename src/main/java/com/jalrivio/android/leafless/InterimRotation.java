package com.jalrivio.android.leafless;

/**
 * Precomputed sine and cosine for one rotation angle, applied in both directions.
 */
public class InterimRotation {
    /**
     * Degree of rotation in radians.
     */
    public final double radians;
    /**
     * Precalculated sine for the degree.
     */
    public final double sineForward;

    /**
     * Precalculated sine opposite for the degree.
     */
    public final double sineBackward;
    /**
     * Precalculated cosine for the degree.
     */
    public final double cosineForward;
    /**
     * Precalculated cosine opposite for the degree.
     */
    public final double cosineBackward;

    public InterimRotation(double degree) {
        // Degrees to radians, e.g. 90 gives about 1.5708.
        radians = (float) Math.toRadians(degree);
        sineForward = Math.sin(radians);
        cosineForward = Math.cos(radians);

        sineBackward = Math.sin(-radians);
        cosineBackward = Math.cos(-radians);
    }

    /**
     * Rotate point with specified center.
     * @param point Point to rotate.
     * @param center Center of rotation.
     * @return Rotated point.
     */
    public float[] rotateForward(float[] point, float[] center) {
        // Rotation about center: a point at (cx + 1, cy) rotated by 90 degrees ends at (cx, cy +
        // 1).
        double x = center[0]
                + (point[0] - center[0]) * cosineForward
                - (point[1] - center[1]) * sineForward;
        double y = center[1]
                + (point[0] - center[0]) * sineForward
                + (point[1] - center[1]) * cosineForward;
        return new float[]{(float)x, (float)y};
    }

    /**
     * Rotate point backward with specified center.
     * @param point Point to rotate.
     * @param center Center of rotation.
     * @return Rotated point.
     */
    public float[] rotateBackward(float[] point, float[] center) {
        // Same formula with the negated angle, so it undoes rotateForward up to float rounding.
        double x = center[0]
                + (point[0] - center[0]) * cosineBackward
                - (point[1] - center[1]) * sineBackward;
        double y = center[1]
                + (point[0] - center[0]) * sineBackward
                + (point[1] - center[1]) * cosineBackward;
        return new float[]{(float)x, (float)y};
    }
}
