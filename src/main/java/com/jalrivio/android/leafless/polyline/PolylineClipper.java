package com.jalrivio.android.leafless.polyline;

/**
 * This class clips line segments to a rectangle.
 *
 */
public class PolylineClipper {

	/**
	 * This method clips the segment (x1, y1) to (x2, y2) to the rectangle
	 * (Liang-Barsky). The visible part keeps the direction of the segment, and
	 * an endpoint that lies inside is written unchanged.
	 * 
	 * @param minX
	 *            The minimal x coordinate of the clipping rectangle.
	 * @param minY
	 *            The minimal y coordinate of the clipping rectangle.
	 * @param maxX
	 *            The maximal x coordinate of the clipping rectangle.
	 * @param maxY
	 *            The maximal y coordinate of the clipping rectangle.
	 * @param x1
	 *            The x coordinate of the segment start.
	 * @param y1
	 *            The y coordinate of the segment start.
	 * @param x2
	 *            The x coordinate of the segment end.
	 * @param y2
	 *            The y coordinate of the segment end.
	 * @param dest
	 *            Array receiving the start (offset, offset + 1) and the end
	 *            (offset + 2, offset + 3) of the visible part.
	 * @param offset
	 *            Offset in the given array.
	 * @return True if a part of the segment lies inside the rectangle, false
	 *         otherwise.
	 */
	public static boolean clip(float minX, float minY, float maxX, float maxY, float x1, float y1, float x2, float y2, float[] dest, int offset) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		// The segment is x1 + t * dx for t in 0..1; each side of the rectangle narrows that range.
		float[] p = { -dx, dx, -dy, dy };
		float[] q = { x1 - minX, maxX - x1, y1 - minY, maxY - y1 };
		float t0 = 0f;
		float t1 = 1f;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				// Parallel to this side and outside of it.
				if (q[i] < 0) {
					return false;
				}
			} else {
				float t = q[i] / p[i];
				if (p[i] < 0) {
					t0 = Math.max(t0, t);
				} else {
					t1 = Math.min(t1, t);
				}
			}
		}
		if (t0 > t1) {
			return false;
		}
		dest[offset] = t0 > 0 ? x1 + t0 * dx : x1;
		dest[offset + 1] = t0 > 0 ? y1 + t0 * dy : y1;
		dest[offset + 2] = t1 < 1 ? x1 + t1 * dx : x2;
		dest[offset + 3] = t1 < 1 ? y1 + t1 * dy : y2;
		return true;
	}

}
