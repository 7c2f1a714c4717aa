// Stand-in for the maker's geometry library (com.jalrivio.library.geometry), which no registry serves.
package com.jalrivio.library.geometry.wgs;

/**
 * Stand-in for the maker's geometry library: a tile of the x/y/z scheme over the spherical
 * Mercator square, x eastward from -180 degrees and y southward from its north edge.
 */
public class MapTile {
	private static final double MAX_LATITUDE = 85.0511287798;

	private final int x;
	private final int y;
	private final int zoom;

	private MapTile(int x, int y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	/**
	 * Returns the tile holding the point at the zoom, kept inside 0..2^zoom-1 on both axes.
	 */
	public static MapTile getMapTile(double longitude, double latitude, int zoom) {
		int n = 1 << zoom;
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		double tx = (longitude + 180) / 360 * n;
		double ty = (1 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / Math.PI) / 2 * n;
		return new MapTile(clamp(tx, n), clamp(ty, n), zoom);
	}

	private static int clamp(double value, int n) {
		return (int) Math.max(0, Math.min(n - 1, Math.floor(value)));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Returns the coordinate of the tile's north-west corner.
	 */
	public Coordinate getNorthWest() {
		int n = 1 << zoom;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
		return new Coordinate((double) x / n * 360 - 180, latitude);
	}
}
