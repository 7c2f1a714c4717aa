/*
 * Draws a text label offset from its coordinate and checks where ink lands, that setting the text
 * invalidates the view, and that nothing shows below the label's minimum zoom.
 */
package com.jalrivio.android.leafless.label;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.at;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.show;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalrivio.android.leafless.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelTest {

	/** Whether anything is drawn in the rectangle. */
	private static boolean inked(Bitmap frame, int left, int top, int right, int bottom) {
		// Scans the half-open rectangle, with right and bottom excluded, and stops at the first
		// pixel with any alpha. An empty rectangle gives false.
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				if (Color.alpha(frame.getPixel(x, y)) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aLabelDrawsItsTextAtTheCoordinatePlusTheOffsetFromItsMinZoom() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setZoom(5);
		LabelOptions options = new LabelOptions();
		options.textPaint.setColor(Color.BLACK);
		options.textPaint.setTextSize(40);
		options.offsetX = 80;
		options.minZoom = 5;
		Label label = new Label(options);
		map.addShape(label);
		label.setCoordinate(at(map, 100, 100));
		// The flag is cleared first so the next check sees only the invalidation caused by
		// setText.
		shadowOf(map).clearWasInvalidated();
		label.setText("WW");
		assertTrue(shadowOf(map).wasInvalidated());

		// The text is centred on x 180, its baseline on y 100.
		Bitmap frame = draw(map);
		// Ink must appear just above the baseline around x 180 (100 + offsetX 80). None may appear
		// around the coordinate itself, and none below the baseline, since W has no descender.
		assertTrue(inked(frame, 165, 75, 195, 100));
		assertFalse(inked(frame, 60, 60, 140, 120));
		assertFalse(inked(frame, 165, 101, 195, 140));

		// Zoom 4 is below minZoom 5, so the whole 320 x 414 frame stays empty.
		map.setZoom(4);
		assertFalse(inked(draw(map), 0, 0, 320, 414));
	}
}
