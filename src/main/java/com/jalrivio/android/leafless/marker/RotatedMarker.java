/*
 * A marker whose image is rotated about its coordinate by an angle in degrees. When relative is
 * set the angle is used alone; otherwise it is added to the map's own angle. The class keeps its
 * own copy of the rotated options in a field that hides the parent's, so the angle, relative flag
 * and density flag are read from that copy, while icon and opacity come from the parent's copy.
 * Hit testing rotates the touch point back into the unrotated frame, and getRegion returns the
 * bounding box of the rotated rectangle.
 */
package com.jalrivio.android.leafless.marker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalrivio.android.leafless.InterimRotation;
import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.android.leafless.icon.IconImage;

public class RotatedMarker extends Marker
{
	private RotatedMarkerOptions options;

	public RotatedMarker(RotatedMarkerOptions options)
	{
		super(options);
		this.options = new RotatedMarkerOptions(options);
	}
	
	public double getAngle()
	{
		return options.angle;
	}
	
	public void setAngle(double angle)
	{
		options.angle = angle;
		invalidate();
	}
	
	public void setRelative(boolean relative)
	{
		options.relative = relative;
		invalidate();
	}

	public boolean isRelative()
	{
		return options.relative;
	}
	
	@Override
	protected void drawImage(Canvas canvas, MapViewState state, IconImage image)
	{
		Bitmap b = image.getBitmap();
		if(b != null)
		{
			canvas.save();
			float[] pt = state.coordinateToPixel(coordinate.getLongitude(), coordinate.getLatitude());
			// Translates to the coordinate first so the rotation pivots there. The anchor is then
			// applied as a negative offset inside the rotated frame, which places the anchor pixel
			// on the coordinate.
			canvas.translate(pt[0], pt[1]);
			canvas.rotate((float)(options.relative ? options.angle : options.angle + state.getAngle()));
			
			float density = (options.densityIndependent ? 1 : state.getDensity());
			int ax = (int)(image.getAnchor().getX() * density);
			int ay = (int)(image.getAnchor().getY() * density);
			Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
			int w = (int)(image.getSize().getX() * density);
			if(w < 0) w = (int)(b.getWidth() * density);
			int h = (int)(image.getSize().getY() * density);
			if(h < 0) h = (int)(b.getHeight() * density);
			Rect dst = new Rect(-ax, -ay, w-ax, h-ay);
			Paint paint = new Paint();
			paint.setAlpha((int)(getOpacity() * 255));
			canvas.drawBitmap(b, src, dst, paint);
			canvas.restore();
		}
	}

	@Override
	public boolean contains(int x, int y)
	{
		final MapViewState state = getMapViewState();
		if(state != null)
		{
			float[] pt = state.coordinateToPixel(coordinate.getLongitude(), coordinate.getLatitude());
			// Rotates the touch point about the coordinate's pixel by the negated drawing angle,
			// then tests it against the parent's unrotated rectangle, edges included.
			InterimRotation r = getRotation(state);
			float[] xy = r.rotateForward(new float[]{ x, y }, pt);
			Rect rect = super.getRegion();
			return xy[0] >= rect.left && xy[0] <= rect.right && xy[1] >= rect.top && xy[1] <= rect.bottom;
		}
		return false;
	}

	private InterimRotation getRotation(MapViewState state)
	{
		return new InterimRotation(-(options.relative ? options.angle : options.angle + state.getAngle()));
	}
	
	@Override
	public Rect getRegion()
	{
		final MapViewState state = getMapViewState();
		// Rotates all four corners of the unrotated rectangle about the coordinate's pixel and
		// keeps their minimum and maximum, since after rotation any corner may be an extreme. The
		// box grows for angles that are not multiples of 90 degrees, and its edges are truncated
		// toward zero.
		Rect rect = super.getRegion();
		if(state != null && rect != null)
		{
			float[] pt = state.coordinateToPixel(coordinate.getLongitude(), coordinate.getLatitude());
			InterimRotation r = getRotation(state);
			float[] topLeft = r.rotateBackward(new float[]{ rect.left, rect.top }, pt);
			float[] bottomLeft = r.rotateBackward(new float[]{ rect.left, rect.bottom }, pt);
			float[] topRight = r.rotateBackward(new float[]{ rect.right, rect.top }, pt);
			float[] bottomRight = r.rotateBackward(new float[]{ rect.right, rect.bottom }, pt);
			float x = Math.min(topLeft[0], Math.min(bottomLeft[0], Math.min(topRight[0], bottomRight[0])));
			float y = Math.min(topLeft[1], Math.min(bottomLeft[1], Math.min(topRight[1], bottomRight[1])));
			float x2 = Math.max(topLeft[0], Math.max(bottomLeft[0], Math.max(topRight[0], bottomRight[0])));
			float y2 = Math.max(topLeft[1], Math.max(bottomLeft[1], Math.max(topRight[1], bottomRight[1])));
			return new Rect((int)x, (int)y, (int)x2, (int)y2);
		}
		return null;
	}
}
