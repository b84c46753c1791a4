package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.render.batch.DrawContext;

/** A widening ring (the frog's combo effect). */
public class RingEffect extends Effect
{
	private static final Pool<RingEffect> pool = new Pool<RingEffect>()
	{
		@Override
		protected RingEffect newObject()
		{
			return new RingEffect();
		}
	};

	public static RingEffect create(float x, float y)
	{
		RingEffect e = pool.obtain();
		e.at(x, y, x, y, 30);
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		float s = 40 + 60 * progress();
		dc.setColor(1, 0.8f, 0.2f, 1 - progress());
		dc.drawRect(this.x + x - s / 2, this.y + y - s / 2, (int) s, (int) s);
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
