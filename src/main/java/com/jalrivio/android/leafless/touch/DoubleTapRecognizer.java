/*
 * Sits between a BasicRecognizer and an IDoubleTapView, acting as the recognizer's view. Short
 * taps are held for timeout milliseconds. A second short tap of the same kind in that time becomes
 * a double tap at the first tap's coordinates. Otherwise the timer, a tap of the other kind, or
 * any drag, long tap, scale or rotation first delivers the held tap as a plain short tap.
 */
package com.jalrivio.android.leafless.touch;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DoubleTapRecognizer	
	implements IBasicView, IRecognizer, IMovableTarget {
	
	private BasicRecognizer recognizer;
	private IDoubleTapView target;
	private IMovableTarget movable;
	/**
	 * Held tap as {x, y} or {x1, y1, x2, y2}, the length telling one- from two-finger taps; null
	 * when none.
	 */
	private int[] pending;
	private int timeout;
	private Handler handler = new Handler();
	private Runnable trigger = new Runnable() {
		@Override
		public void run() {
			processPendingTap(false);
		}
	};
	
	public DoubleTapRecognizer(IDoubleTapView target) {
		this.target = target;
		timeout = ViewConfiguration.getDoubleTapTimeout();
		recognizer = new BasicRecognizer(this);
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public int getTimeout() {
		return timeout;
	}

	@Override
	public boolean onEvent(MotionEvent event) {
		return recognizer.onEvent(event);
	}
	
	@Override
	public Context getContext() {
		return target.getContext();
	}

	@Override
	public IMovableTarget getMovable(int x, int y) {
		movable = target.getMovable(x, y);
		
		// Returns itself rather than the real target so each moveBy can flush a held tap first.
		return movable!=null ? this : null;
	}

	@Override
	public void moveBy(int x, int y) {
		processPendingTap(false);
		movable.moveBy(x, y);
	}
	
	@Override
	public void longTap(int x, int y) {
		movable = null;
		processPendingTap(false);
		target.longTap(x, y);
	}
	
	@Override
	public void longTwoTap(int x1, int y1, int x2, int y2) {
		movable = null;
		processPendingTap(false);
		target.longTwoTap(x1, y1, x2, y2);
	}
	
	@Override
	public void rotateBy(double angle) {
		movable = null;
		processPendingTap(false);
		target.rotateBy(angle);
	}
	
	@Override
	public void scaleBy(double scale) {
		movable = null;
		processPendingTap(false);
		target.scaleBy(scale);
	}
	
	@Override
	public void shortTap(int x, int y) {
		movable = null;
		// A timeout of zero or less turns the delay off.
		if( timeout>0 )
			scheduleTap(new int[]{x, y});
		else
			target.shortTap(x, y);
	}
	
	@Override
	public void shortTwoTap(int x1, int y1, int x2, int y2) {
		movable = null;
		if( timeout>0 )
			scheduleTap(new int[]{x1, y1, x2, y2});
		else
			target.shortTwoTap(x1, y1, x2, y2);
	}

	private void scheduleTap(int[] coords) {
		if( pending!=null ) {
			// Positions are not compared, so two same-kind taps anywhere make a double tap.
			if( coords.length==pending.length ) {
				//second tap of the same kind completes a double tap
				processPendingTap(true);
				return;
			}
			processPendingTap(false);
		}
		
		pending = coords;
		handler.postDelayed(trigger, timeout);
	}
	
	private void processPendingTap(boolean doubleTap) {
		if( pending!=null ) {
			// Cancelling the timer keeps it from firing once this tap has been flushed by another
			// path.
			handler.removeCallbacks(trigger);
			
			if( pending.length==2 ) { 
				if( doubleTap )
					target.doubleTap(pending[0], pending[1]);
				else
					target.shortTap(pending[0], pending[1]);
			} else if( pending.length==4 ) {
				if( doubleTap )
					target.doubleTwoTap(pending[0], pending[1], pending[2], pending[3]);
				else
					target.shortTwoTap(pending[0], pending[1], pending[2], pending[3]);
			}
			
			pending = null;
		}
	}
}
