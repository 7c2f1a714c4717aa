/*
 * Robolectric tests of how an AccessibleMapView exposes its described elements to accessibility
 * services as virtual views. The setup enables the shadow AccessibilityManager with touch
 * exploration and draws the map once so it has a size. It then adds a described circle, two
 * described markers, an undescribed polyline and a described compass control, and draws again. Two
 * helpers read the virtual child ids from the provider's host node and count content-changed
 * events recorded by the manager. The tests check the order and bounds of the virtual views,
 * clicks, hover, and refreshes after changes.
 */
package com.jalrivio.android.leafless;

import static com.jalrivio.android.leafless.MapTests.activity;
import static com.jalrivio.android.leafless.MapTests.at;
import static com.jalrivio.android.leafless.MapTests.draw;
import static com.jalrivio.android.leafless.MapTests.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.jalrivio.android.leafless.circle.Circle;
import com.jalrivio.android.leafless.circle.CircleOptions;
import com.jalrivio.android.leafless.circle.CircleUnit;
import com.jalrivio.android.leafless.control.CompassControl;
import com.jalrivio.android.leafless.control.CompassControlOptions;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.android.leafless.icon.IconOptions;
import com.jalrivio.android.leafless.marker.Marker;
import com.jalrivio.android.leafless.marker.MarkerOptions;
import com.jalrivio.android.leafless.polyline.Polyline;
import com.jalrivio.android.leafless.polyline.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibleMapViewTest {

	private AccessibleMapView map;
	private AccessibilityManager manager;
	/**
	 * Placed at pixels (100,100) and (200,300) in start, so north sits above south on the
	 * unrotated map.
	 */
	private Marker north, south;
	private Circle circle;
	private CompassControl compass;

	/**
	 * A 20 by 30 icon anchored at its bottom middle (10,30), so a marker's icon spans x-10..x+10
	 * and y-30..y. Example: north at (100,100) covers Rect(90, 70, 110, 100), as asserted below.
	 */
	private IconOptions icon() {
		IconOptions icon = new IconOptions("file:///android_asset/none.png");
		icon.iconSize = new MapPoint(20, 30);
		icon.iconAnchor = new MapPoint(10, 30);
		return icon;
	}

	/**
	 * Places the marker on the coordinate under pixel (x,y) of the current state; the caller still
	 * has to add it to the map.
	 */
	private Marker marker(String description, int x, int y) {
		MarkerOptions options = new MarkerOptions(new Icon(icon()));
		options.contentDescription = description;
		Marker marker = new Marker(options);
		marker.setCoordinate(at(map, x, y));
		return marker;
	}

	@Before
	public void start() {
		map = show(new AccessibleMapView(activity()));
		manager = (AccessibilityManager) map.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// The later checks read the events sent through this manager, so it is switched on here
		// together with touch exploration.
		shadowOf(manager).setEnabled(true);
		shadowOf(manager).setTouchExplorationEnabled(true);
		// Drawing before any marker is placed gives the state the view's size, so at() converts
		// pixels against the laid-out map.
		draw(map);
		CircleOptions area = new CircleOptions();
		area.contentDescription = "area";
		circle = new Circle(area);
		circle.setCenter(map.getCenter());
		circle.setRadius(20, CircleUnit.PIXEL);
		CompassControlOptions needle = new CompassControlOptions(new Icon(icon()));
		needle.contentDescription = "compass";
		compass = new CompassControl(needle);
		north = marker("north pin", 100, 100);
		south = marker("south pin", 200, 300);
		// Elements go in mixed order (circle, south, polyline, north, compass); the expected
		// virtual view order does not follow this order.
		map.addShape(circle);
		map.addMarker(south);
		// This polyline has no content description, and no expected id list includes it.
		map.addShape(new Polyline(Arrays.asList(at(map, 0, 0), at(map, 300, 400)), new PolylineOptions()));
		map.addMarker(north);
		map.addControl(compass);
		draw(map);
	}

	/**
	 * Asks the provider for the host node (View.NO_ID) and decodes each child into its virtual
	 * descendant id, which the tests compare with element ids.
	 */
	private List<Integer> virtualViews() {
		AccessibilityNodeInfo host = map.getAccessibilityNodeProvider().createAccessibilityNodeInfo(View.NO_ID);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < host.getChildCount(); i++) {
			ids.add(AccessibilityNodeInfo.getVirtualDescendantId(host.getChildId(i)));
		}
		return ids;
	}

	/**
	 * Counts every TYPE_WINDOW_CONTENT_CHANGED event recorded since setup; tests compare the count
	 * before and after a step rather than an absolute number.
	 */
	private int contentChanges() {
		int count = 0;
		for (AccessibilityEvent event : shadowOf(manager).getSentAccessibilityEvents()) {
			if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void describedElementsAreVirtualViewsByTypeThenNorthToSouth() {
		// Expected order: the compass control first, then markers from north to south, then the
		// circle; the undescribed polyline is left out.
		assertEquals(Arrays.asList(compass.getId(), north.getId(), south.getId(), circle.getId()), virtualViews());
		AccessibilityNodeInfo node = map.getAccessibilityNodeProvider().createAccessibilityNodeInfo(north.getId());
		assertEquals("north pin", node.getContentDescription());
		Rect bounds = new Rect();
		node.getBoundsInParent(bounds);
		assertEquals(new Rect(90, 70, 110, 100), bounds);

		// On one latitude the western marker comes first, whichever was added last.
		Marker west = marker("west pin", 60, 350), east = marker("east pin", 260, 350);
		map.addMarker(west);
		map.addMarker(east);
		// West and east share pixel y 350, below south's 300, so they follow south, with west (x
		// 60) before east (x 260).
		assertEquals(Arrays.asList(compass.getId(), north.getId(), south.getId(), west.getId(), east.getId(), circle.getId()), virtualViews());
	}

	@Test
	public void clicksFireTheElementsTapListeners() {
		final List<String> taps = new ArrayList<String>();
		north.addShortTapListener(new ITouchListener() {
			@Override
			public void onEvent(TouchEvent event) {
				taps.add("short " + event.getPoint().getX() + "," + event.getPoint().getY());
			}
		});
		north.addLongTapListener(new ITouchListener() {
			@Override
			public void onEvent(TouchEvent event) {
				taps.add("long");
			}
		});
		AccessibilityNodeProvider provider = map.getAccessibilityNodeProvider();
		// ACTION_CLICK runs the short tap listeners and ACTION_LONG_CLICK the long ones; south has
		// no listeners, so its click returns false.
		assertTrue(provider.performAction(north.getId(), AccessibilityNodeInfo.ACTION_CLICK, null));
		assertTrue(provider.performAction(north.getId(), AccessibilityNodeInfo.ACTION_LONG_CLICK, null));
		assertFalse(provider.performAction(south.getId(), AccessibilityNodeInfo.ACTION_CLICK, null));
		// The short tap lands at the middle of north's bounds: x (90+110)/2 = 100 and y (70+100)/2
		// = 85.
		assertEquals(Arrays.asList("short 100,85", "long"), taps);

		int removed = north.getId();
		map.removeMarker(north);
		// Once the marker is removed, its old id no longer reaches any element.
		assertFalse(provider.performAction(removed, AccessibilityNodeInfo.ACTION_CLICK, null));
	}

	@Test
	public void hoverFindsTheElementUnderThePointer() {
		long now = SystemClock.uptimeMillis();
		// (100,90) lies inside north's bounds of x 90..110 and y 70..100.
		assertTrue(map.dispatchHoverEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER, 100, 90, 0)));
		boolean entered = false;
		for (AccessibilityEvent event : shadowOf(manager).getSentAccessibilityEvents()) {
			// Scans every recorded event, because other events may come before or after the hover
			// enter.
			entered |= event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER && "north pin".equals(event.getContentDescription());
		}
		assertTrue(entered);
	}

	@Test
	public void theTreeRefreshesAfterAddsChangesRemovesAndMoves() {
		// Baseline for this step; each step below takes a fresh one.
		int changes = contentChanges();
		Marker east = marker("east pin", 250, 200);
		map.addMarker(east);
		draw(map);
		assertTrue(virtualViews().contains(east.getId()));
		assertTrue(contentChanges() > changes);

		changes = contentChanges();
		// A 10 pixel move of an element that is already shown must also refresh the tree.
		east.setCoordinate(at(map, 260, 200));
		draw(map);
		assertTrue(contentChanges() > changes);

		changes = contentChanges();
		map.removeMarker(east);
		draw(map);
		assertFalse(virtualViews().contains(east.getId()));
		assertTrue(contentChanges() > changes);

		changes = contentChanges();
		// Recentring adds and removes nothing, yet it moves every element on screen, so a change
		// event is still expected.
		map.setCenter(7, 50);
		draw(map);
		assertTrue(contentChanges() > changes);
	}
}
