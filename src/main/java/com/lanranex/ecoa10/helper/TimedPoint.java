/*
 * An immutable point with a timestamp that can compute its speed relative to another point.
 */
package com.lanranex.ecoa10.helper;

public class TimedPoint {
	public final float x;
	public final float y;
	public final long timestamp;
	
	public TimedPoint(float x, float y, long timestamp) {
		this.x = x;
		this.y = y;
		this.timestamp = timestamp;
	}
	
	private float distanceTo(TimedPoint point) {
		return (float)Math.sqrt(Math.pow(x-point.x, 2) + Math.pow(y-point.y, 2));
	}

	public float speedTo(TimedPoint point) {
		// Divides by this timestamp minus the other one, so (3,4) at 110 from (0,0) at 100 gives
		// 5/10 = 0.5; equal timestamps give Infinity, or NaN when the points also coincide.
		return distanceTo(point) / (timestamp - point.timestamp);
	}
}
