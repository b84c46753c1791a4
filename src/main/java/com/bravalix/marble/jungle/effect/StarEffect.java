package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.render.batch.DrawContext;

/** A star flying from above the screen into a HUD slot (UI_Game frame 19). */
public class StarEffect extends Effect
{
	private static final Pool<StarEffect> pool = new Pool<StarEffect>()
	{
		@Override
		protected StarEffect newObject()
		{
			return new StarEffect();
		}
	};

	public static StarEffect create(float x, float y)
	{
		StarEffect e = pool.obtain();
		e.at(400, -50, x, y, 30);
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		sheet("UI_Game").frame(19).draw(dc, currentX() + x, currentY() + y, 360 * progress(), false, 3 - 2 * progress(), 3 - 2 * progress());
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
