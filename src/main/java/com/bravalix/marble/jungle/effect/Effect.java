package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.render.batch.DrawContext;

import java.util.HashMap;

/**
 * A short animation at a point (x,y), moving toward (toX,toY) over life ticks. update() ages it;
 * at its end finished is set and the listener told; release() hands it back to its class's pool.
 */
public abstract class Effect implements Pool.Poolable
{
	public boolean active, finished;
	public float x, y, toX, toY;
	public int age, life = 40;
	private EffectListener listener;
	private static final HashMap<String, FrameAnimation> sheets = new HashMap<>();

	public Effect withListener(EffectListener listener)
	{
		this.listener = listener;
		return this;
	}

	/** Starts it again from its first tick. */
	public void start()
	{
		age = 0;
		finished = false;
	}

	Effect at(float x, float y, float toX, float toY, int life)
	{
		this.x = x;
		this.y = y;
		this.toX = toX;
		this.toY = toY;
		this.life = life;
		return this;
	}

	/** 0 at the start, 1 at the end. */
	public float progress()
	{
		return Math.min(1f, (float) age / life);
	}

	public float currentX()
	{
		return x + (toX - x) * progress();
	}

	public float currentY()
	{
		return y + (toY - y) * progress();
	}

	public void update()
	{
		if (finished) return;
		if (++age >= life)
		{
			finished = true;
			if (listener != null) listener.onFinish();
		}
	}

	public abstract void render(DrawContext dc, float x, float y);

	/** Back to the pool it came from. */
	public abstract void release();

	@Override
	public void reset()
	{
		active = finished = false;
		age = 0;
		listener = null;
	}

	/** A sheet under the animation path, loaded once. */
	static FrameAnimation sheet(String name)
	{
		FrameAnimation sheet = sheets.get(name);
		if (sheet == null) sheets.put(name, sheet = new FrameAnimation(name.startsWith(AssetPaths.rootPath) ? name : AssetPaths.animationPath + name, true, true));
		return sheet;
	}

	/** Drops the loaded sheets (the level is left). */
	static void clearSheets()
	{
		for (FrameAnimation sheet : sheets.values()) sheet.dispose();
		sheets.clear();
	}
}
