/*
 * Adds the double taps DoubleTapRecognizer builds from two quick short taps.
 */
package com.jalrivio.android.leafless.touch;

public interface IDoubleTapView extends IBasicView {
	void doubleTap(int x, int y);
	void doubleTwoTap(int x1, int y1, int x2, int y2);
}
