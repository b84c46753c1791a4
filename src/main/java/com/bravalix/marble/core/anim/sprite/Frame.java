/*
 * A single sprite frame: the images it places around a draw point, and the rectangles it carries
 * for hits or placement. getBounds measures the placed images, and every draw overload passes on
 * to the full draw, which merges its flip and scale with the DrawContext's own flip and frame
 * scale before drawing each image.
 */
package com.bravalix.marble.core.anim.sprite;

import com.bravalix.marble.render.batch.DrawContext;

/** One frame of a sheet: images placed around the draw point, and its ordered rectangles. */
public class Frame
{
	public final FrameAnimation.Image[] images;
	/** Where each image's origin sits, relative to the draw point. */
	public final float[] offsetX, offsetY;
	public final Region[] regions;

	public Frame(FrameAnimation.Image[] images, float[] offsetX, float[] offsetY, Region[] regions)
	{
		this.images = images;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.regions = regions;
	}

	public Region[] getRegions()
	{
		return regions;
	}

	/** The rectangle around all images, relative to the draw point. */
	public Region getBounds()
	{
		// Each bound is taken from the first image and widened by later ones; a frame with no
		// images gives Region(0, 0, 0, 0).
		float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		for (int i = 0; i < images.length; i++)
		{
			// An image with origin (10, 5) placed at offset (20, 30) has its top-left corner at
			// (10, 25).
			float x = offsetX[i] - images[i].originX, y = offsetY[i] - images[i].originY;
			if (i == 0 || x < x1) x1 = x;
			if (i == 0 || y < y1) y1 = y;
			if (i == 0 || x + images[i].width > x2) x2 = x + images[i].width;
			if (i == 0 || y + images[i].height > y2) y2 = y + images[i].height;
		}
		return new Region(x1, y1, x2 - x1, y2 - y1);
	}

	/** Draws at 0,0 (full-screen frames). */
	public void drawFixed(DrawContext dc)
	{
		draw(dc, 0, 0, 0, false, 1, 1);
	}

	public void draw(DrawContext dc, boolean flip)
	{
		draw(dc, 0, 0, 0, flip, 1, 1);
	}

	public void draw(DrawContext dc, float x, float y)
	{
		draw(dc, x, y, 0, false, 1, 1);
	}

	public void draw(DrawContext dc, float x, float y, boolean flip)
	{
		draw(dc, x, y, 0, flip, 1, 1);
	}

	/**
	 * Draws at x, y, rotated by rotation degrees and scaled around that point; flip (or the
	 * batch's setFlip) mirrors it horizontally, and the batch's setScale multiplies the scale.
	 */
	public void draw(DrawContext dc, float x, float y, float rotation, boolean flip, float sx, float sy)
	{
		// flip and dc.flip cancel when both are set; a negative scaleX mirrors the image around
		// the draw point.
		float scaleX = sx * dc.frameScaleX * (flip != dc.flip ? -1 : 1);
		float scaleY = sy * dc.frameScaleY;
		for (int i = 0; i < images.length; i++)
		{
			FrameAnimation.Image image = images[i];
			float px = x + offsetX[i] - image.originX;
			float py = y + offsetY[i] - image.originY;
			// x - px and y - py are the draw point relative to the image's corner, so rotation and
			// scaling pivot on the draw point for every image.
			dc.draw(image.region, px, py, x - px, y - py, image.width, image.height, scaleX, scaleY, rotation);
		}
	}
}
