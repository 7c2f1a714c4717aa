/*
 * Tests markers against images served by a local server: shadows, z order and opacity, a rotated
 * marker, and dragging a marker that has a move listener. start builds a fresh server and a shown,
 * once-drawn map before each test, and stop shuts the server afterwards. add places a marker at a
 * view pixel and draws until its images have loaded, so the pixel checks see the icons. Icons from
 * icon are 20 x 30 with the anchor at their bottom middle, so a marker at (x, y) covers x - 10 to
 * x + 10 and y - 30 to y.
 */
package com.jalrivio.android.leafless.marker;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.at;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.drawUntil;
import static com.jalrivio.android.leafless.MapTests.png;
import static com.jalrivio.android.leafless.MapTests.show;
import static com.jalrivio.android.leafless.MapTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalrivio.android.leafless.IMoveListener;
import com.jalrivio.android.leafless.MapPoint;
import com.jalrivio.android.leafless.MapTests.Server;
import com.jalrivio.android.leafless.MapView;
import com.jalrivio.android.leafless.MoveEvent;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.android.leafless.icon.IconOptions;
import com.jalrivio.library.geometry.wgs.Coordinate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerTest {

	private Server server;
	private MapView map;

	@Before
	public void start() throws Exception {
		server = new Server();
		// Solid red and blue 20 x 30 icons and a black 40 x 10 shadow.
		server.files.put("/red.png", png(Color.RED, 20, 30));
		server.files.put("/blue.png", png(Color.BLUE, 20, 30));
		server.files.put("/shadow.png", png(Color.BLACK, 40, 10));
		map = show(new MapView(activity()));
		draw(map);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** An icon of 20 x 30 whose bottom middle sits on the coordinate. */
	private IconOptions icon(String path) {
		IconOptions icon = new IconOptions(server.url(path));
		icon.iconAnchor = new MapPoint(10, 30);
		return icon;
	}

	/**
	 * Generic so that a RotatedMarker comes back with its own type; the coordinate is set before
	 * the marker is added.
	 */
	private <M extends Marker> M add(M marker, int x, int y) {
		marker.setCoordinate(at(map, x, y));
		map.addMarker(marker);
		// Waits for the icon bitmap and, when the icon has a shadow image, for that bitmap too.
		drawUntil(map, () -> marker.getIcon().getIconImage().getBitmap() != null
				&& (marker.getIcon().getShadowImage() == null || marker.getIcon().getShadowImage().getBitmap() != null));
		return marker;
	}

	@Test
	public void markersDrawAtTheirAnchorShadowsFirstInZOrderAndOpacity() {
		IconOptions red = icon("/red.png");
		red.shadowUrl = server.url("/shadow.png");
		// The shadow is anchored at its bottom-left corner, so with a at (160, 207) the shadow
		// covers x 160 to 200 and y 197 to 207.
		red.shadowAnchor = new MapPoint(0, 10);
		Marker a = add(new Marker(new MarkerOptions(new Icon(red))), 160, 207);
		Bitmap frame = draw(map);
		// a's icon covers x 150 to 170 and y 177 to 207. (152, 180) is inside the icon, (152, 170)
		// is above it, and (185, 200) is only in the shadow. (165, 200) is in both, and the icon
		// wins because shadows are drawn first.
		assertEquals(Color.RED, frame.getPixel(152, 180));
		assertEquals(0, frame.getPixel(152, 170));
		assertEquals(Color.BLACK, frame.getPixel(185, 200));
		assertEquals(Color.RED, frame.getPixel(165, 200));

		// b lies a pixel south of a, so it is drawn later and covers a, and covers a's shadow.
		Marker b = add(new Marker(new MarkerOptions(new Icon(icon("/blue.png")))), 175, 208);
		frame = draw(map);
		// b covers x 165 to 185 and y 178 to 208. (167, 190) lies in both icons, and (180, 200)
		// lies in b's icon and in a's shadow.
		assertEquals(Color.BLUE, frame.getPixel(167, 190));
		assertEquals(Color.BLUE, frame.getPixel(180, 200));
		shadowOf(map).clearWasInvalidated();
		// Raising a's z-index offset must invalidate the view and puts a's icon over b. (180, 200)
		// stays blue because a's shadow still lies under b's icon.
		a.setZIndexOffset(1);
		assertTrue(shadowOf(map).wasInvalidated());
		frame = draw(map);
		assertEquals(Color.RED, frame.getPixel(167, 190));
		assertEquals(Color.BLUE, frame.getPixel(180, 200));

		a.setOpacity(0.5);
		// Half opacity gives alpha 127.5 of 255, so either 127 or 128 passes.
		assertEquals(128, Color.alpha(draw(map).getPixel(152, 180)), 1);
		b.setCoordinate(at(map, 100, 100));
		// After b moves to (100, 100), its icon is drawn there, and (100, 90) is 10 px above the
		// point.
		assertEquals(Color.BLUE, draw(map).getPixel(100, 90));
	}

	@Test
	public void aRotatedMarkerDrawsAndHitsItsIconTurnedAboutTheAnchor() {
		RotatedMarkerOptions options = new RotatedMarkerOptions(new Icon(icon("/red.png")));
		options.angle = 90;
		RotatedMarker marker = add(new RotatedMarker(options), 160, 207);

		// Turned by 90 degrees the icon lies right of its point: x 160 to 190, y 197 to 217.
		Bitmap frame = draw(map);
		// (175, 202) lies in the turned icon. (158, 187) was inside the unturned icon and must now
		// be empty, and contains agrees with the drawing.
		assertEquals(Color.RED, frame.getPixel(175, 202));
		assertEquals(0, frame.getPixel(158, 187));
		assertTrue(marker.contains(175, 202));
		assertFalse(marker.contains(158, 187));
		Rect region = marker.getRegion();
		// The region is compared within a pixel on each edge.
		assertTrue(Math.abs(region.left - 160) <= 1 && Math.abs(region.top - 197) <= 1);
		assertTrue(Math.abs(region.right - 190) <= 1 && Math.abs(region.bottom - 217) <= 1);

		marker.setOpacity(0.5);
		assertEquals(128, Color.alpha(draw(map).getPixel(175, 202)), 1);

		// Not relative, it turns with the map as well: 180 degrees in all, below its point.
		marker.setRelative(false);
		map.setAngle(90);
		marker.setCoordinate(map.getCenter());
		frame = draw(map);
		// Opacity is still 0.5, so the pixel below the point is checked for alpha above 100 rather
		// than for an exact colour.
		assertTrue(Color.alpha(frame.getPixel(160, 225)) > 100);
		assertEquals(0, frame.getPixel(160, 190));
		assertTrue(marker.contains(160, 225));
		assertFalse(marker.contains(160, 190));
	}

	@Test
	public void aMarkerWithAMoveListenerIsDraggedInsteadOfTheMap() {
		IconOptions icon = icon("/red.png");
		// The icon size is given in the options, and unlike add, nothing waits for the image
		// before the touches.
		icon.iconSize = new MapPoint(20, 30);
		Marker marker = new Marker(new MarkerOptions(new Icon(icon)));
		marker.setCoordinate(map.getCenter());
		map.addMarker(marker);
		final List<MoveEvent> moves = new ArrayList<MoveEvent>();
		marker.addMoveListener(new IMoveListener() {
			@Override
			public void onEvent(MoveEvent event) {
				moves.add(event);
			}
		});
		Coordinate center = map.getCenter();

		// The press at (160, 200) falls inside the icon over the centre (x 150 to 170, y 177 to
		// 207). The drag moves 40 px right and 50 px down.
		touch(map, MotionEvent.ACTION_DOWN, 160, 200);
		touch(map, MotionEvent.ACTION_MOVE, 200, 250);
		touch(map, MotionEvent.ACTION_UP, 200, 250);

		// The map centre's longitude is unchanged, so the map did not pan, and the whole gesture
		// yields exactly one move event.
		assertEquals(center.getLongitude(), map.getCenter().getLongitude(), 0);
		assertEquals(1, moves.size());
		MoveEvent move = moves.get(0);
		// The source is the marker's point (160, 207), not the press at (160, 200). The target is
		// that point plus the drag, (200, 257), and the marker's coordinate ends there.
		assertEquals(160, move.getSourcePoint().getX());
		assertEquals(207, move.getSourcePoint().getY());
		assertEquals(200, move.getTargetPoint().getX());
		assertEquals(257, move.getTargetPoint().getY());
		assertEquals(center.getLatitude(), move.getSourceCoordinate().getLatitude(), 1e-9);
		assertEquals(at(map, 200, 257).getLongitude(), move.getTargetCoordinate().getLongitude(), 1e-9);
		assertEquals(at(map, 200, 257).getLatitude(), marker.getCoordinate().getLatitude(), 1e-9);
	}
}
