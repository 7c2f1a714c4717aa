package com.jalrivio.android.leafless;

/**
 * Listener for move of the map or element.
 */
public interface IMoveListener extends IMapListener<MoveEvent> {

}
