/*
 * Receives the gestures BasicRecognizer reports, and supplies the drag target for a point and the
 * Context for ViewConfiguration.
 */
package com.jalrivio.android.leafless.touch;

import android.content.Context;

public interface IBasicView {
	IMovableTarget getMovable(int x, int y);
	void shortTap(int x, int y);
	void longTap(int x, int y);
	void shortTwoTap(int x1, int y1, int x2, int y2);
	void longTwoTap(int x1, int y1, int x2, int y2);
	void rotateBy(double angle);
	void scaleBy(double scale);
	
	Context getContext();
}
