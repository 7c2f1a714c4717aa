/*
 * Answers the accessibility framework's queries about the map's elements, using each element's id
 * as its virtual view id. Hit tests and the visible list use the ACCESSIBLE filter, so only
 * elements with a non-null content description are offered. The visible list is sorted by
 * AccessibleComparator, which sets the traversal order. Node and event data are looked up by id
 * through the MapView. Click and long-click actions become synthetic touch events at the centre of
 * the element's pixel region.
 */
package com.jalrivio.android.leafless;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.view.accessibility.AccessibilityEvent;

import com.jalrivio.library.geometry.wgs.Coordinate;

import java.util.Collections;
import java.util.List;

@TargetApi(4)
public class AccessibleMapViewHelper extends ExploreByTouchHelper {

    private MapView view;

    private AccessibleComparator comparator = new AccessibleComparator();

    private final static boolean HEAVY_DEBUG = false;

    public AccessibleMapViewHelper(MapView view) {

        super(view);

        this.view = view;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {

        // The hit test takes pixel coordinates truncated to int.
        AbstractElement<?> element = view.findElement(
                (int) x, (int) y,
                ElementFilter.ACCESSIBLE);

        if (element != null) {
            return element.getId();
        } else {
            // A touch outside every element lands on the map itself.
            return HOST_ID;
        }
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> ids) {

        // Only elements found inside the current viewport are reported as visible.
        List<AbstractElement<?>> els = view.findElements(view.getState()
                .getViewport(), ElementFilter.ACCESSIBLE);

        // The order in which ids are added here is the order a screen reader steps through the
        // elements.
        Collections.sort(els, comparator);

        for (AbstractElement<?> el : els) {
            ids.add(el.getId());
        }

    }

    @Override
    protected void onPopulateEventForVirtualView(int id,
                                                 AccessibilityEvent event) {

        // The description is reset first, so the event never carries stale text when the element
        // is gone or has no description.
        event.setContentDescription("");

        AbstractElement<?> el = view.findElement(id);

        if (el != null) {
            String contentDescription = el.getContentDescription();
            if (contentDescription != null) {
                event.setContentDescription(contentDescription);
            }
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int id,
                                                AccessibilityNodeInfoCompat node) {

        node.setContentDescription("");
        // The default bounds form an empty rectangle one pixel beyond the bottom-right corner of
        // the view. For example, a 480x800 view gives Rect(481, 801, 481, 801). These bounds stay
        // in place when the element is missing or has no pixel region.
        node.setBoundsInParent(new Rect(
                view.getState().getPixelWidth() + 1,
                view.getState().getPixelHeight() + 1, view.getState()
                .getPixelWidth() + 1, view.getState()
                .getPixelHeight() + 1));

        AbstractElement<?> el = view.findElement(id);

        if (el != null) {
            String contentDescription = el.getContentDescription();
            if (contentDescription != null) {
                node.setContentDescription(contentDescription);
            }

            // getRegion returns null when the element has no map state, in which case the
            // off-screen default is kept.
            Rect boundsInParent = el.getRegion();
            if (boundsInParent != null) {
                node.setBoundsInParent(boundsInParent);
            }
        }
    }

    @Override
    protected boolean onPerformActionForVirtualView(int id, int action,
                                                    Bundle arguments) {

        AbstractElement<?> el = view.findElement(id);
        // The element may have left the map since the screen reader last asked.
        if (el == null) {
            return false;
        }

        TouchEvent event;

        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_CLICK:
                // The click counts as handled whenever short-tap listeners exist, even if no touch
                // event could be built. Without listeners, the method falls through and returns
                // false.
                if (el.shortTapListeners.hasListeners()) {
                    event = createTouchEvent(el);
                    if (event != null) {
                        el.shortTapListeners.fireEvent(event);
                    }
                    return true;
                }

                break;
            case AccessibilityNodeInfoCompat.ACTION_LONG_CLICK:
                // Long clicks follow the same rule using the long-tap listeners.
                if (el.longTapListeners.hasListeners()) {
                    event = createTouchEvent(el);
                    if (event != null) {
                        el.longTapListeners.fireEvent(event);
                    }
                    return true;
                }

                break;
        }

        // Any other action, or a tap with no listeners, is reported as not handled.
        return false;

    }

    /**
     * Builds the touch event that a real tap at the element's centre would produce, or returns
     * null when the element has no pixel region.
     */
    protected TouchEvent createTouchEvent(AbstractElement<?> element) {
        Rect r = element.getRegion();
        if (r != null) {
            // Integer division rounds down. For example, Rect(100, 200, 141, 260) gives x = 100 +
            // 20 = 120 and y = 200 + 30 = 230.
            int x = r.left + ((r.right - r.left) / 2);
            int y = r.top + ((r.bottom - r.top) / 2);

            // The map state converts the centre pixel back to a longitude and latitude for the
            // event.
            double[] lnglat = view.getState().pixelToCoordinate(x, y);

            Coordinate c = new Coordinate();

            c.setLongitude(lnglat[0]);
            c.setLatitude(lnglat[1]);

            return new TouchEvent(view, new MapPoint(x, y), c);
        }
        return null;
    }

}
