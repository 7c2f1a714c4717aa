/*
 * Marker settings on top of the fixed element options: the icon, a z-index offset that defaults to
 * 0, and an opacity from 0 to 1 that defaults to fully opaque.
 */
package com.jalrivio.android.leafless.marker;

import com.jalrivio.android.leafless.FixedElementOptions;
import com.jalrivio.android.leafless.icon.Icon;

public class MarkerOptions extends FixedElementOptions
{
	public Icon icon;
	public int zIndexOffset = 0;
	public double opacity = 1.0;
	
	public MarkerOptions(Icon icon)
	{
		this.icon = icon;
	}

	public MarkerOptions(MarkerOptions copy)
	{
		super(copy);
		icon = copy.icon;
		zIndexOffset = copy.zIndexOffset;
		opacity = copy.opacity;
	}
}
