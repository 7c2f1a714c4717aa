/*
 * Serves a 20 x 40 needle image from a local server and shows it in a compass control placed from
 * the bottom-right corner of the view. It then checks the control's region, its pixels, a resize,
 * a turn and a tap. The icon loads from the server, so nothing is measured until drawUntil sees
 * its bitmap.
 */
package com.jalrivio.android.leafless.control;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.drawUntil;
import static com.jalrivio.android.leafless.MapTests.png;
import static com.jalrivio.android.leafless.MapTests.show;
import static com.jalrivio.android.leafless.MapTests.tap;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalrivio.android.leafless.ITouchListener;
import com.jalrivio.android.leafless.MapPoint;
import com.jalrivio.android.leafless.MapTests.Server;
import com.jalrivio.android.leafless.MapView;
import com.jalrivio.android.leafless.TouchEvent;
import com.jalrivio.android.leafless.control.ControlOptions.HorizontalAlignment;
import com.jalrivio.android.leafless.control.ControlOptions.VerticalAlignment;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.android.leafless.icon.IconOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassControlTest {

	/** A needle of 20 x 40, red to the north and blue to the south. */
	private static byte[] needle() {
		Bitmap bitmap = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// Only the lower half, rows 20 to 39, is repainted blue; the upper 20 rows keep the red
		// fill.
		new Canvas(bitmap).drawRect(0, 20, 20, 40, blue);
		return png(bitmap);
	}

	@Test
	public void theCompassIsPlacedSizedLoadedTurnedAndTapped() throws Exception {
		Server server = new Server();
		server.files.put("/needle.png", needle());
		MapView map = show(new MapView(activity()));
		IconOptions icon = new IconOptions(server.url("/needle.png"));
		// The anchor is the middle of the 20 x 40 image.
		icon.iconAnchor = new MapPoint(10, 20);
		CompassControlOptions options = new CompassControlOptions(new Icon(icon));
		options.horizontalAlignment = HorizontalAlignment.RIGHT;
		options.verticalAlignment = VerticalAlignment.BOTTOM;
		options.position = new MapPoint(-30, -50);
		CompassControl compass = new CompassControl(options);
		map.addControl(compass);
		// The region takes the image's size, so it is checked only once the bitmap is present.
		drawUntil(map, () -> compass.getIcon().getIconImage().getBitmap() != null);

		// Its image of 20 x 40 from the right and bottom edges of the 320 x 414 view.
		assertEquals(new Rect(290, 364, 310, 404), compass.getRegion());
		// The red half covers y 364 to 383 and the blue half covers y 384 to 403, so y 370 and y
		// 398 sample one half each.
		Bitmap frame = draw(map);
		assertEquals(Color.RED, frame.getPixel(300, 370));
		assertEquals(Color.BLUE, frame.getPixel(300, 398));

		compass.setSize(new MapPoint(10, 20));
		// setSize keeps the left edge 290 (320 - 30) and the top edge 364 (414 - 50) and shrinks
		// the region to 10 x 20.
		assertEquals(new Rect(290, 364, 300, 384), compass.getRegion());
		map.removeControl(compass);
		// A new control is built from the same options with angle 90, and the map is turned 90
		// degrees as well. The frame then shows the needle upside down, blue at y 370 and red at y
		// 398.
		options.angle = 90;
		CompassControl turned = new CompassControl(options);
		map.addControl(turned);
		map.setAngle(90);
		frame = draw(map);
		assertEquals(Color.BLUE, frame.getPixel(300, 370));
		assertEquals(Color.RED, frame.getPixel(300, 398));

		final List<TouchEvent> taps = new ArrayList<TouchEvent>();
		turned.addShortTapListener(new ITouchListener() {
			@Override
			public void onEvent(TouchEvent event) {
				taps.add(event);
			}
		});
		// (300, 380) lies inside the turned control, and exactly one short-tap event is expected,
		// carrying the tapped x.
		tap(map, 300, 380);
		assertEquals(1, taps.size());
		assertEquals(300, taps.get(0).getPoint().getX());
		server.stop();
	}
}
