package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.render.batch.DrawContext;

/** A white flash over a ball. */
public class FlashEffect extends Effect
{
	private static final Pool<FlashEffect> pool = new Pool<FlashEffect>()
	{
		@Override
		protected FlashEffect newObject()
		{
			return new FlashEffect();
		}
	};

	public static FlashEffect create(float x, float y)
	{
		FlashEffect e = pool.obtain();
		e.at(x, y, x, y, 6);
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		float s = 40 * (1 + progress());
		dc.setColor(1, 1, 1, 1 - progress());
		dc.fillRect(this.x + x - s / 2, this.y + y - s / 2, s, s);
		dc.setColor(1, 1, 1, 1);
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
