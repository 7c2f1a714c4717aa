/*
 * Receives drag offsets in whole pixels since the previous call.
 */
package com.jalrivio.android.leafless.touch;

public interface IMovableTarget {
	void moveBy(int x, int y);
}
