package com.jalrivio.android.leafless;

/**
 * Listener for events dispatched on map.
 *
 * @param <E> Map event.
 */
public interface IMapListener<E extends MapEvent> {
	/**
	 * Raised when event occurs with map.
	 * @param event Event.
	 */
	void onEvent(E event);
}
