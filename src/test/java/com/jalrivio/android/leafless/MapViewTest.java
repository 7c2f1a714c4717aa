/*
 * Robolectric tests of MapView's state and gestures. They cover clamping of zoom, scale, center
 * and angle to MapOptions, agreement of pixel conversion with the viewport, fitting a box, state
 * listener events, drag, pinch, double taps, tap routing to elements, and element ids. Most tests
 * build a fresh Activity and map through MapTests and draw once so the state knows the view's
 * size. They then drive the map with setters or synthetic MotionEvents and check the result
 * through at() and the state's coordinateToPixel. The clamping test runs on both MapView and
 * AccessibleMapView.
 */
package com.jalrivio.android.leafless;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.at;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.idle;
import static com.jalrivio.android.leafless.MapTests.second;
import static com.jalrivio.android.leafless.MapTests.show;
import static com.jalrivio.android.leafless.MapTests.tap;
import static com.jalrivio.android.leafless.MapTests.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.jalrivio.android.leafless.circle.Circle;
import com.jalrivio.android.leafless.circle.CircleOptions;
import com.jalrivio.android.leafless.circle.CircleUnit;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.android.leafless.icon.IconOptions;
import com.jalrivio.android.leafless.label.Label;
import com.jalrivio.android.leafless.label.LabelOptions;
import com.jalrivio.android.leafless.marker.Marker;
import com.jalrivio.android.leafless.marker.MarkerOptions;
import com.jalrivio.android.leafless.polyline.Polyline;
import com.jalrivio.android.leafless.polyline.PolylineOptions;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/**
	 * Converts the coordinate back to pixels and allows 1.5 pixels of slack for float rounding in
	 * the round trip.
	 */
	private static void assertPixel(MapViewState state, Coordinate c, float x, float y) {
		float[] p = state.coordinateToPixel(c.getLongitude(), c.getLatitude());
		assertEquals(x, p[0], 1.5);
		assertEquals(y, p[1], 1.5);
	}

	/** Whether the view, less the padding, shows the whole box at the map's zoom. */
	private static boolean shows(MapView map, Box box, int left, int top, int right, int bottom) {
		// Pixel y grows downward, so the bottom-left inner corner (less the padding) gives the
		// minimum and the top-right corner the maximum; this assumes an unrotated map.
		Coordinate min = at(map, left, map.getHeight() - bottom);
		Coordinate max = at(map, map.getWidth() - right, top);
		return new Box(min, max).contains(box);
	}

	@Test
	public void stateIsClampedToTheOptions() {
		// The same checks run on both view classes, each shown in its own Activity.
		for (MapView map : Arrays.asList(new MapView(activity()), new AccessibleMapView(activity()))) {
			show(map);
			MapOptions options = new MapOptions();
			options.minZoom = 3;
			options.maxZoom = 10;
			options.maxScale = 2;
			options.bounds = new Box(0, 40, 20, 60);
			map.setMapOptions(options);
			// Editing the passed object afterwards leaves the map's maxZoom at 10, as asserted
			// next, so later changes need another setMapOptions call.
			options.maxZoom = 15;
			assertEquals(10, map.getMapOptions().maxZoom);

			map.setZoom(15);
			assertEquals(10, map.getZoom());
			map.setZoom(1);
			assertEquals(3, map.getZoom());
			// With maxScale 2 the scale is held within 0.5..2: 5 becomes 2 and 0.1 becomes 0.5.
			map.setScale(5);
			assertEquals(2, map.getScale(), 0);
			map.setScale(0.1);
			assertEquals(0.5, map.getScale(), 0);
			// The center is clamped per axis into bounds of longitude 0..20 and latitude 40..60:
			// (30,70) becomes (20,60) and (-5,50) becomes (0,50).
			map.setCenter(30, 70);
			assertEquals(20, map.getCenter().getLongitude(), 0);
			assertEquals(60, map.getCenter().getLatitude(), 0);
			map.setCenter(-5, 50);
			assertEquals(0, map.getCenter().getLongitude(), 0);
			assertEquals(50, map.getCenter().getLatitude(), 0);
			// Angles wrap into 0..360: -30 becomes 330 and 725 - 720 becomes 5.
			map.setAngle(-30);
			assertEquals(330, map.getAngle(), 1e-9);
			map.setAngle(725);
			assertEquals(5, map.getAngle(), 1e-9);
		}
	}

	@Test
	public void pixelsCoordinatesAndViewportAgree() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setZoom(10);
		map.setScale(1.3);
		map.setAngle(30);
		map.setCenter(6, 49);
		MapViewState state = map.getState();

		// With rotation 30 and scale 1.3, the middle pixel (width/2, height/2) still maps to the
		// center that was set.
		Coordinate center = at(map, map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(6, center.getLongitude(), 1e-9);
		assertEquals(49, center.getLatitude(), 1e-9);
		assertPixel(state, at(map, 40, 300), 40, 300);

		assertViewportHoldsTheCorners(map);
		// A pixel far outside the view maps to a coordinate outside the viewport.
		assertFalse(state.getViewport().contains(at(map, -300, -300)));

		// Moving the pixel center moves the viewport with it.
		state.setCenterX(0.9f);
		assertViewportHoldsTheCorners(map);
		state.setCenterY(0.9f);
		assertViewportHoldsTheCorners(map);
	}

	private static void assertViewportHoldsTheCorners(MapView map) {
		Box viewport = map.getState().getViewport();
		// 320 by 414 is the laid-out view size in these tests, matching the width 320 in the SIZE
		// event of the listener test.
		for (int[] corner : new int[][] { { 0, 0 }, { 320, 0 }, { 0, 414 }, { 320, 414 } }) {
			assertTrue(viewport.contains(at(map, corner[0], corner[1])));
		}
	}

	@Test
	public void setViewportWaitsForTheFirstDrawThenFitsTheBox() {
		// Neither shown nor drawn yet, so the viewport request below has to wait.
		MapView map = new MapView(activity());
		map.setZoom(3);
		Box box = new Box(5, 48, 7, 50);
		// A single padding of (10,10), which the check below applies on all four sides.
		map.setViewport(box, new MapPoint(10, 10));
		show(map);
		// Showing the view is not enough; the zoom changes only at the first draw.
		assertEquals(3, map.getZoom());

		draw(map);
		// The 2 by 2 degree box with 10 pixel padding fits at zoom 7 and is centered at (6,49);
		// zoom 8 is too close to show all of it.
		assertEquals(7, map.getZoom());
		assertEquals(6, map.getCenter().getLongitude(), 1e-9);
		assertEquals(49, map.getCenter().getLatitude(), 1e-9);
		assertTrue(shows(map, box, 10, 10, 10, 10));
		map.setZoom(8);
		assertFalse(shows(map, box, 10, 10, 10, 10));

		// Two paddings, top-left (0,100) and bottom-right (0,100), which take 200 pixels of
		// height, so the box fits only at zoom 6.
		map.setViewport(box, new MapPoint(0, 100), new MapPoint(0, 100));
		assertEquals(6, map.getZoom());
		assertTrue(shows(map, box, 0, 100, 0, 100));
	}

	@Test
	public void stateListenersHearEachChangeWithThePreviousState() {
		MapView map = show(new MapView(activity()));
		final List<String> events = new ArrayList<String>();
		IMapStateListener listener = new IMapStateListener() {
			@Override
			public void onEvent(MapStateEvent e) {
				MapViewState p = e.getPrevious(), c = e.getCurrent();
				// Logs width/angle/scale/latitude/zoom before and after each event, so the list
				// shows the order and the state at every step.
				events.add(e.getType() + " " + p.getPixelWidth() + "/" + p.getAngle() + "/" + p.getScale() + "/"
						+ p.getCenter().getLatitude() + "/" + p.getZoom() + " > " + c.getPixelWidth() + "/" + c.getAngle()
						+ "/" + c.getScale() + "/" + c.getCenter().getLatitude() + "/" + c.getZoom());
			}
		};
		map.addMapStateListener(listener);
		map.setZoom(8);
		map.setAngle(30);
		// setZoom and setAngle before the first draw fire no events: the first one is SIZE, with
		// zoom 8 and angle 30 already in place.
		draw(map);
		// One setViewport call fires ANGLE, SCALE, CENTER and ZOOM in that order. Each event's
		// previous state is the one before it, and SCALE fires even though the scale stays 1.0.
		map.setViewport(new Box(9, 50, 11, 52), new MapPoint(0, 0));
		assertEquals(Arrays.asList(
				"SIZE 0/30.0/1.0/49.0/8 > 320/30.0/1.0/49.0/8",
				"ANGLE 320/30.0/1.0/49.0/8 > 320/0.0/1.0/49.0/8",
				"SCALE 320/0.0/1.0/49.0/8 > 320/0.0/1.0/49.0/8",
				"CENTER 320/0.0/1.0/49.0/8 > 320/0.0/1.0/51.0/8",
				"ZOOM 320/0.0/1.0/51.0/8 > 320/0.0/1.0/51.0/7"), events);

		map.removeMapStateListener(listener);
		// With the listener removed, this second viewport change adds nothing, so the count stays
		// at 5.
		map.setViewport(new Box(5, 48, 7, 50), new MapPoint(0, 0));
		assertEquals(5, events.size());
	}

	@Test
	public void dragPansTheMapWithinTheBounds() {
		MapView map = show(new MapView(activity()));
		draw(map);
		// The coordinate under the finger follows it: after a drag of (50,30) it lies at
		// (150,130).
		Coordinate grabbed = at(map, 100, 100);
		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		touch(map, MotionEvent.ACTION_MOVE, 150, 130);
		touch(map, MotionEvent.ACTION_UP, 150, 130);
		assertPixel(map.getState(), grabbed, 150, 130);

		MapOptions options = map.getMapOptions();
		// Dragging right and down moves the center west and north, so with these bounds it stops
		// at the corner (5,50).
		options.bounds = new Box(5, 48, 7, 50);
		map.setMapOptions(options);
		touch(map, MotionEvent.ACTION_DOWN, 10, 10);
		touch(map, MotionEvent.ACTION_MOVE, 300, 400);
		touch(map, MotionEvent.ACTION_UP, 300, 400);
		assertEquals(5, map.getCenter().getLongitude(), 0);
		assertEquals(50, map.getCenter().getLatitude(), 0);
	}

	/**
	 * Puts fingers down at (100,200) and (200,200), 100 pixels apart. Each group of four values is
	 * then a move of both fingers, and the last group gives the lift positions; moves must hold a
	 * positive multiple of four values.
	 */
	private static void pinch(MapView map, float... moves) {
		touch(map, MotionEvent.ACTION_DOWN, 100, 200);
		touch(map, second(MotionEvent.ACTION_POINTER_DOWN), 100, 200, 200, 200);
		for (int i = 0; i < moves.length; i += 4) {
			touch(map, MotionEvent.ACTION_MOVE, moves[i], moves[i + 1], moves[i + 2], moves[i + 3]);
		}
		int last = moves.length - 4;
		touch(map, second(MotionEvent.ACTION_POINTER_UP), moves[last], moves[last + 1], moves[last + 2], moves[last + 3]);
		touch(map, MotionEvent.ACTION_UP, moves[last], moves[last + 1]);
	}

	@Test
	public void pinchScalesThenZoomsAndTwistRotates() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setZoom(10);
		// The fingers spread from 100 to 200 pixels apart: the scale grows by 0.5, and past its
		// limit of 1.5 the zoom grows instead.
		pinch(map, 50, 200, 250, 200);
		assertEquals(1.5, map.getScale(), 1e-9);
		assertEquals(10, map.getZoom());
		// Starting at scale 1.5, the same spread goes past the limit: the zoom becomes 11 and the
		// scale returns to 1.0.
		pinch(map, 50, 200, 250, 200);
		assertEquals(11, map.getZoom());
		assertEquals(1.0, map.getScale(), 1e-9);

		// The second finger turns 45 degrees about the first.
		pinch(map, 100, 200, 170.71f, 270.71f);
		assertEquals(45, map.getAngle(), 0.1);
		assertEquals(11, map.getZoom());
		assertEquals(1.0, map.getScale(), 1e-9);

		// Closing to 50 pixels apart shrinks the scale by 0.5, and below 0.5 the zoom drops.
		pinch(map, 125, 200, 175, 200);
		assertEquals(0.5, map.getScale(), 1e-9);
		// Closing again from 0.5 drops the zoom to 10 while the scale stays at 0.5, as asserted.
		pinch(map, 125, 200, 175, 200);
		assertEquals(10, map.getZoom());
		assertEquals(0.5, map.getScale(), 1e-9);

		// Fingers that rest past the long-press time still pinch.
		touch(map, MotionEvent.ACTION_DOWN, 100, 200);
		touch(map, second(MotionEvent.ACTION_POINTER_DOWN), 100, 200, 200, 200);
		// 600 ms is past the long-press wait, the same hold that makes a long tap in the tap test.
		idle(600);
		touch(map, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
		touch(map, second(MotionEvent.ACTION_POINTER_UP), 50, 200, 250, 200);
		touch(map, MotionEvent.ACTION_UP, 50, 200);
		// The spread from 100 to 200 pixels after the rest takes the scale from 0.5 back to 1.0.
		assertEquals(1.0, map.getScale(), 1e-9);
	}

	/**
	 * Two fingers at (100,200) and (200,200) go down and lift 20 ms later without moving.
	 */
	private static void twoFingerTap(MapView map) {
		touch(map, MotionEvent.ACTION_DOWN, 100, 200);
		touch(map, second(MotionEvent.ACTION_POINTER_DOWN), 100, 200, 200, 200);
		idle(20);
		touch(map, second(MotionEvent.ACTION_POINTER_UP), 100, 200, 200, 200);
		touch(map, MotionEvent.ACTION_UP, 100, 200);
	}

	@Test
	public void doubleTapZoomsInOnTheTapAndTwoFingerDoubleTapZoomsOut() {
		MapView map = show(new MapView(activity()));
		draw(map);
		map.setZoom(10);
		Coordinate tapped = at(map, 100, 150);
		// Two quick taps 100 ms apart zoom in by one and move the center onto the coordinate under
		// the tap.
		touch(map, MotionEvent.ACTION_DOWN, 100, 150);
		touch(map, MotionEvent.ACTION_UP, 100, 150);
		idle(100);
		touch(map, MotionEvent.ACTION_DOWN, 100, 150);
		touch(map, MotionEvent.ACTION_UP, 100, 150);
		assertEquals(11, map.getZoom());
		assertEquals(tapped.getLongitude(), map.getCenter().getLongitude(), 1e-9);
		assertEquals(tapped.getLatitude(), map.getCenter().getLatitude(), 1e-9);

		// Two two-finger taps 100 ms apart zoom out by one, from 11 back to 10.
		twoFingerTap(map);
		idle(100);
		twoFingerTap(map);
		assertEquals(10, map.getZoom());
	}

	@Test
	public void gesturesCanEachBeTurnedOff() {
		MapView map = show(new MapView(activity()));
		draw(map);
		MapOptions options = map.getMapOptions();
		// With all four gestures off, the drag, pinch and double tap below must leave center,
		// zoom, scale and angle as they were.
		options.dragToMove = false;
		options.pinchToZoom = false;
		options.pinchToRotate = false;
		options.doubleTapZoom = false;
		map.setMapOptions(options);
		map.setZoom(10);
		Coordinate center = map.getCenter();

		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		touch(map, MotionEvent.ACTION_MOVE, 150, 130);
		touch(map, MotionEvent.ACTION_UP, 150, 130);
		// This pinch both spreads and turns the fingers, so it would change scale and angle if
		// either gesture were on.
		pinch(map, 0, 200, 300, 300);
		touch(map, MotionEvent.ACTION_DOWN, 100, 150);
		touch(map, MotionEvent.ACTION_UP, 100, 150);
		touch(map, MotionEvent.ACTION_DOWN, 100, 150);
		touch(map, MotionEvent.ACTION_UP, 100, 150);

		assertEquals(center.getLongitude(), map.getCenter().getLongitude(), 0);
		assertEquals(center.getLatitude(), map.getCenter().getLatitude(), 0);
		assertEquals(10, map.getZoom());
		assertEquals(1, map.getScale(), 0);
		assertEquals(0, map.getAngle(), 0);
	}

	private static class Taps implements ITouchListener {
		final List<TouchEvent> events = new ArrayList<TouchEvent>();

		@Override
		public void onEvent(TouchEvent event) {
			events.add(event);
		}
	}

	@Test
	public void shortAndLongTapsReachTheMapListeners() {
		MapView map = show(new MapView(activity()));
		draw(map);
		Taps shortTaps = new Taps(), longTaps = new Taps();
		map.addShortTapListener(shortTaps);
		map.addLongTapListener(longTaps);

		// tap() waits 400 ms after the lift so the double-tap wait is over before the short tap is
		// delivered.
		tap(map, 100, 150);
		assertEquals(1, shortTaps.events.size());
		TouchEvent event = shortTaps.events.get(0);
		assertSame(map, event.getView());
		assertEquals(100, event.getPoint().getX());
		assertEquals(150, event.getPoint().getY());
		assertPixel(map.getState(), event.getCoordinate(), 100, 150);

		// A few pixels of jitter still make a tap.
		touch(map, MotionEvent.ACTION_DOWN, 100, 150);
		touch(map, MotionEvent.ACTION_MOVE, 103, 153);
		touch(map, MotionEvent.ACTION_UP, 103, 153);
		idle(400);
		assertEquals(2, shortTaps.events.size());

		touch(map, MotionEvent.ACTION_DOWN, 60, 70);
		// A 600 ms hold counts as a long tap; the short tap count stays at 2.
		idle(600);
		touch(map, MotionEvent.ACTION_UP, 60, 70);
		assertEquals(1, longTaps.events.size());
		assertEquals(60, longTaps.events.get(0).getPoint().getX());
		assertEquals(2, shortTaps.events.size());
	}

	@Test
	public void aTapGoesToTheFirstElementHitThatListens() {
		MapView map = show(new MapView(activity()));
		draw(map);
		// On the 320 by 414 view the center pixel is (160,207), so the 30 pixel circle and the 20
		// by 20 marker centered there both cover that pixel.
		Circle circle = new Circle(new CircleOptions());
		circle.setCenter(map.getCenter());
		circle.setRadius(30, CircleUnit.PIXEL);
		IconOptions icon = new IconOptions("file:///android_asset/none.png");
		icon.iconSize = new MapPoint(20, 20);
		icon.iconAnchor = new MapPoint(10, 10);
		Marker marker = new Marker(new MarkerOptions(new Icon(icon)));
		marker.setCoordinate(map.getCenter());
		map.addMarker(marker);
		map.addShape(circle);
		Taps onMap = new Taps(), onCircle = new Taps(), onMarker = new Taps();
		map.addShortTapListener(onMap);
		circle.addShortTapListener(onCircle);
		marker.addShortTapListener(onMarker);

		// While the circle listens it takes the tap; after its listener is removed the marker gets
		// it, and the map's own listener hears neither tap.
		tap(map, 160, 207);
		assertEquals(1, onCircle.events.size());
		circle.removeShortTapListener(onCircle);
		tap(map, 160, 207);
		assertEquals(1, onMarker.events.size());
		assertEquals(0, onMap.events.size());
		// (160,100) is 107 pixels above the center, outside both elements, so only the map
		// listener gets this tap.
		tap(map, 160, 100);
		assertEquals(1, onMap.events.size());
		assertEquals(1, onCircle.events.size());
	}

	@Test
	public void elementsGetIdsFromTheMapThatAreReused() {
		MapView map = show(new MapView(activity()));
		Label label = new Label(new LabelOptions());
		Circle circle = new Circle(new CircleOptions());
		Polyline line = new Polyline(Arrays.asList(new Coordinate(5, 48), new Coordinate(6, 49)), new PolylineOptions());
		map.addShape(label);
		map.addShape(circle);
		// Ids are handed out from 1 in the order elements are added.
		assertEquals(1, label.getId());
		assertEquals(2, circle.getId());

		map.removeShape(circle);
		// Removal resets the element's id to 0 and frees 2, which the next added element receives.
		assertEquals(0, circle.getId());
		assertNull(map.findElement(2));
		map.addShape(line);
		assertEquals(2, line.getId());
		assertSame(line, map.findElement(2));
	}
}
