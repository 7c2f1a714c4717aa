package com.jalrivio.android.leafless.polyline;

/**
 * This class methods related to polygon clipping.
 *
 */
public class PolygonClipper {

	/**
	 * This method constructs a clipping edge according to an edge number.
	 * 
	 * @param edge
	 *            Pointer to the edge coordinates.
	 * @param n
	 *            The edge number (0-3) to be set.
	 * @param minx
	 *            The minimal x coordinate of the clipping rectangle.
	 * @param miny
	 *            The minimal y coordinate of the clipping rectangle.
	 * @param maxx
	 *            The maximal x coordinate of the clipping rectangle.
	 * @param maxy
	 *            The maximal y coordinate of the clipping rectangle.
	 */
	public static void getClippingEdge(float[] edge, int n, int minx, int miny, int maxx, int maxy) {
		// Edges run around the rectangle in one direction (maxx side, maxy side, minx side, miny
		// side for n 0 to 3), so contains treats the same side as inside for every edge. Any other
		// n leaves edge untouched.
		if (n == 0) {
			edge[0] = maxx;
			edge[1] = miny;
			edge[2] = maxx;
			edge[3] = maxy;
		} else if (n == 1) {
			edge[0] = maxx;
			edge[1] = maxy;
			edge[2] = minx;
			edge[3] = maxy;
		} else if (n == 2) {
			edge[0] = minx;
			edge[1] = maxy;
			edge[2] = minx;
			edge[3] = miny;
		} else if (n == 3) {
			edge[0] = minx;
			edge[1] = miny;
			edge[2] = maxx;
			edge[3] = miny;
		}
	}

	/**
	 * This method determines if a point belongs to the inside half plane being
	 * on the left of a clipping edge.
	 * 
	 * @param edge
	 *            A clipping edge.
	 * @param point
	 *            A point to test.
	 * @return True if the point belongs to the inside half plane, false
	 *         otherwise.
	 */
	public static boolean contains(float[] edge, float[] point) {
		// Compares the cross product of the vectors from the point to both edge ends. A point
		// exactly on the edge gives equality and counts as outside. Example for edge 0 of
		// (0,0)-(100,100): point (50,50) gives 2500 > -2500, so it is inside.
		return (((edge[0] - point[0]) * (edge[3] - point[1])) > ((edge[1] - point[1]) * (edge[2] - point[0])));
	}

	/**
	 * This method determines the intersection of a clipping edge with a line
	 * between two points p and q.
	 * 
	 * @param res
	 *            Array receiving the intersection point.
	 * @param offset
	 *            Offset in the given array.
	 * @param edge
	 *            Pointer to an edge where clipping has to be done.
	 * @param p
	 *            First polygon point.
	 * @param q
	 *            Second polygon point.
	 */
	public static void intersection(float[] res, int offset, float[] edge, float[] p, float[] q) {
		// Both lines are written as Ax + By = C and solved by Cramer's rule. Parallel lines give
		// det 0 and an Infinity or NaN result. Example: edge (100,0)-(100,100), p (50,50) and q
		// (150,50) give det -10000 and the point (100,50).
		float A1 = edge[3] - edge[1];
		float B1 = edge[0] - edge[2];
		float C1 = (A1 * edge[0]) + (B1 * edge[1]);
		float A2 = q[1] - p[1];
		float B2 = p[0] - q[0];
		float C2 = (A2 * p[0]) + (B2 * p[1]);
		float det = (A1 * B2) - (A2 * B1);
		res[offset] = (B2 * C1 - B1 * C2) / det;
		res[offset + 1] = (A1 * C2 - A2 * C1) / det;
	}

}
