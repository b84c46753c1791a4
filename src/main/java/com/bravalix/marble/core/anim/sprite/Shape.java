/*
 * A plain rectangle with a half-open hit test, used by the frame regions and by
 * FrameAnimation.intersects.
 */
package com.bravalix.marble.core.anim.sprite;

/** A rectangle of a frame, relative to the frame's draw point (y-down). */
public class Shape
{
	public float x, y, width, height;

	public Shape(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(float px, float py)
	{
		// Half-open: a point at exactly x + width or y + height lies outside.
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
