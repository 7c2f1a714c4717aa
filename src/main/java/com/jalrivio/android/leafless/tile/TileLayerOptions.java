package com.jalrivio.android.leafless.tile;

import com.jalrivio.android.leafless.layer.LayerOptions;

/**
 * This class represents the tile layer options. This class specializes the
 * generic layer options class to simplify the creation of tile layers.
 *
 */
public class TileLayerOptions extends LayerOptions {

	/**
	 * Constructs a tile layer from the given url.
	 * 
	 * @param url
	 *            Url of the tile layer.
	 */
	public TileLayerOptions(String url) {
		super(url);
	}

	/**
	 * Clones the given options.
	 * 
	 * @param options
	 *            Options to clone.
	 */
	public TileLayerOptions(TileLayerOptions options) {
		// TileLayer passes its argument through this constructor, so each layer holds its own
		// options object.
		super(options);
	}
}
