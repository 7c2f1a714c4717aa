/*
 * Map view that exposes its elements to screen readers as virtual accessibility views. It installs
 * an AccessibleMapViewHelper as the accessibility delegate and routes hover, key and focus events
 * through it. After each change to the elements or to the view transform, it queues a refresh
 * runnable in the inherited requests collection. A change to one element queues a refresh of that
 * element only. A change that can move or add or remove elements queues a single refresh of the
 * whole virtual tree, which replaces any pending per-element refreshes.
 */
package com.jalrivio.android.leafless;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class AccessibleMapView extends MapView {
    private AccessibleMapViewHelper accessibilityHelper;

    private List<Runnable> scheduledInvalidators = new ArrayList<Runnable>();

    /**
     * Refreshes the virtual view of one element, identified by its element id.
     */
    private class ViewInvalidator implements Runnable {
        private int id;


        private ViewInvalidator(int id) {
            this.id = id;
        }

        @Override
        public void run() {

            List<Integer> ids = new ArrayList<Integer>();
            // The element is invalidated only if it is still among the visible virtual views,
            // because it may have been removed or scrolled out of the viewport since this runnable
            // was queued.
            accessibilityHelper.getVisibleVirtualViews(ids);
            if (ids.contains(id)) {
                accessibilityHelper.invalidateVirtualView(id);
            }

            // Removing itself from the pending list lets a later change to the same element queue
            // a new refresh.
            scheduledInvalidators.remove(this);

        }

        @Override
        public boolean equals(Object obj) {
            // Equality and the hash depend only on the id, so contains and remove on the pending
            // list treat two invalidators for the same element as one.
            if (obj.getClass() == getClass()) {
                return id == ((ViewInvalidator) obj).id;
            } else {
                return false;
            }
        }
        @Override
        public int hashCode() {
            return id;
        }

    }

    /**
     * Refreshes the whole virtual view tree.
     */
    private Runnable invalidator = new Runnable() {
        public void run() {
            accessibilityHelper.invalidateRoot();
        }
    };

    public AccessibleMapView(Context context) {
        super(context);
        init(context);
    }

    public AccessibleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        accessibilityHelper = new AccessibleMapViewHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessibilityHelper);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {

        // The helper sees the hover event first; when it consumes the event, the normal view
        // handling is skipped.
        return accessibilityHelper.dispatchHoverEvent(event)
                || super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return accessibilityHelper.dispatchKeyEvent(event)
                || super.dispatchKeyEvent(event);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction,
                               Rect previouslyFocusedRect) {

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // The helper is told about the focus change after the view has updated its own focus
        // state.
        accessibilityHelper.onFocusChanged(gainFocus, direction,
                previouslyFocusedRect);
    }

    protected void onAddElement(AbstractElement<?> el) {
        super.onAddElement(el);

        // Adding or removing an element changes the set of virtual views, so the whole tree is
        // refreshed.
        scheduleInvalidate();
    }

    protected void onRemoveElement(AbstractElement<?> el) {
        super.onRemoveElement(el);

        scheduleInvalidate();
    }

    protected void onChangeElement(AbstractElement<?> el) {
        super.onChangeElement(el);

        // Only the changed element's node needs refreshing.
        scheduleInvalidate(el.getId());
    }

    public void scaleBy(double factor) {
        super.scaleBy(factor);

        // Scaling, rotating, moving and recentering change the pixel region of every element, so
        // each of these overrides refreshes the whole tree.
        scheduleInvalidate();
    }

    public void rotateBy(double degree) {
        super.rotateBy(degree);

        scheduleInvalidate();
    }

    public void moveBy(int dx, int dy) {
        super.moveBy(dx, dy);

        scheduleInvalidate();
    }

    public void setScale(double scale) {
        super.setScale(scale);

        scheduleInvalidate();
    }

    public void setAngle(double degree) {
        super.setAngle(degree);

        scheduleInvalidate();
    }

    public void setCenter(double lon, double lat) {
        super.setCenter(lon, lat);

        scheduleInvalidate();
    }

    private void scheduleInvalidate() {
        // A root refresh covers every element, so any pending per-element refreshes are dropped.
        requests.removeAll(scheduledInvalidators);
        scheduledInvalidators.clear();
        // Removing the invalidator before adding it keeps a single pending copy, however many
        // changes arrive before it runs.
        requests.remove(invalidator);
        requests.add(invalidator);
    }

    private void scheduleInvalidate(int id) {
        ViewInvalidator inv = new ViewInvalidator(id);
        // The refresh is skipped when a root refresh is already pending, since that covers this
        // element, or when this element is already queued. For example, two changes to element 7
        // before the refresh runs queue only one ViewInvalidator(7).
        if (!requests.contains(invalidator) &&
                !scheduledInvalidators.contains(inv)) {
            scheduledInvalidators.add(inv);
            requests.add(inv);
        }
    }

}
