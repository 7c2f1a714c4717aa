/*
 * Adds a rotation angle, default 0, and a relative flag, default true, that makes the angle ignore
 * the map's own angle.
 */
package com.jalrivio.android.leafless.marker;

import com.jalrivio.android.leafless.icon.Icon;

public class RotatedMarkerOptions extends MarkerOptions
{
	public boolean relative = true;
	public double angle = 0;
	
	public RotatedMarkerOptions(Icon icon)
	{
		super(icon);
	}
	
	public RotatedMarkerOptions(RotatedMarkerOptions copy)
	{
		super(copy);
		angle = copy.angle;
		relative = copy.relative;
	}
}
