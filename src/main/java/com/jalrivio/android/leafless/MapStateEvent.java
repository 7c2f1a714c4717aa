package com.jalrivio.android.leafless;

/**
 * MapStateChanged event that is triggered when the map state changes.
 */
public class MapStateEvent extends MapEvent {

    /**
     * Previous state of the map.
     */
    private MapViewState previous;
    /**
     * Current state of the map.
     */
    private MapViewState current;

    /**
     * Which aspect of the map state changed.
     */
    public enum Type {
        SCALE,
        ZOOM,
        CENTER,
        ANGLE,
        SIZE
    }


    /**
     * Current type of state-change.
     */

    private Type type;
    /**
     * Both states are kept so listeners can compare old and new values of the changed aspect.
     */
    public MapStateEvent(MapView view, Type type, MapViewState previous, MapViewState current) {
        super(view);

        this.type = type;
        this.current = current;
        this.previous = previous;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns current state of the map.
     * @return State.
     */
    public MapViewState getCurrent() {
        return current;
    }

    /**
     * Returns previous state of the map.
     * @return State.
     */
    public MapViewState getPrevious() {
        return previous;
    }
}
