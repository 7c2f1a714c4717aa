package com.jalrivio.android.leafless;

/**
 * Describes event dispatched on map.
 */
public class MapEvent {
    /**
     * Map.
     */
	protected MapView view;

    /**
     * Creates map event.
     * @param view Map.
     */
	public MapEvent(MapView view) {
		// Every event records the map it was dispatched on.
		this.view = view;
	}

    /**
     * Get map over wich the event was dispatched.
     * @return Map.
     */
	public MapView getView() {
		return view;
	}
}
