// Stand-in for the maker's geometry library (com.jalrivio.library.geometry), which no registry serves.
package com.jalrivio.library.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's geometry library: Douglas-Peucker simplification of a polyline.
 */
public class PolylineSimplifier<T> {
	/**
	 * Reads the position of a point.
	 */
	public interface Adapter<T> {
		double getX(T point);

		double getY(T point);
	}

	/**
	 * Measures the distance between two positions.
	 */
	public interface Metric {
		double getDistance(double x1, double y1, double x2, double y2);
	}

	private final Adapter<T> adapter;
	private Metric metric;
	private double distance;

	public PolylineSimplifier(Adapter<T> adapter) {
		this.adapter = adapter;
	}

	public void setMetric(Metric metric) {
		this.metric = metric;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Returns a new list that keeps the first and last points and drops each point closer than the
	 * distance to the simplified line; the input stays untouched.
	 */
	public List<T> simplify(List<T> points) {
		boolean[] keep = new boolean[points.size()];
		if (points.size() > 0) {
			keep[0] = true;
			keep[points.size() - 1] = true;
			mark(points, 0, points.size() - 1, keep);
		}
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < points.size(); i++) {
			if (keep[i]) {
				result.add(points.get(i));
			}
		}
		return result;
	}

	private void mark(List<T> points, int first, int last, boolean[] keep) {
		double farthest = -1;
		int index = -1;
		for (int i = first + 1; i < last; i++) {
			double d = getSegmentDistance(points.get(i), points.get(first), points.get(last));
			if (d > farthest) {
				farthest = d;
				index = i;
			}
		}
		if (index >= 0 && farthest >= distance) {
			keep[index] = true;
			mark(points, first, index, keep);
			mark(points, index, last, keep);
		}
	}

	private double getSegmentDistance(T point, T a, T b) {
		double px = adapter.getX(point), py = adapter.getY(point);
		double ax = adapter.getX(a), ay = adapter.getY(a);
		double dx = adapter.getX(b) - ax, dy = adapter.getY(b) - ay;
		double length = dx * dx + dy * dy;
		double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / length));
		return metric.getDistance(px, py, ax + t * dx, ay + t * dy);
	}
}
