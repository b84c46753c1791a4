package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.render.batch.DrawContext;

/** A glint on a special ball. */
public class ShineEffect extends Effect
{
	private static final Pool<ShineEffect> pool = new Pool<ShineEffect>()
	{
		@Override
		protected ShineEffect newObject()
		{
			return new ShineEffect();
		}
	};

	public static ShineEffect create(float x, float y)
	{
		ShineEffect e = pool.obtain();
		e.at(x, y, x, y, 12);
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		float s = 12 * (1 + progress());
		dc.setColor(1, 1, 0.75f, 1 - progress());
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
