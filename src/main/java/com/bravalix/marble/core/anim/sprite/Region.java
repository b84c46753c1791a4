/*
 * Adds centre and far-edge helpers to Shape; FrameAnimation.draw with a Region draws at centerX
 * and centerY.
 */
package com.bravalix.marble.core.anim.sprite;

/**
 * A frame's rectangle: a hit area or a place to draw at. Full-screen frames are drawn at 0,0, so
 * their regions are screen coordinates.
 */
public class Region extends Shape
{
	public Region(float x, float y, float width, float height)
	{
		super(x, y, width, height);
	}

	public float centerX()
	{
		return x + width / 2;
	}

	public float centerY()
	{
		return y + height / 2;
	}

	public float right()
	{
		return x + width;
	}

	public float bottom()
	{
		return y + height;
	}
}
