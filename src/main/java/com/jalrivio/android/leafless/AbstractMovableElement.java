package com.jalrivio.android.leafless;

/**
 * AbstractMovableElement is an element that can move across map by touch gesture.
 */
public abstract class AbstractMovableElement<O extends ElementOptions> extends AbstractElement<O> {
    /**
     * Adds move listeners on top of the tap listeners; ElementFilter.MOVEABLE accepts these
     * elements only while they have at least one.
     */
    public AbstractMovableElement(O options) {
        super(options);
    }

    /**
     * Bundle of move listeners.
     */
    protected ListenerBundle<MoveEvent, IMoveListener> moveListeners = new ListenerBundle<MoveEvent, IMoveListener>();

    /**
     * Get bundle containing all move listeners.
     * @return Bundle.
     */
    protected IListenerBundle<IMoveListener> getMoveListeners() {
        return moveListeners;
    }

    /**
     * Add listener for move event.
     * @param listener Listener.
     */
    public void addMoveListener(IMoveListener listener) {
        // Registering the first listener makes the element findable as movable.
        getMoveListeners().addListener(listener);
    }


    /**
     * Remove listener for move event.
     * @param listener Listener.
     */
    public void removeMoveListener(IMoveListener listener) {
        getMoveListeners().removeListener(listener);
    }
}
