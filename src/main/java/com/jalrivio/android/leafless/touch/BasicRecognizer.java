/*
 * Turns raw MotionEvents into taps, long presses, two-finger taps, drags, pinches and rotations,
 * and reports them to an IBasicView. onEvent moves fingers between the passive and active pools
 * and updates their positions. Then onTwist, onMove or onRelease compare each finger's start and
 * last points to decide what to report. A delayed LongPressDetector on the handler reports a still
 * finger as a long tap without waiting for it to lift. Only two fingers are tracked, since just
 * two Pointer objects exist.
 */
package com.jalrivio.android.leafless.touch;

import android.annotation.TargetApi;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

@TargetApi(8)
public class BasicRecognizer implements IRecognizer {
	
	/**
	 * Pointers not bound to a finger; together with active it always holds exactly the two Pointer
	 * objects made in the constructor.
	 */
	private List<Pointer> passive = new ArrayList<Pointer>();
	private List<Pointer> active = new ArrayList<Pointer>();
	
	private IBasicView view;
	private IMovableTarget movable;
	private ViewConfiguration configuration;
	/**
	 * Touch slop squared, compared against Pointer.distance, which is also a squared length, so no
	 * square root is needed.
	 */
	private final float slopSquare;
	private final long longPressTimeout;
	/**
	 * Scale and angle last reported in the current gesture; onTwist sends only the change from
	 * these.
	 */
	private double scale = 0.0, angle = 0.0;
	/**
	 * Whole pixels already sent to movable in this gesture, so onMove sends only what is left.
	 */
	private int[] move = new int[2];
	
	private Handler handler = new Handler();
	/**
	 * One shared runnable, so removeCallbacks cancels any pending long press before a new one is
	 * posted.
	 */
	private LongPressDetector callback = new LongPressDetector();
	
	public BasicRecognizer(IBasicView view) {
		configuration = ViewConfiguration.get(view.getContext());
		this.view = view;
		
		passive.add(new Pointer());
		passive.add(new Pointer());
		slopSquare = configuration.getScaledTouchSlop() * configuration.getScaledTouchSlop();
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
	}
	
	@Override
	public boolean onEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int pointerCount = event.getPointerCount();
		final int actionIndex = event.getActionIndex();
		final int pointerId = event.getPointerId(actionIndex);

		Pointer target = null;
		
		switch(action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Each new finger restarts the gesture and rebases the existing fingers to their
			// current positions, so pinch and rotation count from when the second finger lands.
			// A pending long press belongs to a lone finger, so a new finger cancels it.
			handler.removeCallbacks(callback);
			resetGesture();
			resetPointers();
			
			target = activatePointer(pointerId,
					event.getX(actionIndex),
					event.getY(actionIndex),
					event.getEventTime());
			// Only a lone active finger picks a drag target and arms the long-press timer; the
			// saved id and event time let the callback tell whether the same touch is still down.
			if( target!=null && active.size()==1 ) {
				movable = view.getMovable(
						(int)event.getX(actionIndex),
						(int)event.getY(actionIndex));
				callback.pointerId = pointerId;
				callback.eventTime = event.getEventTime();
				handler.postDelayed(callback, longPressTimeout);
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(callback);
			
			target = updatePointer(pointerId,
					event.getX(actionIndex),
					event.getY(actionIndex),
					event.getEventTime());
			// null means the finger isn't tracked (a third finger, or one already consumed by a
			// long press), so nothing is reported.
			if( target!=null ) {
				if( action!=MotionEvent.ACTION_CANCEL ) {
					if( active.size()>1 )
						onTwist();
					else if( active.size()>0 )
						onRelease();
				}
				
				// Deactivating before resetPointers leaves the remaining finger with alone false,
				// so after a two-finger gesture it never yields a single tap, and with movable
				// cleared it cannot drag.
				deactivatePointer(pointerId);
				resetPointers();
				resetGesture();
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			final int historySize = event.getHistorySize();
			int historyPointerId;
			float historyX, historyY;
			long historyTime;
			// Batched historical samples are replayed oldest first so distance sums every step,
			// not just the jump to the newest position.
			for(int i=0;i<historySize;i++) {
				for(int j=0;j<pointerCount;j++) {
					historyPointerId = event.getPointerId(j);
					historyX = event.getHistoricalX(j, i);
					historyY = event.getHistoricalY(j, i);
					historyTime = event.getHistoricalEventTime(i);
					updatePointer(historyPointerId, historyX, historyY, historyTime);
				}
			}
			for(int j=0;j<pointerCount;j++)
				updatePointer(event.getPointerId(j), event.getX(j), event.getY(j), event.getEventTime());
			
			if( active.size()>1 )
				onTwist();
			else if( active.size()>0 )
				onMove();
			
			break;
		}
		
		// Every event is consumed, including ones for untracked fingers.
		return true;
	}
	
	private void onTwist() {
		//retrieve first two pointers
		Pointer p1 = active.get(0);
		Pointer p2 = active.get(1);
		
		if( p1.distance>slopSquare || p2.distance>slopSquare ) {
			//scale handling
			double dstart = distance(p1.startXY, p2.startXY);
			double dlast = distance(p1.lastXY, p2.lastXY);
			// Clamping to 1 keeps the ratios finite when the fingers touch.
			dstart = Math.max(1.0, dstart);
			dlast = Math.max(1.0, dlast);
			
			double scale = 0;
			// Shrinking and growing map symmetrically: 200 to 100 pixels gives 1 - 2 = -1, 100 to
			// 200 gives 2 - 1 = 1, no change gives 0.
			if( dstart>dlast )
				scale = 1.0 - (dstart/dlast);
			else
				scale = dlast/dstart - 1.0;
			
			double dscale = scale - this.scale;
			// this.scale only advances on a report, so small changes add up until they pass 0.02;
			// a spread from 100 to 150 gives scale 0.5 and scaleBy(0.25).
			if( Math.abs(dscale)>0.02 ) {
				this.scale = scale;
				view.scaleBy(dscale/2.0);
			}

			//rotation handling
			double astart = angle(p1.startXY, p2.startXY);
			double aend  = angle(p1.lastXY, p2.lastXY);
			double adelta = aend - astart;
			double da = adelta - angle;
			
			// Angles are degrees; a NaN from coincident fingers fails this test, so nothing is
			// reported.
			if( Math.abs(da)>0.25 ) {
				angle = adelta;
				view.rotateBy(da);
			}
		}
	}
	
	private void onMove() {
		Pointer p1 = active.get(0);
		
		if( movable!=null && p1.distance>slopSquare ) {
			float dx = (p1.lastXY[0] - p1.startXY[0]) - move[0];
			float dy = (p1.lastXY[1] - p1.startXY[1]) - move[1];
			// Example from move at 0: a total of 10.7 sends 10 and stores 10 (the compound
			// assignment truncates into int); a later total of 12.2 sends 2 and stores 12.
			int x = (int)dx, y = (int)dy;
			move[0] += dx;
			move[1] += dy;

			movable.moveBy(x, y);
		}
	}
	
	private void onRelease() {
		Pointer p1 = active.get(0);		
		
		// p1 is the last finger lifting, or the one the long-press callback has stretched to the
		// timeout.
		long time = p1.lastTime - p1.startTime;
		
		if( p1.distance<slopSquare ) {
			if( p1.alone ) {
				final int x = (int) p1.startXY[0];
				final int y = (int) p1.startXY[1];
				
				if( time<longPressTimeout )
					view.shortTap(x, y);
				else
					view.longTap(x, y);
			} else {
				// p2 is the passive finger that lifted most recently, the partner of a two-finger
				// gesture; both must stay within slop, land within 100 ms of each other and lift
				// within 100 ms.
				Pointer p2 = lastPointer();
				
				if( p2!=null && p2.distance<slopSquare 
				&& p1.lastTime-p2.lastTime<100
				&& Math.abs(p1.startTime - p2.startTime)<100 ) {
					final int x1 = (int) p1.startXY[0], y1 = (int) p1.startXY[1];
					final int x2 = (int) p2.startXY[0], y2 = (int) p2.startXY[1];
					
					// The press length is the time both fingers were down together.
					if( Math.min(p1.lastTime, p2.lastTime)-Math.max(p1.startTime,p2.startTime) < longPressTimeout )
						view.shortTwoTap(x1, y1, x2, y2);
					else
						view.longTwoTap(x1, y1, x2, y2);
				}
			}
		}
	}
	
	/**
	 * Called at every finger down and up, so scale, angle and move always count from the current
	 * set of fingers.
	 */
	private void resetGesture() {
		angle = 0.0;
		scale = 0.0;
		move[0] = 0;
		move[1] = 0;
		movable = null;
	}
	
	private Pointer getPointer(int id) {
		for(int i=active.size()-1;i>=0;i--) {
			Pointer p = active.get(i);
			if( p.id==id )
				return p;
		}
		
		return null;
	}
	
	/**
	 * Returns null when both Pointers are in use, so a third finger is ignored until one lifts.
	 */
	private Pointer activatePointer(int id, float x, float y, long time) {
		if( passive.size()>0 ) {
			Pointer p = passive.remove(0);
			
			p.id = id;
			p.startXY[0] = x;
			p.lastXY[0] = x;
			p.startXY[1] = y;
			p.lastXY[1] = y;
			p.startTime = time;
			p.lastTime = time;
			p.distance = 0.0;
			
			active.add(p);
			
			for(int i=active.size()-1;i>=0;i--) {
				Pointer p2 = active.get(i);
				
				// alone is true only for a finger that lands with no other down; a second arrival
				// clears it on both.
				p2.alone = active.size()<=1;
			}
			
			return p;
		}
		
		return null;
	}

	/**
	 * Picks the passive Pointer with the latest lastTime; null if passive is empty.
	 */
	private Pointer lastPointer() {
		Pointer last = null;
		
		for(int i=passive.size()-1;i>=0;i--) {
			Pointer p = passive.get(i);
			if( last==null || last.lastTime < p.lastTime )
				last = p;
		}
		
		return last;
	}
	
	private Pointer deactivatePointer(int id) {
		for(int i=active.size()-1;i>=0;i--) {
			Pointer p = active.get(i);
			if( p.id==id ) {
				active.remove(i);
				passive.add(p);
				return p;
			}
		}
		return null;
	}
	
	private Pointer updatePointer(int id, float x, float y, long time) {
		Pointer p = getPointer(id); //only active pointers are found
		
		if( p!=null ) {
			float dx = x - p.lastXY[0];
			float dy = y - p.lastXY[1];
			
			// This sums the squared step lengths, not the net displacement: two steps of (3,4)
			// give 50, not 100. The sum stops growing once it passes slopSquare.
			if( p.distance<=slopSquare )
				p.distance += (dx*dx+dy*dy);
			
			p.lastTime = time;
			p.lastXY[0] = x;
			p.lastXY[1] = y;
			
			return p;
		}
		
		return null;
	}
	
	/**
	 * Rebases each active finger's start to where it is now, so later gestures measure from here;
	 * startTime is kept, which onRelease's timing relies on.
	 */
	private void resetPointers() {
		for(int i=active.size()-1;i>=0;i--) {
			Pointer p = active.get(i);
			
			p.startXY[0] = p.lastXY[0];
			p.startXY[1] = p.lastXY[1];
			p.distance = 0;
			p.alone = false;
		}
	}
	
	private double distance(float[] xy1, float[] xy2) {
		final float dx = xy1[0]-xy2[0];
		final float dy = xy1[1]-xy2[1];
		
		return Math.sqrt(dx*dx+dy*dy);
	}
	
	/**
	 * Returns the direction from xy1 to xy2 in degrees between -180 and 180, shifting atan by 180
	 * when dx is negative; dx -1, dy 1 gives -45 then 135. Screen y grows downward.
	 */
	private double angle(float[] xy1, float[] xy2) {
		final double dx = (xy2[0]-xy1[0]);
		final double dy = (xy2[1]-xy1[1]);
		double angle;
		
		if( dx==0.0 ) {
			if( dy>0.0 )
				return 90.0;
			else if( dy<0.0 )
				return -90.0;
			else
				return Double.NaN;
		}
		
		angle = Math.toDegrees(Math.atan(dy/dx));
		if( dx<0 ) {
			if( angle>=0 )
				return angle-180;
			else
				return angle+180;
		}
		
		return angle;
	}
	
	/**
	 * Runs after longPressTimeout unless a down, up or cancel removed it first; comparing
	 * eventTime with startTime rejects a later touch that reused the id.
	 */
	private class LongPressDetector implements Runnable {
		int pointerId;
		long eventTime;
		
		@Override
		public void run() {
			Pointer p = getPointer(pointerId);
			
			if( p!=null && eventTime==p.startTime ) {
				for(Pointer a : active) {
					if( a.distance>slopSquare )
						return;
				}
				// Stretching lastTime makes onRelease see a press at least longPressTimeout long,
				// so a lone still finger yields longTap.
				p.lastTime = Math.max(p.lastTime, p.startTime+longPressTimeout);
				onRelease();
				
				// With every finger moved to passive, the later moves and lift of these fingers
				// find no active Pointer and report nothing.
				passive.addAll(active);
				active.clear();
				resetGesture();
			}
		}
	}
}
