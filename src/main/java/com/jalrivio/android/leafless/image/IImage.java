/*
 * An image that can be loaded and receives its decoded bitmap through setBitmap.
 */
package com.jalrivio.android.leafless.image;

import android.graphics.Bitmap;

import com.jalrivio.android.leafless.ILoadable;

public interface IImage extends ILoadable
{
	void setBitmap(Bitmap bitmap);
}
