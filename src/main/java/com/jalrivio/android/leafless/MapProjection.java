package com.jalrivio.android.leafless;

/**
 * Projection to transform coordinates of WGS-84 to the coordinates used by
 * map.
 *
 * Current implementation is the spherical-mercator projection.
 */
public class MapProjection {

    /**
     * Radius of WGS-84 complies Earth's sphere.
     */
	public static int RADIUS = 6378137;

    /**
     * Max dispalyed latitude in screen coordinates.
     */
	public static double MAX_LAT = 85.0511287798;

    /**
     * Converts geodetic longitude and latutude to Mercator X and Y.
     */
	private double[] projectRaw(double lon, double lat)
	{
		double d = Math.PI / 180d;
		// Latitude is clamped to plus or minus MAX_LAT, where the Mercator square ends; at 90
		// degrees the log would be infinite.
		lat = Math.max(Math.min(MAX_LAT, lat), -MAX_LAT);

		return new double[] {
                RADIUS * lon * d,
                RADIUS * Math.log( (1 + Math.sin(lat * d)) / (1 - Math.sin(lat * d)) ) / 2
        };
	}

    /**
     * Converts Mercator X and Y to geodetic longitude and latutude.
     */
    private double[] unprojectRaw(double x, double y)
    {
        double d = 180d / Math.PI;
        return new double[] {
                x * d / RADIUS,
                (2 * Math.atan(Math.exp(y / RADIUS)) - (Math.PI / 2)) * d
        };
    }

	/**
	 * Projects geodetic coordinates to map coordinates.
	 *
	 * @param lon Longitude.
	 * @param lat Latitude.
	 *
	 * @return Array that consists of 2 items: map X and map Y.
	 */
	public double[] project(double lon, double lat)
	{
		double[] v = projectRaw(lon, lat);
		double scale = (0.5 / (Math.PI * RADIUS));
		// Normalizes to 0..1: longitude -180 gives x 0, longitude 0 gives 0.5 and longitude 180
		// gives 1.
		v[0] = v[0] * scale + 0.5;
		// Y is flipped so north is 0 and south is 1, matching screen coordinates that grow
		// downward.
		v[1] = 1 - (v[1] * scale + 0.5);

		return v;
	}

    /**
     * Unprojects map coordinates to geodetic coordinates.
     *
     * @param x Map X.
     * @param y Map Y.
     *
     * @return Array that consists of 2 items: longitude and latitude.
     */
	public double[] unproject(double x, double y)
	{
        double scale = (0.5 / (Math.PI * MapProjection.RADIUS));
        // Reverses project by undoing the shift and flip before converting back to degrees.
        return unprojectRaw((x - 0.5) / scale, -(y - 0.5) / scale);
    }
}
