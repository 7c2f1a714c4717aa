package com.jalrivio.android.leafless;

/**
 * Listener for touch on map.
 */
public interface ITouchListener extends IMapListener<TouchEvent> {

}
