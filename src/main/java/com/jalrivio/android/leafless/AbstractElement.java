package com.jalrivio.android.leafless;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalrivio.android.leafless.touch.IMovableTarget;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

/**
 * A visual element that is added to MapView for drawing.
 *
 * Provides basic operations for using elements like drawing, getting geometry
 * and tap-listeners.
 */
public abstract class AbstractElement<O extends ElementOptions> implements IMovableTarget {
	/**
	 * Constructor.
	 *
	 * @param options Options.
	 */
	public AbstractElement(O options) {
		// Options are kept by reference, so later changes to the same options object show up in
		// this element.
		this.options = options;
	}

    /**
     * Identifier of the element.
     */
	protected int id;

    /**
     * Get the identifier of this element.
     * @return Identifier.
     */
	public int getId() {
		return id;
	}

    /**
     * Set identifier.
     * @param id Identifier.
     */
	protected void setId(int id) {
		this.id = id;
	}

    /**
     * Basic options of the element.
     */
	protected O options;

    /**
     * Draw element.
     * @param canvas Canvas.
     */
	public abstract void drawObject(Canvas canvas);


    /**
     * Get bounds of the element.
     * @return Bounding box.
     */
	public abstract Box getBounds();

	/**
	 * Bundle of short-tap listeners.
	 */
	protected ListenerBundle<TouchEvent, ITouchListener> shortTapListeners = new ListenerBundle<TouchEvent, ITouchListener>();

	/**
     * Bundle of long-tap listeners.
     */
	protected ListenerBundle<TouchEvent, ITouchListener> longTapListeners = new ListenerBundle<TouchEvent, ITouchListener>();

	/**
	 * Map view.
	 */
	protected MapView map;

    /**
     * Get linked map view.
     * @return MapView.
     */
	protected MapView getMapView() {
		return map;
	}
	
	/**
	 * Get linked state of the map.
	 * @return Map state.
	 */
	protected MapViewState getMapViewState() {
		MapView map = getMapView();
		if (map != null) {
			// Null when no map is linked; contains and getRegion treat that as "not on screen".
			return map.getState();
		}
		return null;
	}

    /**
     * Associate element with map.
     * @param map MapView.
     */
	public void setMap(MapView map) {
		// Passing null detaches the element, after which contains returns false, getRegion returns
		// null and taps build no event.
		this.map = map;
	}

	/**
     * Get bundle containing all short-tap listeners.
     * @return Bundle.
     */
    protected IListenerBundle<ITouchListener> getShortTapListeners() {
        return shortTapListeners;
    }

    /**
     * Get bundle containing all long-tap listeners.
     * @return Bundle.
     */
    protected IListenerBundle<ITouchListener> getLongTapListeners() {
         return longTapListeners;
    }

    /**
     * Add listener for short-tap event.
     * @param listener Listener.
     */
    public void addShortTapListener(ITouchListener listener) {
        // ListenerBundle copies its list on every change, so adding during fireEvent does not
        // affect the dispatch in progress.
        getShortTapListeners().addListener(listener);
    }

    /**
     * Removes listener for short-tap event.
     * @param listener Listener.
     */
    public void removeShortTapListener(ITouchListener listener) {
        getShortTapListeners().removeListener(listener);
    }

    /**
     * Add listener for long-tap event.
     * @param listener Listener.
     */
    public void addLongTapListener(ITouchListener listener) {
        getLongTapListeners().addListener(listener);
    }

    /**
     * Removes listener for long-tap event.
     * @param listener Listener.
     */
    public void removeLongTapListener(ITouchListener listener) {
        getLongTapListeners().removeListener(listener);
    }

    /**
     * Checks weather the element is positioned at the specified coordinates (that are given in API-pixels).
     * @param x X.
     * @param y Y.
     * @return  True if element lies at coordinates.
     */
    public boolean contains(int x, int y) {
        MapViewState state = getMapViewState();

        if (state != null) {
            // pixelToCoordinate returns longitude first and latitude second, so index 1 is the
            // latitude.
            double[] lonLat = state.pixelToCoordinate(x, y);
            Coordinate c = new Coordinate();
            c.setLatitude(lonLat[1]);
            c.setLongitude(lonLat[0]);
            // The hit test uses the bounding box, not the drawn shape, so any pixel inside the box
            // counts as a hit.
            return getBounds().contains(c);
        }
        return false;
    }

    /**
     * Get element region.
     * @return Pixel rectangle enclosing the element bounds, or null if no map is linked.
     */
    public Rect getRegion() {

        MapViewState state = getMapViewState();

        Box bounds = getBounds();

        if (state != null)  {
            // All four corners are projected because the projection may rotate the box, so no
            // single pair of corners gives the pixel extremes.
            float[] a = state.coordinateToPixel(bounds.getMin().getLongitude(), bounds.getMin().getLatitude());
            float[] b = state.coordinateToPixel(bounds.getMax().getLongitude(), bounds.getMin().getLatitude());

            float[] c = state.coordinateToPixel(bounds.getMin().getLongitude(), bounds.getMax().getLatitude());
            float[] d = state.coordinateToPixel(bounds.getMax().getLongitude(), bounds.getMax().getLatitude());

            float minX = Math.min( a[0], Math.min( b[0], Math.min(c[0], d[0]) ) );
            float minY = Math.min( a[1], Math.min( b[1], Math.min(c[1], d[1]) ) );
            float maxX = Math.max( a[0], Math.max( b[0], Math.max(c[0], d[0]) ) );
            float maxY = Math.max( a[1], Math.max( b[1], Math.max(c[1], d[1]) ) );

            // The casts truncate toward zero, so fractional edges are cut, e.g. 10.7 becomes 10.
            return new Rect((int) minX, (int) minY, (int) maxX, (int) maxY);
        }
        return null;
    }

    /**
     * Move element by deltas.
     * @param dx Delta X.
     * @param dy Delta Y.
     */
    @Override
	public void moveBy(int dx, int dy) {
	}

    /**
     * Invoke short tap.
     * @param x X in viewport coordinate system.
     * @param y Y in viewport coordinate system.
     */
	
	public void shortTap(int x, int y) {
		TouchEvent event = createTouch(x, y);
		if (event != null) {
			 // Listeners fire only when an event could be built, that is when a map is linked.
			 shortTapListeners.fireEvent(event);
		}
	}

    /**
     * Invoke long tap.
     * @param x X in viewport coordinate system.
     * @param y Y in viewport coordinate system.
     */
	public void longTap(int x, int y) {
		TouchEvent event =  createTouch(x, y);
        if (event != null) {
            longTapListeners.fireEvent(event);
        }

	}

	/**
	 * Creates and returns touch-event for the given coordinates.
	 * @param x API-pixel X.
	 * @param y API-pixel Y.
	 * @return  Touch-event.
	 */
	protected TouchEvent createTouch(int x, int y) {
		MapView map = getMapView();

        MapViewState state = getMapViewState();

        if (map != null) {
		      // The event carries both the raw pixel position and the matching geographic
		      // coordinate.
		      MapPoint p = new MapPoint(x, y);
              Coordinate c = new Coordinate();

              double[] lnglat = state.pixelToCoordinate(x, y);
              c.setLatitude(lnglat[1]);
              c.setLongitude(lnglat[0]);
              return new TouchEvent(map, p, c);
		}

		return null;
	}

	public String getContentDescription() {
		// Null means no description, and ElementFilter.ACCESSIBLE then skips the element.
		return options.contentDescription;
	}

	public void setContentDescription(String contentDescription) {
		options.contentDescription = contentDescription;
		// The description decides how the element is exposed for accessibility, so the map is told
		// about the change.
		invalidate();
	}

	/**
	 * Performs redrawing of linked map.
	 */
	protected void invalidate() {
		if (map != null) {
			// Without a linked map the change stays in the options only.
			map.onChangeElement(this);
		}
	}
}
