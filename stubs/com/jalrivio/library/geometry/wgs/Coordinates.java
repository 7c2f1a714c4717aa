// Stand-in for the maker's geometry library (com.jalrivio.library.geometry), which no registry serves.
package com.jalrivio.library.geometry.wgs;

import com.jalrivio.library.geometry.PolylineSimplifier;

/**
 * Stand-in for the maker's geometry library: how a simplifier reads and measures coordinates.
 */
public class Coordinates {
	/**
	 * Reads a coordinate as x = longitude and y = latitude.
	 */
	public static final PolylineSimplifier.Adapter<Coordinate> ADAPTER = new PolylineSimplifier.Adapter<Coordinate>() {
		@Override
		public double getX(Coordinate c) {
			return c.getLongitude();
		}

		@Override
		public double getY(Coordinate c) {
			return c.getLatitude();
		}
	};

	/**
	 * Measures in metres along the great circle.
	 */
	public static final PolylineSimplifier.Metric DISTANCE = new PolylineSimplifier.Metric() {
		@Override
		public double getDistance(double x1, double y1, double x2, double y2) {
			return HaversineDistance.getDistance(x1, y1, x2, y2);
		}
	};
}
