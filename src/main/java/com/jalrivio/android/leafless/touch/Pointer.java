/*
 * Mutable state of one tracked finger: its id, where and when it started and was last seen,
 * squared movement summed until past the slop, and whether it landed with no other finger down.
 * toString prints every field.
 */
package com.jalrivio.android.leafless.touch;

class Pointer {
	public int id;
	public final float[] startXY = new float[2], lastXY = new float[2];
	public long startTime, lastTime;
	public double distance;
	public boolean alone;
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("id: ");
		b.append(id);
		b.append(" start: ");
		b.append(startXY[0]);
		b.append(",");
		b.append(startXY[1]);
		b.append(" @" + startTime);
		
		b.append(" last: ");
		b.append(lastXY[0]);
		b.append(",");
		b.append(lastXY[1]);
		b.append(" @" + lastTime);
		
		b.append(" dist: ");
		b.append(distance);
		
		b.append(" alone: ");
		b.append(alone);
		return b.toString();
	}
}
