package com.jalrivio.android.leafless;

/**
 * FixedElementOptions describes element with fixed position.
 */
public class FixedElementOptions extends ElementOptions {

	public FixedElementOptions() {
		super();
	}

	public FixedElementOptions(FixedElementOptions options) {
		super(options);
		
		// The parent fields are copied through super, then the density flag.
		densityIndependent = options.densityIndependent;
	}

	/**
	 * Whether or not to apply reversion of device pixels or not. If the value is true than
     * the size will be independent to density of screen.
	 */
	public boolean densityIndependent = false;
}
