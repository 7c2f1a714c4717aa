// Stand-in for the maker's geometry library (com.jalrivio.library.geometry), which no registry serves.
package com.jalrivio.library.geometry.wgs;

import java.util.List;

/**
 * Stand-in for the maker's geometry library: a longitude/latitude rectangle, edges included.
 */
public class Box {
	private Coordinate min;
	private Coordinate max;

	public Box(double minLongitude, double minLatitude, double maxLongitude, double maxLatitude) {
		min = new Coordinate(minLongitude, minLatitude);
		max = new Coordinate(maxLongitude, maxLatitude);
	}

	public Box(Coordinate min, Coordinate max) {
		this(min.getLongitude(), min.getLatitude(), max.getLongitude(), max.getLatitude());
	}

	/**
	 * Creates the smallest box around the coordinates.
	 */
	public Box(List<Coordinate> coordinates) {
		this(coordinates.get(0), coordinates.get(0));
		for (Coordinate c : coordinates) {
			min.setLongitude(Math.min(min.getLongitude(), c.getLongitude()));
			min.setLatitude(Math.min(min.getLatitude(), c.getLatitude()));
			max.setLongitude(Math.max(max.getLongitude(), c.getLongitude()));
			max.setLatitude(Math.max(max.getLatitude(), c.getLatitude()));
		}
	}

	public Coordinate getMin() {
		return min;
	}

	public Coordinate getMax() {
		return max;
	}

	public boolean contains(Coordinate c) {
		return c.getLongitude() >= min.getLongitude() && c.getLongitude() <= max.getLongitude()
				&& c.getLatitude() >= min.getLatitude() && c.getLatitude() <= max.getLatitude();
	}

	public boolean contains(Box box) {
		return contains(box.min) && contains(box.max);
	}

	public boolean intersects(Box box) {
		return box.min.getLongitude() <= max.getLongitude() && box.max.getLongitude() >= min.getLongitude()
				&& box.min.getLatitude() <= max.getLatitude() && box.max.getLatitude() >= min.getLatitude();
	}
}
