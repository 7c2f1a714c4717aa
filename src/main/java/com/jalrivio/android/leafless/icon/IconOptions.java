/*
 * Plain option values for an icon and an optional shadow. A size of -1 on an axis means it is
 * taken from the loaded bitmap, and the anchor defaults to the top-left pixel.
 */
package com.jalrivio.android.leafless.icon;

import com.jalrivio.android.leafless.MapPoint;

public class IconOptions
{	
	public String iconUrl;
	public MapPoint iconSize = new MapPoint(-1, -1);
	public MapPoint iconAnchor = new MapPoint(0, 0);
	
	public String shadowUrl;
	public MapPoint shadowSize = new MapPoint(-1, -1);
	public MapPoint shadowAnchor = new MapPoint(0, 0);
	
	public IconOptions(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public IconOptions(IconOptions copy)
	{
		// Copies field references, so the size and anchor MapPoints are shared with the source
		// object.
		iconUrl = copy.iconUrl;
		iconSize = copy.iconSize;
		iconAnchor = copy.iconAnchor;
		shadowUrl = copy.shadowUrl;
		shadowSize = copy.shadowSize;
		shadowAnchor = copy.shadowAnchor;
	}
}
