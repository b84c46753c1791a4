package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.render.batch.DrawContext;

/** A frame of a sheet (a prop icon) flying from one point to another. */
public class PropEffect extends Effect
{
	private static final Pool<PropEffect> pool = new Pool<PropEffect>()
	{
		@Override
		protected PropEffect newObject()
		{
			return new PropEffect();
		}
	};
	String sheet;
	int frame;

	public static PropEffect create(String sheet, int frame, boolean fly, float fromX, float fromY, float toX, float toY)
	{
		PropEffect e = pool.obtain();
		e.at(fromX, fromY, fly ? toX : fromX, fly ? toY : fromY, 30);
		e.sheet = sheet;
		e.frame = frame;
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		sheet(sheet).frame(frame).draw(dc, currentX() + x, currentY() + y);
	}

	@Override
	public void release()
	{
		pool.free(this);
	}

	/** Also drops the sheets the effects loaded. */
	public static void clearPool()
	{
		pool.clear();
		clearSheets();
	}
}
