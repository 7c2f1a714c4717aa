package com.jalrivio.android.leafless.polyline;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;

import com.jalrivio.android.leafless.FixedElementOptions;

/**
 * This class represents the polyline options.
 *
 */
public class PolylineOptions extends FixedElementOptions {

	/**
	 * Shared template; each options object copies it, so editing one linePaint never changes the
	 * default.
	 */
	private static final Paint DEFAULT_PAINT = new Paint();
	static {
		DEFAULT_PAINT.setColor(Color.BLUE);
		DEFAULT_PAINT.setStrokeWidth(5);
		DEFAULT_PAINT.setStrokeMiter(4);
		DEFAULT_PAINT.setStrokeJoin(Join.ROUND);
		DEFAULT_PAINT.setStyle(Style.STROKE);
		// Must follow setColor, which replaces the alpha with that of Color.BLUE.
		DEFAULT_PAINT.setAlpha(128);
	}

	/**
	 * Paint of the linestring.
	 */
	public Paint linePaint = new Paint(DEFAULT_PAINT);

	/**
	 * Paint of the polygon fill. Defaults to null.
	 */
	public Paint fillPaint;

	/**
	 * Creates options with default values.
	 */
	public PolylineOptions() {
	}

	/**
	 * Clones the given options.
	 * 
	 * @param options
	 *            Options to clone.
	 */
	public PolylineOptions(PolylineOptions options) {
		// Paints are copied, so the clone does not share a Paint object with the source.
		super(options);
		if (options.linePaint != null) {
			this.linePaint = new Paint(options.linePaint);
		}
		if (options.fillPaint != null) {
			this.fillPaint = new Paint(options.fillPaint);
		}
	}
}
