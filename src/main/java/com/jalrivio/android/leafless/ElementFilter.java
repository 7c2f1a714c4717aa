package com.jalrivio.android.leafless;

/**
 * Filter used for searching visual-elements in the viewport.
 */
enum ElementFilter {

	/**
	 * Element listens for accessibility events.
	 */
	ACCESSIBLE,

	/**
	 * Element listens for touch-move-events.
	 */
	MOVEABLE,

	/**
	 * Element listens for long-tap events.
	 */
	LONG_TAPABLE,

	/**
	 * Element listens for short-tap events.
	 */
	SHORT_TAPABLE;

    /**
     * Checks element typical to this type of filter.
     * @param element Element.
     * @return True if element should be added to list of found.
     */
	public boolean acceptElement(AbstractElement<?> element) {
		switch (this) {
			case ACCESSIBLE:
				// An element becomes accessible only by having a description; an empty string
				// still counts.
				return element.options.contentDescription != null;
			case MOVEABLE:
				if (element instanceof AbstractMovableElement<?>) {
					// Movable elements without move listeners are not found by this filter.
					return ((AbstractMovableElement<?>) element).moveListeners.hasListeners();
				}
				return false;
			case LONG_TAPABLE:
				return element.longTapListeners.hasListeners();
			case SHORT_TAPABLE:
				return element.shortTapListeners.hasListeners();
			default:
				return false;
		}
	}
}
