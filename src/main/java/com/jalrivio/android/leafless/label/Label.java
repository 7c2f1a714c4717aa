/*
 * A text label pinned to one coordinate. Its setters change the stored coordinate or text and then
 * call invalidate. Drawing happens only when the map state exists, the zoom has reached minZoom
 * and a paint is set. Text size and offsets are scaled by screen density unless the options are
 * density independent.
 */
package com.jalrivio.android.leafless.label;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalrivio.android.leafless.AbstractElement;
import com.jalrivio.android.leafless.MapViewState;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

public class Label extends AbstractElement<LabelOptions>
{
	protected Coordinate coordinate = new Coordinate();
	protected String text = "";

	public Label(LabelOptions options)
	{
		// Works on a copy of the options, including a copy of the paint, so later changes to the
		// caller's object do not reach this label.
		super(new LabelOptions(options));
	}
	
	/**
	 * Returns a fresh Coordinate, so callers cannot move the label without going through the
	 * setters.
	 */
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

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
		invalidate();
	}

	@Override
	public void drawObject(Canvas canvas)
	{
		final MapViewState state = getMapViewState();
		if(state != null && state.getZoom() >= options.minZoom && options.textPaint != null)
		{
			float[] pixel = state.coordinateToPixel(coordinate.getLongitude(), coordinate.getLatitude());
			canvas.drawText(text, pixel[0] + getOffsetX(state), pixel[1] + getOffsetY(state), getPaint(state));
		}
	}

	@Override
	public Box getBounds()
	{
		return new Box(coordinate.getLongitude(), coordinate.getLatitude(), coordinate.getLongitude(), coordinate.getLatitude());
	}

	private Paint getPaint(MapViewState state)
	{
		// Copies the paint on each draw so the density scaling never builds up. For example, a
		// text size of 20 at density 2 draws at 40 while the stored paint stays at 20.
		Paint paint = new Paint(options.textPaint);
		float density = options.densityIndependent ? 1 : state.getDensity();
		paint.setTextSize(paint.getTextSize() * density);
		return paint;
	}

	private int getOffsetX(MapViewState state)
	{
		float density = options.densityIndependent ? 1 : state.getDensity();
		// Scaled offsets are truncated toward zero, so an offset of 3 at density 1.5 becomes 4.
		return (int)(options.offsetX * density);
	}

	private int getOffsetY(MapViewState state)
	{
		float density = options.densityIndependent ? 1 : state.getDensity();
		return (int)(options.offsetY * density);
	}
}
