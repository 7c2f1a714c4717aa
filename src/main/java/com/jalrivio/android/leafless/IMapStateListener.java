package com.jalrivio.android.leafless;

/**
 * Listener for state of map.
 */
public interface IMapStateListener extends IMapListener<MapStateEvent> {

}
