package com.jalrivio.android.leafless;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundle for x map listeners.
 */
public class ListenerBundle<E extends MapEvent, L extends IMapListener<E>>
	implements IListenerBundle<L>
{

    /**
     * List of listeners.
     */
	private List<L> listeners = new ArrayList<L>();

    /**
     * Adds map listener.
     * @param listener Listener.
     */
	public void addListener(L listener) {
		// A new list is built on every change, so a fireEvent loop already iterating the old list
		// is never disturbed by it.
		listeners = new ArrayList<L>(listeners);
		listeners.add(listener);
	}

    /**
     * Removes map listener.
     * @param listener Listener.
     */
	public boolean removeListener(L listener) {
        listeners = new ArrayList<L>(listeners);
		return listeners.remove(listener);
	}

    /**
     * Checks weather the bundle has listeners.
     * @return True if bundle has listeners.
     */
	public boolean hasListeners() {
		return listeners.size() > 0;
	}

	/**
     * Dispatches event to all listeners in the bundle.
     * @param event Event.
     */
	public void fireEvent(E event) {
		// Listeners run in registration order; a listener added twice is called twice.
		for (L listener : listeners) {
			listener.onEvent(event);
		}
	}
}
