/*
 * Takes each MotionEvent; both recognizers here always return true.
 */
package com.jalrivio.android.leafless.touch;

import android.view.MotionEvent;

public interface IRecognizer {
	boolean onEvent(MotionEvent event);
}
