/*
 * Label settings on top of the fixed element options: a paint seeded from a gray, centred default
 * with text size 20, pixel offsets, and a minimum zoom of 1.
 */
package com.jalrivio.android.leafless.label;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jalrivio.android.leafless.FixedElementOptions;

public class LabelOptions extends FixedElementOptions
{
	private static final Paint DEFAULT_PAINT = new Paint();
	static
	{
		DEFAULT_PAINT.setColor(Color.GRAY);
		DEFAULT_PAINT.setAlpha(255);
		DEFAULT_PAINT.setTextSize(20);
		DEFAULT_PAINT.setTypeface(Typeface.DEFAULT);
		DEFAULT_PAINT.setTextAlign(Paint.Align.CENTER);
	}
	
	public Paint textPaint = new Paint(DEFAULT_PAINT);
	public int offsetX = 0;
	public int offsetY = 0;
	public int minZoom = 1;
	
	public LabelOptions()
	{
	}

	public LabelOptions(LabelOptions options)
	{
		super(options);
		// When the source paint is null, this field keeps its fresh default paint instead of
		// becoming null.
		if(options.textPaint != null)
			textPaint = new Paint(options.textPaint);
		offsetX = options.offsetX;
		offsetY = options.offsetY;
		minZoom = options.minZoom;
	}
}
