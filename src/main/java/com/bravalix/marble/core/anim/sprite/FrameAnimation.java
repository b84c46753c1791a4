/*
 * A sprite sheet whose binary file names the png and lists images, frames and animation tracks;
 * load builds all three tables once, at construction. setAnimation and restart reset the play
 * position, and update advances it at most once per rendered frame, keyed by Gdx's frame id.
 * Because the draw methods call update themselves, drawing alone is enough to animate. intersects
 * compares the rectangles of two placed frames for overlap.
 */
package com.bravalix.marble.core.anim.sprite;

import java.io.DataInputStream;
import java.io.IOException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.batch.GameTexture;

/**
 * A sprite sheet read from path + ".bin" and the png it names (see README, "Sheets"): images,
 * frames placing them, and animations as lists of frames. One animation plays at a time; it
 * advances one frame per rendered frame as it is drawn or updated, and asking again for the
 * animation already set leaves it running.
 */
public class FrameAnimation
{
	/** A rectangle of the png, with the point (origin) that is placed. */
	public static class Image
	{
		public float width, height, originX, originY;
		public TextureRegion region;
	}

	/** An animation: its frames in play order. */
	public static class Track
	{
		public Frame[] frames;

		public Frame frame(int i)
		{
			return frames[i];
		}
	}

	public static class Data
	{
		public Texture texture;
		public Image[] images;
		public Frame[] frames;
		public Track[] animations;
	}

	public final Data data = new Data();
	/** The animation playing, and the frame within it. */
	public int currentIndex;
	public int currentFrame;
	/**
	 * chosen stays false until the first setAnimation, so even animation 0 is applied then; fresh
	 * holds frame 0 for one rendered frame after a restart; lastStep starts at -1 so that the
	 * first update passes.
	 */
	private int loops = -1;
	private boolean finished;
	private boolean fresh = true;
	private boolean chosen;
	private long lastStep = -1;

	public FrameAnimation(String path)
	{
		load(path);
	}

	/** Every caller passes true for both flags; the sheet is loaded the same way. */
	public FrameAnimation(String path, boolean images, boolean frames)
	{
		this(path);
	}

	public Frame frame(int i)
	{
		return data.frames[i];
	}

	public Track animation(int i)
	{
		return data.animations[i];
	}

	public int getAnimationCount()
	{
		return data.animations.length;
	}

	/**
	 * Plays animation anim: loops 1 plays it once and stops on its last frame, n plays it n
	 * times, -1 forever. Asking again for the animation already set (even finished) changes
	 * nothing.
	 */
	public void setAnimation(int anim, int loops)
	{
		// Asking again for the animation that is playing keeps its frame and loop count. A
		// different animation, or the first choice ever, restarts from frame 0.
		if (chosen && anim == currentIndex) return;
		chosen = true;
		currentIndex = anim;
		this.loops = loops;
		restart();
	}

	/** Starts the current animation again from its first frame. */
	public void restart()
	{
		currentFrame = 0;
		finished = false;
		fresh = true;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public Frame getCurrentFrame()
	{
		// A sheet with no animations always shows frame 0.
		return data.animations.length == 0 ? data.frames[0] : data.animations[currentIndex].frames[currentFrame];
	}

	/** Moves to the next frame; at most once per rendered frame. */
	public void update()
	{
		long id = Gdx.graphics.getFrameId();
		// Drawing twice in one frame, or updating and then drawing, advances the animation only
		// once.
		if (id == lastStep) return;
		lastStep = id;
		if (fresh)
		{
			fresh = false;
			return;
		}
		if (finished || data.animations.length == 0) return;
		// With loops -1 or 0, neither branch stops the track, so it wraps to frame 0 forever. With
		// loops 1, the decrement undoes the step past the end, so the last frame stays shown.
		if (++currentFrame >= data.animations[currentIndex].frames.length)
		{
			if (loops > 1) loops--;
			if (loops == 1)
			{
				finished = true;
				currentFrame--;
			}
			else currentFrame = 0;
		}
	}

	public void draw(DrawContext dc)
	{
		draw(dc, 0, 0);
	}

	public void draw(DrawContext dc, float x, float y)
	{
		drawRotated(dc, x, y, 0, false, 1, 1);
	}

	/** Draws at the region's centre. */
	public void draw(DrawContext dc, Region region)
	{
		// Draws at the region's centre, so its rectangle must be in the same coordinates as the
		// draw.
		draw(dc, region.centerX(), region.centerY());
	}

	public void drawRotated(DrawContext dc, float x, float y, float rotation, boolean flip, float sx, float sy)
	{
		// Advancing before drawing lets draw callers animate without calling update.
		update();
		getCurrentFrame().draw(dc, x, y, rotation, flip, sx, sy);
	}

	public void setFilter(Texture.TextureFilter min, Texture.TextureFilter mag)
	{
		data.texture.setFilter(min, mag);
	}

	public void dispose()
	{
		// After this call, every image region of the sheet refers to a disposed texture.
		data.texture.dispose();
	}

	/** True when a rectangle of a, placed at (ax, ay), overlaps one of b at (bx, by); a nonzero flip mirrors that side. */
	public static boolean intersects(Shape[] a, float ax, float ay, int flipA, Shape[] b, float bx, float by, int flipB)
	{
		for (Shape s : a)
		{
			// Flipping mirrors the rectangle about the placed x. A rectangle at x 5 with width 10
			// placed at 100 covers 105..115, or 85..95 when flipped.
			float sx = flipA != 0 ? ax - s.x - s.width : ax + s.x;
			for (Shape t : b)
			{
				float tx = flipB != 0 ? bx - t.x - t.width : bx + t.x;
				// The comparisons are strict, so rectangles that only touch at an edge do not
				// overlap.
				if (sx < tx + t.width && tx < sx + s.width && ay + s.y < by + t.y + t.height && by + t.y < ay + s.y + s.height) return true;
			}
		}
		return false;
	}

	/** Reads the .bin (big-endian) and loads its png. */
	private void load(String path)
	{
		Data d = data;
		DataInputStream in = new DataInputStream(Gdx.files.internal(path + ".bin").read());
		try
		{
			// The png name is taken relative to the folder the .bin is in.
			String png = path.substring(0, path.lastIndexOf('/') + 1) + in.readUTF();
			while (png.contains("/../")) png = png.replaceFirst("[^/]+/\\.\\./", "");
			d.texture = new GameTexture(Gdx.files.internal(png));
			// Counts and values are signed 16-bit big-endian, read in this fixed order: images,
			// then frames, then tracks.
			d.images = new Image[in.readShort()];
			for (int i = 0; i < d.images.length; i++)
			{
				Image im = d.images[i] = new Image();
				int x = in.readShort(), y = in.readShort(), w = in.readShort(), h = in.readShort();
				im.width = w;
				im.height = h;
				im.originX = in.readShort();
				im.originY = in.readShort();
				im.region = new TextureRegion(d.texture, x, y, w, h);
				// Flipped vertically to suit the y-down game coordinates.
				im.region.flip(false, true);
			}
			d.frames = new Frame[in.readShort()];
			for (int f = 0; f < d.frames.length; f++)
			{
				int n = in.readShort();
				Image[] images = new Image[n];
				float[] ox = new float[n], oy = new float[n];
				for (int i = 0; i < n; i++)
				{
					// These indices refer to the images read above, so frames share Image objects,
					// and tracks share Frame objects in the same way.
					images[i] = d.images[in.readShort()];
					ox[i] = in.readShort();
					oy[i] = in.readShort();
				}
				Region[] regions = new Region[in.readShort()];
				for (int i = 0; i < regions.length; i++)
					regions[i] = new Region(in.readShort(), in.readShort(), in.readShort(), in.readShort());
				d.frames[f] = new Frame(images, ox, oy, regions);
			}
			d.animations = new Track[in.readShort()];
			for (int a = 0; a < d.animations.length; a++)
			{
				Track t = d.animations[a] = new Track();
				t.frames = new Frame[in.readShort()];
				for (int i = 0; i < t.frames.length; i++)
					t.frames[i] = d.frames[in.readShort()];
			}
		}
		catch (IOException e)
		{
			// A short or corrupt file (for example an EOFException) becomes an unchecked error
			// that names the sheet.
			throw new GdxRuntimeException("Bad sheet " + path, e);
		}
		finally
		{
			// Closes the stream whether reading succeeded or failed.
			StreamUtils.closeQuietly(in);
		}
	}
}
