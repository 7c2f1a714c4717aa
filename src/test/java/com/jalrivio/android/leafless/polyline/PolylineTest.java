/*
 * Checks polylines whose points lie far outside the view. It covers the stroke along the visible
 * part, the line's region and hit test, a polygon fill, simplification by zoom, and the segment
 * clipper on its own.
 */
package com.jalrivio.android.leafless.polyline;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.at;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.show;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalrivio.android.leafless.MapView;
import com.jalrivio.library.geometry.wgs.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolylineTest {

	@Test
	public void aLineFarOutsideIsDrawnAlongItsVisiblePartAndHitNearIt() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setZoom(15);
		// The first segment runs along y 100 from x -5000 to 5000. The second goes down at x 5000,
		// off to the right, and the last runs back along y 300 to x 100.
		Polyline line = new Polyline(Arrays.asList(at(map, -5000, 100), at(map, 5000, 100), at(map, 5000, 300), at(map, 100, 300)),
				new PolylineOptions());
		map.addShape(line);

		Bitmap frame = draw(map);
		// OR-ing in full alpha compares only the colour, so a pixel of reduced alpha still matches
		// the default blue.
		assertEquals(Color.BLUE, frame.getPixel(160, 100) | 0xff000000);
		assertEquals(Color.BLUE, frame.getPixel(160, 300) | 0xff000000);
		// (160, 110) is 10 px below the top line, and (50, 300) is left of the last segment's end
		// at x 100, so both stay empty.
		assertEquals(0, frame.getPixel(160, 110));
		assertEquals(0, frame.getPixel(50, 300));
		// The region is the visible span, x 0 to 320 and y 100 to 300, widened by 2 px on each
		// side; the segment at x 5000 adds nothing.
		assertEquals(new Rect(-2, 98, 322, 302), line.getRegion());
		// A point 3 px from the line hits, and one 12 px away does not.
		assertTrue(line.contains(160, 103));
		assertFalse(line.contains(160, 112));
	}

	@Test
	public void aPolygonIsFilledWithinTheView() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setZoom(15);
		PolylineOptions options = new PolylineOptions();
		options.fillPaint = new Paint();
		options.fillPaint.setColor(Color.GREEN);
		// The triangle's corners lie thousands of pixels out, and its right edge runs down x 160.
		// (100, 207) and (150, 20) fall inside, since at y 20 the left edge is near x -2816, while
		// (200, 207) falls outside.
		map.addShape(new Polyline(Arrays.asList(at(map, -3000, 207), at(map, 160, -3000), at(map, 160, 3000)), options));

		Bitmap frame = draw(map);
		assertEquals(Color.GREEN, frame.getPixel(100, 207));
		assertEquals(Color.GREEN, frame.getPixel(150, 20));
		assertEquals(0, frame.getPixel(200, 207));
	}

	@Test
	public void pointsAreSimplifiedByZoom() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setCenter(0, 60);
		// A bend 100 m north and one 10 m south of a straight line along 60 degrees north.
		Polyline line = new Polyline(Arrays.asList(new Coordinate(-0.02, 60), new Coordinate(-0.005, 60 + 100 / 111195.0),
				new Coordinate(0.005, 60 - 10 / 111195.0), new Coordinate(0.02, 60)), new PolylineOptions());
		// At latitude 60, a degree of latitude spans about twice the Mercator pixels of a degree
		// of longitude. The 100 m bend therefore sits about 42 px above the line at zoom 15, 5 px
		// at zoom 12 and 1.3 px at zoom 10. The 10 m bend sits about 4, 0.5 and 0.13 px below it.
		map.addShape(line);

		// Each region is read straight after setZoom, with no frame drawn in between.
		map.setZoom(15);
		Rect all = line.getRegion();
		map.setZoom(12);
		Rect medium = line.getRegion();
		map.setZoom(10);
		Rect low = line.getRegion();
		// Both bends must show at zoom 15, the northern one at zoom 12 and neither at zoom 10.
		// Each bound allows a few pixels of stroke around y 207.
		assertTrue(all.top < 207 - 40 && all.bottom > 207 + 4);
		assertTrue(medium.top < 207 - 5 && medium.bottom <= 207 + 2);
		assertTrue(low.top >= 207 - 3 && low.bottom <= 207 + 2);
	}

	@Test
	public void theClipperKeepsInsideEndsExactAndTheSegmentsDirection() {
		float[] d = new float[6];
		// Both ends are inside, so they are written unchanged at d[2] to d[5], while d[0] and d[1]
		// keep their zeros; the last argument is the offset into d.
		assertTrue(PolylineClipper.clip(0, 0, 100, 100, 10.3f, 20.7f, 50.1f, 60.9f, d, 2));
		assertArrayEquals(new float[] { 0, 0, 10.3f, 20.7f, 50.1f, 60.9f }, d, 0);
		// A segment crossing the box is cut at its edges and keeps its direction, from x 100 to x
		// 0.
		assertTrue(PolylineClipper.clip(0, 0, 100, 100, 150, 50, -50, 50, d, 0));
		assertArrayEquals(new float[] { 100, 50, 0, 50 }, Arrays.copyOf(d, 4), 0);
		// Only the outside end moves to the edge, and the inside end (50, 50) stays exact. Just
		// four floats are written, so d[4] and d[5] still hold 50.1 and 60.9 and are left out of
		// the comparison.
		assertTrue(PolylineClipper.clip(0, 0, 100, 100, 50, 150, 50, 50, d, 0));
		assertArrayEquals(new float[] { 50, 100, 50, 50 }, Arrays.copyOf(d, 4), 0);

		// The false cases are a segment wholly below the box, one wholly to its right, and one
		// from above to the right that passes outside the corner. On y = x - 110, that last one
		// meets x 100 at y -10 and y 0 at x 110.
		assertFalse(PolylineClipper.clip(0, 0, 100, 100, -50, 150, 150, 150, d, 0));
		assertFalse(PolylineClipper.clip(0, 0, 100, 100, 150, -10, 200, 50, d, 0));
		assertFalse(PolylineClipper.clip(0, 0, 100, 100, 90, -20, 120, 10, d, 0));
	}
}
