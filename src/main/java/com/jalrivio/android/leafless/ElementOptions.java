package com.jalrivio.android.leafless;

/**
 * Common options for all visual elements.
 */
public class ElementOptions {

	public ElementOptions() {
	}

	public ElementOptions(ElementOptions options) {
		 
		// Copy constructor; subclasses call it to carry the description over.
		contentDescription = options.contentDescription;

	}

	/**
	 * Description content for accessibility.
	 */
	public String contentDescription = null;
}
