package com.jalrivio.android.leafless;

/**
 * Register and unregister side of a listener bundle; firing events is not part of it.
 */
public interface IListenerBundle<L extends IMapListener<?>> {
	/**
	 * Adds map listener.
	 * @param listener Listener.
	 */
	public void addListener(L listener);
	/**
	 * Removes map listener.
	 * @param listener Listener.
	 */
	public boolean removeListener(L listener);
}
