/*
 * Holds an image URL with its display size and anchor, plus the bitmap that a loader delivers
 * later through setBitmap.
 */
package com.jalrivio.android.leafless.icon;

import android.graphics.Bitmap;

import com.jalrivio.android.leafless.MapPoint;
import com.jalrivio.android.leafless.image.IImage;

public class IconImage implements IImage
{
	private String url;
	private Bitmap bitmap;
	private MapPoint size;
	private MapPoint anchor;
	
	public IconImage(String url, MapPoint size, MapPoint anchor)
	{
		this.url = url;
		this.size = size;
		this.anchor = anchor;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public MapPoint getSize() {
		return size;
	}

	public MapPoint getAnchor() {
		return anchor;
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if(bitmap != null)
		{
			// A negative size component, which is the options default, is filled in from the
			// bitmap's own pixel width or height once it arrives. A null bitmap leaves the size
			// unchanged.
			if(size.getX() < 0)
				size.setX(bitmap.getWidth());
			if(size.getY() < 0)
				size.setY(bitmap.getHeight());
		}
	}
}
