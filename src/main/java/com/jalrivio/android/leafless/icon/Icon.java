/*
 * Builds an icon image from the given options and, only when a shadow URL is set, a shadow image;
 * otherwise the shadow getter returns null.
 */
package com.jalrivio.android.leafless.icon;

public class Icon
{
	private IconImage iconImage;
	private IconImage shadowImage;
	
	public Icon(IconOptions options)
	{
		iconImage = new IconImage(options.iconUrl, options.iconSize, options.iconAnchor);
		if(options.shadowUrl != null)
			shadowImage = new IconImage(options.shadowUrl, options.shadowSize, options.shadowAnchor);
	}

	public IconImage getIconImage() {
		return iconImage;
	}
	
	public IconImage getShadowImage() {
		return shadowImage;
	}
}
