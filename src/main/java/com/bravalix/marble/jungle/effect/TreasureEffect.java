package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.render.batch.DrawContext;

/** A treasure bobbing at one of the level sheet's spots for 10 seconds. */
public class TreasureEffect extends Effect
{
	private static final Pool<TreasureEffect> pool = new Pool<TreasureEffect>()
	{
		@Override
		protected TreasureEffect newObject()
		{
			return new TreasureEffect();
		}
	};
	/** Index of the level sheet region it sits on. */
	public int spot;

	public static TreasureEffect create(float x, float y, int spot)
	{
		TreasureEffect e = pool.obtain();
		e.at(x, y, x, y, 400);
		e.spot = spot;
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		FrameAnimation s = sheet("treasures");
		s.frame(spot % s.data.frames.length).draw(dc, this.x + x, this.y + y - 4 * (float) Math.sin(age / 8f));
	}

	@Override
	public void release()
	{
		pool.free(this);
	}

	public static void clearPool()
	{
		pool.clear();
	}
}
