package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.render.batch.DrawContext;

/** A small square burst. */
public class SparkEffect extends Effect
{
	private static final Pool<SparkEffect> pool = new Pool<SparkEffect>()
	{
		@Override
		protected SparkEffect newObject()
		{
			return new SparkEffect();
		}
	};

	public static SparkEffect create(float x, float y)
	{
		SparkEffect e = pool.obtain();
		e.at(x, y, x, y, 8);
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		float s = 6 * (1 + progress());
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
