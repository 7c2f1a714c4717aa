// Stand-in for the maker's geometry library (com.jalrivio.library.geometry), which no registry serves.
package com.jalrivio.library.geometry.wgs;

/**
 * Stand-in for the maker's geometry library: a WGS-84 position in degrees.
 */
public class Coordinate {
	private double longitude;
	private double latitude;

	public Coordinate() {
	}

	public Coordinate(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns the point of the segment a to b nearest to this one, in the longitude/latitude plane.
	 */
	public Coordinate getClosestPointOnLine(Coordinate a, Coordinate b) {
		double dx = b.longitude - a.longitude;
		double dy = b.latitude - a.latitude;
		double length = dx * dx + dy * dy;
		double t = length == 0 ? 0 : ((longitude - a.longitude) * dx + (latitude - a.latitude) * dy) / length;
		t = Math.max(0, Math.min(1, t));
		return new Coordinate(a.longitude + t * dx, a.latitude + t * dy);
	}
}
