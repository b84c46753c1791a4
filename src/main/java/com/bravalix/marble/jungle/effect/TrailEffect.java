package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.render.batch.DrawContext;

/** A fading dot behind a shot. */
public class TrailEffect extends Effect
{
	private static final Pool<TrailEffect> pool = new Pool<TrailEffect>()
	{
		@Override
		protected TrailEffect newObject()
		{
			return new TrailEffect();
		}
	};

	public static TrailEffect create(float x, float y)
	{
		TrailEffect e = pool.obtain();
		e.at(x, y, x, y, 10);
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		float s = 8 * (1 + progress());
		dc.setColor(1, 1, 0.5f, 1 - progress());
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
