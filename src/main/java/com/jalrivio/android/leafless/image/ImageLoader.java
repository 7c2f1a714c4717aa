/*
 * Turns image requests into cache loader requests. Each IImage is wrapped in a request that takes
 * its URL from the image and hands the decoded bitmap back through setBitmap on completion. One
 * shared factory decodes bytes or streams and draws placeholder tiles for numeric ids. Requests
 * and releases are dropped until a cache loader has been set.
 */
package com.jalrivio.android.leafless.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalrivio.android.leafless.cache.CacheObjectLoader;
import com.jalrivio.android.leafless.cache.IObjectFactory;
import com.jalrivio.android.leafless.cache.IObjectRequest;

import java.io.InputStream;

public class ImageLoader implements IImageLoader
{	
	public static final IObjectFactory<Bitmap> BITMAP_FACTORY = new IObjectFactory<Bitmap>()
	{
		@Override
		public Bitmap createObject(int id)
		{
			// Placeholder path: a solid red 100x100 tile, with the id drawn in black in the middle
			// when it is zero or more. A negative id gives a blank red tile.
			Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			paint.setTextSize(48);
			canvas.drawRect(new Rect(0, 0, 100, 100), paint);
			if(id >= 0)
			{
				paint.setColor(Color.BLACK);
				float w = paint.measureText(Integer.toString(id));
				// Centres the text horizontally by half its measured width. Ascent is negative, so
				// subtracting half of it moves the baseline below the middle line by half the
				// ascent.
				canvas.drawText(Integer.toString(id), 50-w/2, 50-paint.ascent()/2, paint);
			}
			return bitmap;
		}

		@Override
		public Bitmap createObject(String mimeType, byte[] bytes)
		{
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		
		@Override
		public Bitmap createObject(String mimeType, InputStream content)
		{
			return BitmapFactory.decodeStream(content);
		}

		@Override
		public String getMimeType()
		{
			return "image/*";
		}
	};
	
	public static class ImageObjectRequest implements IObjectRequest<Bitmap>
	{
		private IImage image;
		
		public ImageObjectRequest(IImage image)
		{
			this.image = image;
		}
		
		@Override
		public IObjectFactory<Bitmap> getCreator()
		{
			return BITMAP_FACTORY;
		}

		@Override
		public String getUrl()
		{
			return image.getUrl();
		}

		@Override
		public void onCompletion(Bitmap object)
		{
			image.setBitmap(object);
		}
		
		@Override
		public int hashCode()
		{
			return image.hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if(obj != null && obj.getClass() == getClass())
				return ((ImageObjectRequest)obj).image == image;
			return false;
		}
	}
	
	private CacheObjectLoader loader;
	
	@Override
	public void setLoader(CacheObjectLoader loader)
	{
		this.loader = loader;
	}
	
	@Override
	public synchronized void requestObject(IImage image)
	{
		if(loader != null)
			loader.requestObject(new ImageObjectRequest(image));
	}

	@Override
	public synchronized void releaseObject(IImage image)
	{
		if(loader != null)
			loader.releaseObject(new ImageObjectRequest(image));
	}
}
