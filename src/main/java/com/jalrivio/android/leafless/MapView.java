package com.jalrivio.android.leafless;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.jalrivio.android.leafless.cache.CacheObjectLoader;
import com.jalrivio.android.leafless.control.AbstractControl;
import com.jalrivio.android.leafless.icon.Icon;
import com.jalrivio.android.leafless.icon.IconImage;
import com.jalrivio.android.leafless.image.ImageLoader;
import com.jalrivio.android.leafless.layer.AbstractLayer;
import com.jalrivio.android.leafless.marker.Marker;
import com.jalrivio.android.leafless.touch.DoubleTapRecognizer;
import com.jalrivio.android.leafless.touch.IDoubleTapView;
import com.jalrivio.android.leafless.touch.IMovableTarget;
import com.jalrivio.library.geometry.wgs.Box;
import com.jalrivio.library.geometry.wgs.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A MapView is a {@link View} visualizing the {@link AbstractLayer}s, 
 * {@link Marker}s, shapes, etc.. added to it.
 * 
 * @see MapOptions
 * @see MapViewState
 * 
 */
@TargetApi(4)
public class MapView extends View implements IDoubleTapView, IMovableTarget {

	/**
	 * listeners of onShortTap
	 */
	protected ListenerBundle<TouchEvent, ITouchListener> shortTapListeners = new ListenerBundle<TouchEvent, ITouchListener>();
	
	/**
	 * listeners of onLongTap
	 */
	protected ListenerBundle<TouchEvent, ITouchListener> longTapListeners = new ListenerBundle<TouchEvent, ITouchListener>();
	
	/**
	 * listeners of onSizeChange, onCenterChange, onAngleChange, onScaleChange, onZoomChange
	 */
	protected ListenerBundle<MapStateEvent, IMapStateListener> mapStateListeners = new ListenerBundle<MapStateEvent, IMapStateListener>();
	
	/**
	 * the state of the mapView
	 */
	protected MapViewState state = new MapViewState();
	
	/**
	 * the object loader for loading in background
	 */
	protected CacheObjectLoader objectLoader;
	
	/**
	 * image loader for loading in background marker and shape icons
	 */
	protected ImageLoader imageLoader = new ImageLoader();
	
	/**
	 * layers visualizing large area and alot of features
	 */
	protected List<AbstractLayer<?,?>> layers = new ArrayList<AbstractLayer<?,?>>();
	
	/**
	 * markers showing information at a map point
	 */
	protected List<Marker> markers = new ArrayList<Marker>();
	
	/**
	 * shapes drawn on the map
	 */
	protected List<AbstractElement<?>> shapes = new ArrayList<AbstractElement<?>>();
	
	/**
	 * controls allow user map interaction
	 */
	protected List<AbstractControl<?>> controls = new ArrayList<AbstractControl<?>>();
	
	/**
	 * the recognizer for zoom or double-tap events
	 */
	protected DoubleTapRecognizer recognizer = new DoubleTapRecognizer(this);
	
	/**
	 * options for customization of the mapView
	 */
	protected MapOptions options = new MapOptions();
	
	/**
	 * list of async property changes
	 */
	protected List<Runnable> requests = new ArrayList<Runnable>();
	
	/**
	 * identifier generator
	 */
	protected IdentifierGenerator generator = new IdentifierGenerator();
	
	/* ############################# Constructor ############################## */
	
	/**
	 * Constructor
	 * 
	 * @param context application context
	 */
	public MapView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Constructor
	 * 
	 * @param context application context
	 * @param attrs custom attributes
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Stores the screen density so the state can convert between density-independent units and
		// pixels.
		state.setDensity(context.getResources().getDisplayMetrics().density);
	}

	/* ########################### Listener functions ############################ */
	
	/**
	 * @return map state listener bundle
	 */
	@SuppressWarnings("javadoc")
	protected IListenerBundle<IMapStateListener> getMapStateListeners() {
		return mapStateListeners;
	}
	
	/**
	 * @return short tap listener bundle
	 */
	@SuppressWarnings("javadoc")
	protected IListenerBundle<ITouchListener> getShortTapListeners() {
		return shortTapListeners;
	}
	
	/**
	 * @return long tap listener bundle
	 */
	@SuppressWarnings("javadoc")
	protected IListenerBundle<ITouchListener> getLongTapListeners() {
		return longTapListeners;
	}
	
	/**
	 * Adds the map state listener
	 * 
	 * @param listener map state listener to add
	 */
	public void addMapStateListener(IMapStateListener listener) {
		getMapStateListeners().addListener(listener);
	}
	
	/**
	 * Removes the map state listener
	 * 
	 * @param listener map state listener to remove
	 */
	public void removeMapStateListener(IMapStateListener listener) {
		getMapStateListeners().removeListener(listener);
	}
	
	/**
	 * Adds the short tap listener
	 * 
	 * @param listener short tap listener to add
	 */
	public void addShortTapListener(ITouchListener listener) {
		getShortTapListeners().addListener(listener);
	}
	
	/**
	 * Removes the short tap listener
	 * 
	 * @param listener short tap listener to remove
	 */
	public void removeShortTapListener(ITouchListener listener) {
		getShortTapListeners().removeListener(listener);
	}

	/**
	 * Adds the long tap listener
	 * 
	 * @param listener long tap listener to add
	 */
	public void addLongTapListener(ITouchListener listener) {
		getLongTapListeners().addListener(listener);
	}
	
	/**
	 * Removes the long tap listener
	 * 
	 * @param listener long tap listener to remove
	 */
	public void removeLongTapListener(ITouchListener listener) {
		getLongTapListeners().removeListener(listener);
	}
	
	/* ################################ State ################################ */
	
	/**
	 * @return the state of the view
	 */
	MapViewState getState() {
		return state;
	}
	
	/* ################################ Options ################################ */
	
	/**
	 * Sets the map options
	 * 
	 * @param options map options to set
	 */
	public void setMapOptions(MapOptions options) {
		
		// The options are copied, so later changes by the caller do not affect this view.
		this.options = new MapOptions(options);
		
		// validate
		state.setCenterX(options.centerX);
		state.setCenterY(options.centerY);
		
		// Re-applies the current scale, zoom and center so they are clamped to the limits of the
		// new options.
		setScale(state.getScale());
		setZoom(state.getZoom());
		
		Coordinate c = state.getCenter();
		setCenter(c.getLongitude(), c.getLatitude());
		
		// When double-tap zoom is off, the recognizer's timeout is set to 0.
		if (options.doubleTapZoom) {
			recognizer.setTimeout(options.doubleTapTimeout);
		} else {
			recognizer.setTimeout(0);
		}
	}
	
	/**
	 * @return map options of the view
	 */
	public MapOptions getMapOptions() {
		// Returns a copy; changing it has no effect until it is passed back to setMapOptions.
		return new MapOptions(options);
	}
	
	/* ############################### Elements ########################## */
	
	/**
	 * Adds a layer to the map view
	 * 
	 * @param layer layer to add
	 */
	public void addLayer(AbstractLayer<?,?> layer) {
		// Adding an element that is already present (by equals) does nothing. This applies to
		// every add method.
		if (!layers.contains(layer)) {
			// The loader is null while the view is detached; onAttachedToWindow assigns the loader
			// to every layer added before that.
			layer.setLoader(objectLoader);
			onAddElement(layer);
			layers.add(layer);
			invalidate(); // invalidate all
		}
	}
	
	/**
	 * Removes a layer from the map view
	 * 
	 * @param layer layer to remove
	 */
	public void removeLayer(AbstractLayer<?,?> layer) {
		if (layers.remove(layer)) {
			onRemoveElement(layer);
			layer.setLoader(null);
		}
		invalidate(); // invalidate all
	}
	
	/**
	 * Adds a marker to the map view
	 * 
	 * @param marker marker to add
	 */
	public void addMarker(Marker marker) {
		if (!markers.contains(marker)) {
			markers.add(marker);
			onAddElement(marker);
			invalidate(); // invalidate all
		}
	}
	
	/**
	 * Removes a marker from the map view
	 * 
	 * @param marker marker to remove
	 */
	public void removeMarker(Marker marker) {
		if (markers.remove(marker)) {
			onRemoveElement(marker);
			invalidate(); // invalidate all
		}
	}
	
	/**
	 * Adds a control to the map view
	 * 
	 * @param control control to add
	 */
	public void addControl(AbstractControl<?> control) {
		if (!controls.contains(control)) {
			controls.add(control);
			onAddElement(control);
			invalidate(); // invalidate all
		}
	}
	
	/**
	 * Removes a control from the map view
	 * 
	 * @param control control to remove
	 */
	public void removeControl(AbstractControl<?> control) {
		if (controls.remove(control)) {
			onRemoveElement(control);
			invalidate(); // invalidate all
		}
	}
	
	/**
	 * Adds a shape to the map view
	 * 
	 * @param shape shape to add
	 */
	public void addShape(AbstractElement<?> shape) {
		if (!shapes.contains(shape)) {
			onAddElement(shape);
			shapes.add(shape);
		}
		invalidate(); // invalidate all
	}
	
	/**
	 * Removes a shape from the map view
	 * 
	 * @param shape shape to remove
	 */
	public void removeShape(AbstractElement<?> shape) {
		if (shapes.remove(shape)) {
			onRemoveElement(shape);
		}
		invalidate(); // invalidate all
	}
	
	/* ############################# Map Settings ############################ */
	
	/**
	 * Sets the center of the map view
	 * 
	 * @param longitude longitude value
	 * @param latitude latitude value
	 */
	public void setCenter(double longitude,double latitude) {
		setCenter(longitude, latitude, false);
	}
	
	/**
	 * @return the coordinate at the center of the map view
	 */
	public Coordinate getCenter() {
		return state.getCenter();
	}
	
	/**
	 * Sets the level of detail of the map view
	 * 
	 * @param zoom level
	 */
	public void setZoom(int zoom) {
		state.setZoom(Math.min(options.maxZoom,Math.max(options.minZoom, zoom)));
		invalidate(); // invalidate objects
	}
	
	/**
	 * @return the current level of detail
	 */
	public int getZoom() {
		return state.getZoom();
	}
	
	/**
	 * Sets the scale factor of the map view
	 * 
	 * @param scale scale to set
	 */
	public void setScale(double scale) {
		state.setScale(Math.min(options.maxScale,Math.max(options.minScale, scale)));
		invalidate(); // invalidate objects
	}
	
	/**
	 * @return the current scale factor of the map view
	 */
	public double getScale() {
		return state.getScale();
	}
	
	/**
	 * Sets the rotation angle of the map view
	 * 
	 * @param angle angle to set
	 */
	public void setAngle(double angle) {
		state.setAngle(angle);
		invalidate(); // invalidate objects
	}
	
	/**
	 * @return the current rotation angle of the map view
	 */
	public double getAngle() {
		return state.getAngle();
	}
	
	/**
	 * Sets the bounds which will be visualized by this view.
	 * 
	 * @param bounds wgs bounds to visualize
	 * @param paddingTopLeft padding top left relative to pixel
	 * @param paddingBottomRight padding bottom right relative to pixel
	 */
	public void setViewport(final Box bounds, final MapPoint paddingTopLeft, final MapPoint paddingBottomRight) {
		// trigger update of view if size is set
		if (getVisibility() == View.VISIBLE && state.getPixelWidth() != 0 && state.getPixelHeight() != 0) {
			updateViewport(bounds, paddingTopLeft, paddingBottomRight, false);
		} else {
			requests.add(new Runnable() {

				@Override
				public void run() {
					updateViewport(bounds, paddingTopLeft, paddingBottomRight, true);
				}
				
			});
		}
	}
	
	/**
	 * Updates the bounds which will be visualized by this view.
	 * 
	 * @param bounds wgs bounds to visualize
	 * @param paddingTopLeft padding top left relative to pixel
	 * @param paddingBottomRight padding bottom right relative to pixel
	 */
	public void updateViewport(final Box bounds, final MapPoint paddingTopLeft, final MapPoint paddingBottomRight) {
		updateViewport(bounds, paddingTopLeft, paddingBottomRight, false);
	}
	
	private void updateViewport(final Box bounds, final MapPoint paddingTopLeft, final MapPoint paddingBottomRight, boolean fireEvent) {

		MapViewState prev = new MapViewState(state);
		
		// The fit test builds an axis-aligned box from two corner pixels, which only matches the
		// screen when the map is not rotated.
		if (getAngle() != 0) {
			setAngle(0);
			mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.ANGLE, prev, state)); // fire angle operations
			prev = new MapViewState(state);
		}
		
		// The scale is fixed at the middle of its allowed range. With minScale 1 and maxScale 2,
		// fitting always ends at scale 1.5.
		setScale((options.minScale + options.maxScale) / 2);
		mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.SCALE, prev, state)); // fire scale operations
		
		setCenter(
				bounds.getMin().getLongitude() + (bounds.getMax().getLongitude() - bounds.getMin().getLongitude()) / 2,
				bounds.getMin().getLatitude() + (bounds.getMax().getLatitude() - bounds.getMin().getLatitude()) / 2,
				true);
		
		// Stores the current view size before converting pixels, because the pixel-to-coordinate
		// conversion uses it.
		state.setPixelDimension(getWidth(), getHeight());
		
		int x1 = paddingTopLeft.getX();
		int y1 = paddingTopLeft.getY();
		int x2 = getWidth() - paddingBottomRight.getX();
		int y2 = getHeight() - paddingBottomRight.getY();
		
		prev = new MapViewState(state);
		
		// Walks from the most detailed zoom level down and stops at the first level whose padded
		// pixel area covers the bounds. If no level fits, the loop ends at minZoom.
		for (int i=options.maxZoom; i>=options.minZoom; --i) {
			
			setZoom(i); // update bounds
			
			// Pixel y grows downward, so bottom-left (x1, y2) gives the minimum longitude and
			// latitude, and top-right (x2, y1) gives the maximum.
			double[] mins = state.pixelToCoordinate(x1, y2);
			double[] maxs = state.pixelToCoordinate(x2, y1);
			
			Box vp = new Box(mins[0], mins[1], maxs[0], maxs[1]);
			if (vp.contains(bounds)) {
				break;
			}
		}
		
		// One ZOOM event is fired after the final zoom level is chosen, not one for each level
		// tried in the loop.
		mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.ZOOM, prev, state)); // fire zoom operations
		prev = new MapViewState(state);
	}
	
	/**
	 * Sets the bounds which will be visualized by this view.
	 * 
	 * @param bounds wgs bounds to visualize
	 * @param padding padding on all sides relative to pixel
	 */
	public void setViewport(final Box bounds, final MapPoint padding) {
		setViewport(bounds, padding, padding);
	}
	
	/* ################################### Helper ######################################## */
	
	private void setCenter(double longitude,double latitude,boolean fireEvent) {
		
		// A snapshot is taken only when an event will be fired. The public setCenter never fires a
		// CENTER event.
		MapViewState prev = fireEvent ?  new MapViewState(state) : null;
		
		Coordinate c = new Coordinate();
		// Longitude and latitude are each clamped to options.bounds.
		c.setLongitude(Math.min(options.bounds.getMax().getLongitude(),Math.max(options.bounds.getMin().getLongitude(),longitude)));
		c.setLatitude(Math.min(options.bounds.getMax().getLatitude(),Math.max(options.bounds.getMin().getLatitude(),latitude)));
		state.setCenter(c);
	
		if (prev != null) {
			mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.CENTER, prev, state));
		}
		invalidate(); // invalidate layer operations and objects
	}
	
	/**
	 * Called on {@code addLayer}, {@code addMarker}, {@code addControl}, {@code addShape}
	 * 
	 * @param element the added element
	 */
	protected void onAddElement(AbstractElement<?> element) {
		// Attaches the element to this map and gives it an identifier taken from the generator.
		element.setMap(this);
		element.setId(generator.next());
	}
	
	/**
	 * Called on {@code removeLayer}, {@code removeMarker}, {@code removeControl}, {@code removeShape}
	 * 
	 * @param element the removed element
	 */
	protected void onRemoveElement(AbstractElement<?> element) {
		element.setMap(null);
		// The identifier goes back to the generator, and 0 marks the element as not attached to
		// any map.
		generator.release(element.getId());
		element.setId(0);
	}
	
	/**
	 * Called on {@code element.setXXX()}
	 * 
	 * @param element the changed element
	 */
	protected void onChangeElement(AbstractElement<?> element) {
		invalidate(); // invalidate all
	}
	
	/**
	 * Finds an element with the given pixel point
	 * 
	 * @param x pixel x coordinate
	 * @param y pixel y coordinate
	 * @param filter element filter to use
	 * @return the element at the pixel position
	 */
	protected AbstractElement<?> findElement(int x,int y,ElementFilter filter) {

		List<List<? extends AbstractElement<?>>> elements = new ArrayList<List<? extends AbstractElement<?>>>();
		elements.add(layers);
		elements.add(shapes);
		elements.add(markers);
		elements.add(controls);
		
		// Hit testing checks layers, then shapes, then markers, then controls. Within each list it
		// goes from the last added element to the first, and the first match wins. Null means
		// nothing accepted by the filter was hit.
		for (List<? extends AbstractElement<?>> next : elements) {
			
			for (int i=next.size()-1; i>=0; --i) {
				
				AbstractElement<?> element = next.get(i);
				
				if (!filter.acceptElement(element)) {
					continue;
				}
				
				if (element.contains(x, y)) {
					return element;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Finds the elements whose bounds intersect the given bounds
	 * 
	 * @param box area to check
	 * @param filter element filter to use
	 * @return the elements intersecting the area
	 */
	protected List<AbstractElement<?>> findElements(Box box, ElementFilter filter) {
		
		List<AbstractElement<?>> result = new ArrayList<AbstractElement<?>>();
		
		List<List<? extends AbstractElement<?>>> elements = new ArrayList<List<? extends AbstractElement<?>>>();
		elements.add(layers);
		elements.add(shapes);
		elements.add(markers);
		elements.add(controls);
		
		// Uses the same list order as the hit test, but collects every element whose bounds
		// intersect the box instead of stopping at the first.
		for (List<? extends AbstractElement<?>> next : elements) {
			
			for (int i=next.size()-1; i>=0; --i) {
				
				AbstractElement<?> element = next.get(i);
				
				if (!filter.acceptElement(element)) {
					continue;
				}
				
				if (box.intersects(element.getBounds())) {
					result.add(element);
				}
			}
		}
		
		return result;
		
	}
	
	/**
	 * Finds an element with the id
	 * 
	 * @param id element identifier
	 * @return the element with the identifier
	 */
	protected AbstractElement<?> findElement(int id) {
		
		List<List<? extends AbstractElement<?>>> elements = new ArrayList<List<? extends AbstractElement<?>>>();
		elements.add(layers);
		elements.add(shapes);
		elements.add(markers);
		elements.add(controls);
		
		for (List<? extends AbstractElement<?>> next : elements) {
			
			for (int i=next.size()-1; i>=0; --i) {
				
				AbstractElement<?> element = next.get(i);
				if (element.getId() == id) {
					return element;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Sorts the list of markers
	 */
	protected void sortMarkers() {
		// sort markers by z-index offset, then from north to south
		Collections.sort(markers, new Comparator<Marker>() {

			@Override
			public int compare(Marker o1, Marker o2) {
				
				if (o1.getZIndexOffset() < o2.getZIndexOffset()) {
					return -1;
				}
				if (o1.getZIndexOffset() > o2.getZIndexOffset()) {
					return 1;
				}
				return Double.compare(
						o2.getCoordinate().getLatitude(),
						o1.getCoordinate().getLatitude());
			}
			
		});
	}

	/* #################################### Drawing ################################# */
	
	@Override
	protected void onDraw(Canvas canvas) {

		int w = getWidth();
		int h = getHeight();
		
		// The size is updated first, so queued viewport requests below already see the current
		// width and height.
		if (state.getPixelWidth() != w || state.getPixelHeight() != h) {
			MapViewState prev = new MapViewState(state);
			state.setPixelDimension(getWidth(),getHeight());
			mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.SIZE, prev, state));
		}
		
		// async property events
		while (requests.size() > 0) {
			Runnable r = requests.remove(0);
			r.run(); // update of property, call before draw of elements
		}
		
		super.onDraw(canvas);
		
		Box viewport = state.getViewport();
		
		// Draw order sets what ends up on top: layers, then marker shadows, then control shadows,
		// then shapes, then marker icons, and controls last.
		for (AbstractLayer<?,?> layer : layers) {
			
			if (viewport.intersects(layer.getBounds())) {
				layer.drawObject(canvas);
			}
		}
		
		// sort markers
		sortMarkers();
		
		// draw marker shadows
		for (Marker marker : markers) {
			
			if (viewport.intersects(marker.getBounds())) {

				// check if image is loaded for static drawing
				IconImage image = marker.getIcon().getShadowImage();
				// A missing bitmap only triggers a background load. The marker is still drawn in
				// this frame.
				if (image != null && image.getBitmap() == null) {
					imageLoader.requestObject(image);
				}
				
				marker.drawShadow(canvas);
			}
		}
		
		// draw control shadows
		for (AbstractControl<?> control : controls) {
			
			// request image
			for (Icon i : control.getIcons()) {
				IconImage image = i.getShadowImage();
				if (image != null && image.getBitmap() == null) {
					imageLoader.requestObject(image);
				}
			}
			
			control.drawShadow(canvas);
		}
		
		for (AbstractElement<?> shape : shapes) {
				
			if (viewport.intersects(shape.getBounds())) {
				shape.drawObject(canvas);
			}
		}
		
		// draw icons
		for (Marker marker : markers) {
			
			if (viewport.intersects(marker.getBounds())) {
				
				// check if image is loaded for static drawing
				IconImage image = marker.getIcon().getIconImage();
				if (image != null && image.getBitmap() == null) {
					imageLoader.requestObject(image);
				}
				
				marker.drawObject(canvas);
			}
		}
		
		// draw controls
		for (AbstractControl<?> control : controls) {
			
			// request image
			for (Icon i : control.getIcons()) {
				IconImage image = i.getIconImage();
				if (image != null && image.getBitmap() == null) {
					imageLoader.requestObject(image);
				}
			}
			
			control.drawObject(canvas);
		}
	}

	/* ############################### Touch Input ############################### */
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return recognizer.onEvent(event);
	}

	/* ############################### Touch Callback ############################### */
	
	@Override
	public void moveBy(int x, int y) {
		
		if (!options.dragToMove) {
			return;
		}
		
		// The center moves against the drag delta, so the map content follows the finger.
		double[] c = state.pixelToCoordinate(
				state.getPixelCenterX() - x,
				state.getPixelCenterY() - y);
		
		// limit values to bounds
		c[0] = Math.max(options.bounds.getMin().getLongitude(),Math.min(options.bounds.getMax().getLongitude(),c[0]));
		c[1] = Math.max(options.bounds.getMin().getLatitude(),Math.min(options.bounds.getMax().getLatitude(),c[1]));
		
		MapViewState prev = new MapViewState(state);
		state.setCenter(new Coordinate(c[0],c[1]));
		mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.CENTER, prev, state));
		invalidate();
	}

	@Override	
	public void rotateBy(double angle) {
		
		if (!options.pinchToRotate) {
			return;
		}
		
        MapViewState prev = new MapViewState(state);
        // Angles accumulate without being wrapped into a fixed range.
        state.setAngle(state.getAngle() + angle);
        mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.ANGLE, prev, state));
        invalidate();
	}

	@Override
	public IMovableTarget getMovable(int x, int y) {
		
		// A movable element under the finger is preferred. Otherwise the map itself moves, if
		// dragging is enabled, and null means nothing moves.
		AbstractElement<?> element = findElement(x,y,ElementFilter.MOVEABLE);

		if (element != null) {
			return element;
		}
		
		if (options.dragToMove) {
			return this;
		}
		
		return null;
	}

	@Override
	public void scaleBy(double scale) {
		
		if (!options.pinchToZoom) {
			return;
		}
		
        MapViewState prev = new MapViewState(state);
        boolean zoomChanged = false;
        // Pinch deltas are added to the scale, not multiplied. When the sum runs past a scale
        // limit, the zoom level changes instead and the scale is carried into the new level.
        double newScale = state.getScale() + scale;
        
        if (scale >= 0) {
	        // Growing: each extra zoom level halves the remaining scale. With maxScale 2, scale
	        // 1.5 and a delta of +1, the sum is 2.5, so zoom goes up by one and the scale becomes
	        // 1.25. This stops at maxZoom, and the clamp below then caps the scale.
	        while (newScale > options.maxScale && state.getZoom() < options.maxZoom) {
	        	state.setZoom(state.getZoom() + 1);
	        	zoomChanged = true;
	        	newScale /= 2;
	        }
        } else {
        	// Shrinking: each lower zoom level doubles the base scale before the delta is added
        	// again. With minScale 0.5, scale 1.0 and a delta of -0.7, the sum is 0.3, so zoom
        	// goes down by one, the base becomes 2.0 and the scale becomes 1.3.
        	double factor = state.getScale();
        	while (newScale < options.minScale && state.getZoom() > options.minZoom) {
        		state.setZoom(state.getZoom() - 1);
        		zoomChanged = true;
        		factor *= 2;
        		newScale = factor + scale;
        	}
        }
        
        if (zoomChanged) {
            mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.ZOOM, prev, state));
            // The scale event below then reports only the scale change made after the zoom step,
            // not the zoom change again.
            prev = new MapViewState(state);
        }

        // A final clamp covers zoom reaching its own limit while the scale is still out of range.
        newScale = Math.min(options.maxScale, Math.max(options.minScale,newScale));
        state.setScale(newScale);
        mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.SCALE, prev, state)); 
        invalidate();
	}

	/* ############################### Tap Callback ############################### */
	
	@Override
	public void longTap(int x, int y) {
		
		AbstractElement<?> element = findElement(x,y,ElementFilter.LONG_TAPABLE);
		boolean responded = false;
		
		// A tappable element takes precedence. Registered listeners are called only when no
		// element was hit.
		if (element != null) {
			element.longTap(x, y);
			responded = true;
		} else if (longTapListeners.hasListeners()) {
			longTapListeners.fireEvent(createTouchEvent(x, y));
			responded = true;
		}
		
		// Haptic and accessibility feedback happen only when an element or a listener actually
		// handled the tap.
		if (responded) {
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
		}
	}

	@Override
	public void shortTap(int x, int y) {
		
		AbstractElement<?> element = findElement(x,y,ElementFilter.SHORT_TAPABLE);
		boolean responded = false;
		
		if (element != null) {
			element.shortTap(x, y);
			responded = true;
		} else if (shortTapListeners.hasListeners()) {
			shortTapListeners.fireEvent(createTouchEvent(x, y));
			responded = true;
		}
		
		// A click sound and accessibility event are sent only when the tap was handled.
		if (responded) {
			playSoundEffect(SoundEffectConstants.CLICK);
			sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
		}
	}

	@Override
	public void shortTwoTap(int x1, int y1, int x2, int y2) {
		/* do nothing */
	}

	@Override
	public void longTwoTap(int x1, int y1, int x2, int y2) {
		/* do nothing */
	}

	@Override
	public void doubleTap(int x, int y) {
		
		// Does nothing at maxZoom, so a double tap never pushes zoom past the limit.
		if (!options.doubleTapZoom || options.maxZoom <= state.getZoom()) {
			return;
		}
		
		// The tapped point is converted before the zoom changes, because the conversion depends on
		// the zoom. That point then becomes the new center.
		double[] lnglat = state.pixelToCoordinate(x, y);
		
        MapViewState prev = new MapViewState(state);
        state.setZoom(state.getZoom() + 1);
        // The ZOOM event is fired before the CENTER event that setCenter fires below.
        mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.ZOOM, prev, state));
        
        // set center
        setCenter(lnglat[0], lnglat[1], true);
	}

	@Override
	public void doubleTwoTap(int x1, int y1, int x2, int y2) {
		
		// Zooms out by one level around the current center; the tapped points are not used.
		if (!options.doubleTapZoom || options.minZoom >= state.getZoom()) {
			return;
		}
		
        MapViewState prev = new MapViewState(state);
        // Zooms out by one level and redraws before notifying listeners.
        state.setZoom(state.getZoom() - 1);
        invalidate();
        mapStateListeners.fireEvent(new MapStateEvent(this, MapStateEvent.Type.ZOOM, prev, state));
	}
	
	/* ############################### Helper ########################## */
	
	protected TouchEvent createTouchEvent(int x, int y) {
		MapPoint p = new MapPoint(x,y);
		
		Coordinate c = new Coordinate();
		
		double[] lnglat = state.pixelToCoordinate(x,y);
		
		c.setLatitude(lnglat[1]);
		c.setLongitude(lnglat[0]);
		return new TouchEvent(this,p,c);
	}
	
	/* ############################### Attach and Detach Callback ############################### */
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new loader is created on every attach, because the loader is shut down and dropped on
		// detach.
		objectLoader = new CacheObjectLoader(this,5);
		imageLoader.setLoader(objectLoader);
		for (AbstractLayer<?, ?> layer : layers) {
			layer.setLoader(objectLoader);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The image loader and layers are unhooked before the loader is shut down. Layers added
		// while detached then get a null loader.
		imageLoader.setLoader(null);
		for (AbstractLayer<?, ?> layer : layers) {
			layer.setLoader(null);
		}
		if (objectLoader != null) {
			objectLoader.shutdown();
			objectLoader = null;
		}
	}
	
}
