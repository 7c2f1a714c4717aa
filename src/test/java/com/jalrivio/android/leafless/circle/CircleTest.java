/*
 * Draws a map with one circle on its centre at longitude 6, latitude 49 and checks the circle's
 * bounds and pixels for a radius in metres, then in pixels, and then with no stroke. The circle's
 * middle is the view's middle pixel (160, 207), so each pixel check is a horizontal distance from
 * x 160.
 */
package com.jalrivio.android.leafless.circle;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalrivio.android.leafless.MapView;
import com.jalrivio.library.geometry.wgs.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTest {

	@Test
	public void aCircleDrawsFillAndStrokeInsideSquareBoundsOfItsRadius() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setZoom(12);
		CircleOptions options = new CircleOptions();
		options.fillPaint = new Paint();
		options.fillPaint.setColor(Color.GREEN);
		Circle circle = new Circle(options);
		map.addShape(circle);
		circle.setCenter(map.getCenter());
		circle.setRadius(1000, CircleUnit.METER);

		// 1000 m along the parallel at 49 degrees north, about 40 pixels at zoom 12.
		Box bounds = circle.getBounds();
		// d is the half-width in degrees of longitude. It must match 1000 m at 111195 m per
		// degree, shrunk by cos 49 (about 0.0137 degrees), within a loose tolerance, and then
		// appear exactly on every side.
		double d = bounds.getMax().getLongitude() - 6;
		assertEquals(1000 / (111195 * Math.cos(Math.toRadians(49))), d, 1e-4);
		assertEquals(6 - d, bounds.getMin().getLongitude(), 1e-9);
		assertEquals(49 - d, bounds.getMin().getLatitude(), 1e-9);
		assertEquals(49 + d, bounds.getMax().getLatitude(), 1e-9);
		Bitmap frame = draw(map);
		// 30 px from the centre is inside the fill. 41 px (201 - 160) is on the edge, where the
		// default stroke shows strong blue. 50 px is outside and fully transparent.
		assertEquals(Color.GREEN, frame.getPixel(190, 207));
		assertTrue(Color.alpha(frame.getPixel(201, 207)) > 0 && Color.blue(frame.getPixel(201, 207)) > 200);
		assertEquals(0, frame.getPixel(210, 207));

		circle.setRadius(25, CircleUnit.PIXEL);
		// A pixel radius becomes degrees at the zoom 12 scale of 256 * 4096 px per 360 degrees, so
		// 25 px give about 0.0086 degrees.
		assertEquals(25 / (256 * 4096 / 360.0), circle.getBounds().getMax().getLongitude() - 6, 1e-6);
		frame = draw(map);
		// Now 20 px from the centre is fill, 25 px is the stroke and 30 px is empty.
		assertEquals(Color.GREEN, frame.getPixel(180, 207));
		assertEquals(0, frame.getPixel(190, 207));
		assertTrue(Color.blue(frame.getPixel(185, 207)) > 200);

		// Without a linePaint only the fill is drawn.
		map.removeShape(circle);
		// linePaint is cleared before the new Circle is built from the same options, so the pixel
		// 25 px out that showed the stroke must now be empty.
		options.linePaint = null;
		circle = new Circle(options);
		map.addShape(circle);
		circle.setCenter(map.getCenter());
		circle.setRadius(25, CircleUnit.PIXEL);
		frame = draw(map);
		assertEquals(Color.GREEN, frame.getPixel(180, 207));
		assertEquals(0, frame.getPixel(185, 207));
	}
}
