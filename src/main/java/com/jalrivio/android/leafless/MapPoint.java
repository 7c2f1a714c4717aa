package com.jalrivio.android.leafless;

/**
 * Describes a point in pixels, such as a position, a size or an anchor.
 */
public class MapPoint {
    /**
     * Horizontal value.
     */
	private int x;

    /**
     * Vertical value.
     */
	private int y;

    /**
     * Creates point.
     * @param x Horizontal value.
     * @param y Vertical value.
     */
	public MapPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

    /**
     * Get horizontal value.
     * @return X.
     */
	public int getX() {
		return x;
	}

    /**
     * Set horizontal value.
     * @param x X.
     */
	public void setX(int x) {
		this.x = x;
	}

    /**
     * Get vertical value.
     * @return Y.
     */
	public int getY() {
		return y;
	}

    /**
     * Set vertical value.
     * @param y Y.
     */
	public void setY(int y) {
		this.y = y;
	}
}
