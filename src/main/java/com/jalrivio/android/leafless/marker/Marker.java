/*
 * A map marker pinned to one coordinate and drawn from its icon's bitmap, with an optional shadow
 * drawn by a separate call. The icon's anchor is the pixel inside the image that sits on the
 * coordinate. Sizes and anchors are scaled by screen density unless the options are density
 * independent. getRegion gives the screen rectangle used for hit testing, and moveBy turns a pixel
 * drag into a new coordinate and fires a move event.
 */
package com.jalrivio.android.leafless.marker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalrivio.android.leafless.AbstractMovableElement;
import com.jalrivio.android.leafless.MapPoint;
import com.jalrivio.android.leafless.MapView;
import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.android.leafless.MoveEvent;
import com.jalrivio.android.leafless.TouchEvent;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.android.leafless.icon.IconImage;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

public class Marker extends AbstractMovableElement<MarkerOptions>
{
	protected Coordinate coordinate = new Coordinate();
	
	public Marker(MarkerOptions options)
	{
		// Keeps a copy of the options, but the copy still shares the caller's Icon object.
		super(new MarkerOptions(options));
	}
	
	public Coordinate getCoordinate()
	{
		Coordinate value = new Coordinate();
		value.setLatitude(coordinate.getLatitude());
		value.setLongitude(coordinate.getLongitude());
		return value;
	}
	
	public void setLatitude(double latitude)
	{
		coordinate.setLatitude(latitude);
		invalidate();
	}
	
	public void setLongitude(double longitude)
	{
		coordinate.setLongitude(longitude);
		invalidate();
	}
	
	public void setCoordinate(Coordinate coordinate)
	{
		this.coordinate.setLatitude(coordinate.getLatitude());
		this.coordinate.setLongitude(coordinate.getLongitude());
		invalidate();
	}
	
	public void setIcon(Icon icon)
	{
		options.icon = icon;
		invalidate();
	}

	public Icon getIcon()
	{
		return options.icon;
	}
	
	public void setZIndexOffset(int zIndexOffset)
	{
		options.zIndexOffset = zIndexOffset;
		invalidate();
	}

	public int getZIndexOffset()
	{
		return options.zIndexOffset;
	}
	
	public void setOpacity(double opacity)
	{
		options.opacity = opacity;
		invalidate();
	}

	public double getOpacity()
	{
		return options.opacity;
	}
	
	@Override
	public void drawObject(Canvas canvas)
	{
		// The icon must be non-null. Nothing is drawn until its image has a bitmap, which
		// drawImage checks.
		final IconImage image = options.icon.getIconImage();
		if(image != null)
			drawImage(canvas, getMapViewState(), image);
	}
	
	public void drawShadow(Canvas canvas)
	{
		final IconImage image = options.icon.getShadowImage();
		if(image != null)
			drawImage(canvas, getMapViewState(), image);
	}

	protected void drawImage(Canvas canvas, MapViewState state, IconImage image)
	{
		Bitmap b = image.getBitmap();
		if(b != null)
		{
			canvas.save();
			// Shifts the origin so the scaled anchor lands on the coordinate's pixel. For example,
			// a coordinate at (200, 300) with anchor (12, 41) at density 2 puts the image's
			// top-left corner at (176, 218).
			float density = (options.densityIndependent ? 1 : state.getDensity());
			float[] pt = state.coordinateToPixel(coordinate.getLongitude(), coordinate.getLatitude());
			canvas.translate(pt[0] - (int)(image.getAnchor().getX() * density), pt[1] - (int)(image.getAnchor().getY() * density));
			Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
			// A negative size falls back to the bitmap's own dimensions, scaled the same way.
			int w = (int)(image.getSize().getX() * density);
			if(w < 0) w = (int)(b.getWidth() * density);
			int h = (int)(image.getSize().getY() * density);
			if(h < 0) h = (int)(b.getHeight() * density);
			Rect dst = new Rect(0, 0, w, h);
			Paint paint = new Paint();
			// Opacity from 0 to 1 maps to alpha from 0 to 255. An opacity of 0.5 gives 127 after
			// truncation.
			paint.setAlpha((int)(getOpacity() * 255));
			canvas.drawBitmap(b, src, dst, paint);
			canvas.restore();
		}
	}

	@Override
	public boolean contains(int x, int y)
	{
		// Edges count as hits. There is no hit while the map state is unavailable.
		Rect rect = getRegion();
		if(rect != null)
			return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
		return false;
	}
	
	@Override
	public Rect getRegion()
	{
		// The region size comes from the icon image's stored size, which setBitmap fills in when
		// it is negative. The shadow image is not included.
		final MapViewState state = getMapViewState();
		if(state != null)
		{
			float density = (options.densityIndependent ? 1 : state.getDensity());
			MapPoint size = options.icon.getIconImage().getSize();
			MapPoint anchor = options.icon.getIconImage().getAnchor();
			float[] pt = state.coordinateToPixel(coordinate.getLongitude(), coordinate.getLatitude());
			int x = (int)pt[0] - (int)(anchor.getX() * density);
			int y = (int)pt[1] - (int)(anchor.getY() * density);
			int w = (int)(size.getX() * density);
			int h = (int)(size.getY() * density);
			return new Rect(x, y, x + w, y + h);
		}
		return null;
	}

	@Override
	public void moveBy(int dx, int dy)
	{
		final MapView mapView = getMapView();
		final MapViewState state = getMapViewState();
		if(mapView != null)
		{
			// The drag is applied in screen pixels: the current pixel plus the offset is converted
			// back to longitude and latitude, so the distance moved in degrees depends on the
			// current zoom.
			float[] pt = state.coordinateToPixel(coordinate.getLongitude(), coordinate.getLatitude());
			double[] xy = state.pixelToCoordinate(pt[0] + dx, pt[1] + dy);
			// The old coordinate is captured before setCoordinate overwrites the field, so the
			// event can report both positions.
			Coordinate oldCoordinate = new Coordinate();
			oldCoordinate.setLatitude(coordinate.getLatitude());
			oldCoordinate.setLongitude(coordinate.getLongitude());
			Coordinate newCoordinate = new Coordinate();
			newCoordinate.setLongitude(xy[0]);
			newCoordinate.setLatitude(xy[1]);
			setCoordinate(newCoordinate);
			// Event points are the truncated old pixel and that same pixel plus the offset.
			MapPoint oldPoint = new MapPoint((int)pt[0], (int)pt[1]);
			MapPoint newPoint = new MapPoint((int)pt[0] + dx, (int)pt[1] + dy);
			MoveEvent e = new MoveEvent(mapView, oldPoint, oldCoordinate, newPoint, newCoordinate);
			moveListeners.fireEvent(e);
		}
	}

	@Override
	protected TouchEvent createTouch(int x, int y)
	{
		final MapView mapView = getMapView();
		if(mapView != null)
		{
			// The touch event carries the marker's own coordinate, not the coordinate under the
			// touched pixel.
			Coordinate c = new Coordinate();
			c.setLatitude(coordinate.getLatitude());
			c.setLongitude(coordinate.getLongitude());
			return new TouchEvent(mapView, new MapPoint(x, y), c);
		}
		return null;
	}

	@Override
	public Box getBounds()
	{
		// Bounds collapse to a single point, and the icon's pixel extent is not included.
		return new Box(coordinate.getLongitude(), coordinate.getLatitude(), coordinate.getLongitude(), coordinate.getLatitude());
	}
}
