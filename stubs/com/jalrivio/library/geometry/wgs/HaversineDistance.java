// Stand-in for the maker's geometry library (com.jalrivio.library.geometry), which no registry serves.
package com.jalrivio.library.geometry.wgs;

/**
 * Stand-in for the maker's geometry library: great-circle distances on a spherical earth.
 */
public class HaversineDistance {
	/**
	 * Mean radius of the earth in metres.
	 */
	private static final double RADIUS = 6371008.8;

	/**
	 * Returns the great-circle distance in metres between two points given in degrees.
	 */
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		double dLat = Math.toRadians(latitude2 - latitude1);
		double dLon = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
