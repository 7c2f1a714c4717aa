package com.jalrivio.android.leafless.tile;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.android.leafless.image.IImageLoader;
import com.jalrivio.android.leafless.image.ImageLoader;
import com.jalrivio.android.leafless.layer.AbstractLayer;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;
import com.jalrivio.library.geometry.wgs.MapTile;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a tile layer.
 *
 */
public class TileLayer extends AbstractLayer<TileLayerOptions, IImageLoader> {

	/**
	 * Tiles drawn in the previous frame. Each draw takes over those still visible and releases the
	 * rest.
	 */
	private List<TileImage> images = new ArrayList<TileImage>();

	/**
	 * This constructor creates a new tile layer.
	 * 
	 * @param options
	 *            Options specifying the tile layer.
	 */
	public TileLayer(TileLayerOptions options) {
		super(new TileLayerOptions(options), new ImageLoader());
	}

	@Override
	public Box getBounds() {
		return options.bounds;
	}

	@Override
	public boolean contains(int x, int y) {
		MapViewState state = getMapViewState();
		// Only tile layers within the zoom range are active.
		if ((state == null) || (state.getZoom() < options.minZoom) || (state.getZoom() > options.maxZoom)) {
			return false;
		}
		return super.contains(x, y);
	}

	@Override
	public void drawObject(Canvas canvas) {
		MapViewState state = getMapViewState();

		// Tile edge in pixels before view scaling, e.g. 512 at density 2.
		int pixels = (int) (256 * state.getDensity());
		int zoom = state.getZoom();

		List<TileImage> cache = new ArrayList<TileImage>();

		if ((zoom >= options.minZoom) && (zoom <= options.maxZoom)) {
			// The origin moves to the view center before scale and rotation apply, so tiles are
			// laid out in unscaled tile pixels around the center.
			canvas.save();
			canvas.translate(state.getPixelCenterX(), state.getPixelCenterY());
			canvas.scale((float) state.getScale(), (float) state.getScale());
			canvas.rotate((float) state.getAngle());

			Box viewport = state.getViewport();
			Box bounds = getBounds();
			// We can only draw the content between viewport and the bounds.
			Box region = new Box(Math.max(viewport.getMin().getLongitude(), bounds.getMin().getLongitude()), Math.max(viewport.getMin().getLatitude(), bounds
					.getMin().getLatitude()), Math.min(viewport.getMax().getLongitude(), bounds.getMax().getLongitude()), Math.min(viewport.getMax().getLatitude(),
					bounds.getMax().getLatitude()));

			// Calculate the northwest tile and southeast tile which are visible in the
			// viewport.
			MapTile topLeft = MapTile.getMapTile(region.getMin().getLongitude(), region.getMax().getLatitude(), zoom);
			// Tile rows grow southward, so the top left tile uses the maximum latitude and the
			// bottom right tile the minimum.
			MapTile bottomRight = MapTile.getMapTile(region.getMax().getLongitude(), region.getMin().getLatitude(), zoom);

			// Offset the canvas by the position of the top left tile's northwest
			// corner relative to the view center.
			double[] offset = getOffset(state, topLeft.getNorthWest());
			canvas.translate((float) offset[0], (float) offset[1]);

			// One target rectangle serves every tile; the canvas moves instead.
			Rect target = new Rect(0, 0, pixels, pixels);

			// Now draw all tile images from top left to bottom right.
			for (int j = topLeft.getY(); j <= bottomRight.getY(); j++) {
				for (int i = topLeft.getX(); i <= bottomRight.getX(); i++) {
					// Taking the tile out of images keeps it from being released below.
					TileImage image = removeImage(i, j, zoom);
					image.drawObject(canvas, target);
					canvas.translate(pixels, 0);
					cache.add(image);
				}
				// Moves back to the row start and down one row. Example: three tiles of 512 per
				// row move back 1536.
				canvas.translate(-(bottomRight.getX() - topLeft.getX() + 1) * pixels, pixels);
			}
			canvas.restore();
		}
		// Release all remaining items.
		for (TileImage image : images) {
			if (loader != null) {
				loader.releaseObject(image);
			}
		}
		// Outside the zoom range the cache stays empty, so every previous tile is released.
		images = cache;
	}

	private double[] getOffset(MapViewState state, Coordinate c) {
		Coordinate viewCenter = state.getCenter();
		double[] center = state.getProjection().project(viewCenter.getLongitude(), viewCenter.getLatitude());
		double[] point = state.getProjection().project(c.getLongitude(), c.getLatitude());
		// World width in pixels at this zoom, e.g. 2048 at zoom 3 and density 1.
		double numberOfPixels = 256 * state.getDensity() * (1 << state.getZoom());
		double cx = center[0] * numberOfPixels;
		double cy = center[1] * numberOfPixels;
		double px = point[0] * numberOfPixels;
		double py = point[1] * numberOfPixels;
		return new double[] { px - cx, py - cy };
	}

	/**
	 * Linear search over the previous frame's tiles; a tile not found is created and requested
	 * from the loader.
	 */
	private TileImage removeImage(int x, int y, int z) {
		for (int i = 0; i < images.size(); i++) {
			TileImage image = images.get(i);
			if ((image.getX() == x) && (image.getY() == y) && (image.getZ() == z)) {
				return images.remove(i);
			}
		}
		TileImage image = new TileImage(getUrl(x, y, z), x, y, z);
		if (loader != null) {
			loader.requestObject(image);
		}
		return image;
	}

	private String getUrl(int x, int y, int z) {
		String r = options.url.replace("{x}", Integer.toString(x));
		r = r.replace("{y}", Integer.toString(y));
		// Only the URL gets zoomOffset; the tile keeps the unshifted zoom. Example: zoom 5 with
		// offset 1 requests z 6.
		r = r.replace("{z}", Integer.toString(z + options.zoomOffset));
		return r;
	}
}
