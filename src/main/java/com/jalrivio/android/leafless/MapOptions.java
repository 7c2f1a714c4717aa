package com.jalrivio.android.leafless;

import android.view.ViewConfiguration;

import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

/**
 * Options of the map.
 */
public class MapOptions {
	public MapOptions() {
	}
	
	public MapOptions(MapOptions options) {
		// Field-by-field copy; a new option field must be added here too, or copies lose it.
		minZoom = options.minZoom;
		maxZoom = options.maxZoom;
		
		minScale = options.minScale;
		maxScale = options.maxScale;

		 centerX = options.centerX;
		 centerY = options.centerY;

		doubleTapTimeout = options.doubleTapTimeout;
		 doubleTapZoom = options.doubleTapZoom;

		dragToMove = options.dragToMove;
		pinchToRotate = options.pinchToRotate;
		pinchToZoom = options.pinchToZoom;

		// The bounds box is rebuilt so the copy does not share it with the source options.
		bounds = new Box(
			options.bounds.getMin().getLongitude(),
			options.bounds.getMin().getLatitude(),
			options.bounds.getMax().getLongitude(),
			options.bounds.getMax().getLatitude()
		);
	}

	/**
	 * Minimum zoom for the map.
	 */
	public int minZoom = 1;

	/**
	 * Maximum zoom for the map.
	 */
	public int maxZoom = 20;

	/**
	 * Minimum scale for the map.
	 */
	public double minScale = 0.5f;

	/**
	 * Maximum scale for the map.
	 */
	public double maxScale = 1.5f;

	/**
	 * Default bounds cover the whole world, longitude -180 to 180 and latitude -90 to 90.
	 */
	public Box bounds = new Box(-180d, -90d, 180d, 90d); 
	
	// double tap to zoom (tap should occur during timeouts ms) 
	public int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
	public boolean doubleTapZoom = true;
	
	// drag to move allowed
	public boolean dragToMove = true;
	// pinch to rotate/zoom allowed?
	public boolean pinchToRotate = true;
	public boolean pinchToZoom = true;	

	// location of map center on the screen
	public float centerX = 0.5f, centerY = 0.5f;
}
