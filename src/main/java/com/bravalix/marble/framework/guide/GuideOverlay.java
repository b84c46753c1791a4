package com.bravalix.marble.framework.guide;

import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.jungle.JungleScreen;
import com.bravalix.marble.render.batch.DrawContext;

/**
 * A tutorial hint over the level: start(id, from, to) shows guide id's step from (next() moves
 * on, up to to), finish(id) ends it.
 */
public class GuideOverlay
{
	private static final String[] hints = {"", "Tap to shoot, tap the frog to swap.", "Match three of a colour."};
	private final JungleScreen screen;
	private int id = -1, step, last, ticks;

	public GuideOverlay(JungleScreen screen)
	{
		this.screen = screen;
	}

	public void start(int id, int from, int to)
	{
		this.id = id;
		ticks = 0;
		step = from;
		last = to;
	}

	/** Moves to the next step; past the last one the guide ends. */
	public void next()
	{
		if (++step > last) id = -1;
	}

	public void finish(int id)
	{
		if (this.id == id) this.id = -1;
	}

	public void render(DrawContext dc)
	{
		// each step shows for 200 frames
		if (id < 0 || step >= hints.length || ticks++ > 200) return;
		JungleScreen.drawShadowedText(dc, hints[step], GameSettings.offsetX, GameSettings.height - 40, 17, 0, 0xffffff,
				GameSettings.outlineFont.sized(24));
	}
}
