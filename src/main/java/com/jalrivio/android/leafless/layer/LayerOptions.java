/*
 * Layer settings copied field by field: the URL, a zoom range of 0 to 18 by default, a zoom
 * offset, and bounds that cover the full longitude and latitude range.
 */
package com.jalrivio.android.leafless.layer;

import com.jalrivio.android.leafless.ElementOptions;
import com.jalrivio.library.geometry.wgs.Box;

public class LayerOptions extends ElementOptions
{
	public String url;
	public int minZoom = 0;
	public int maxZoom = 18;
	public int zoomOffset = 0;
	public Box bounds = new Box(-180, -90, 180, 90); 
	
	public LayerOptions(String url)
	{
		this.url = url;
	}

	public LayerOptions(LayerOptions copy)
	{
		super(copy);
		url = copy.url;
		minZoom = copy.minZoom;
		maxZoom = copy.maxZoom;
		zoomOffset = copy.zoomOffset;
		// Builds a new Box so that copies do not share bounds.
		bounds = new Box(copy.bounds.getMin().getLongitude(), copy.bounds.getMin().getLatitude(), copy.bounds.getMax().getLongitude(), copy.bounds.getMax().getLatitude());
	}
}
