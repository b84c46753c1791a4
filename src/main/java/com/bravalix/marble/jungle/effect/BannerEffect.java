package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.render.batch.DrawContext;

/** A large text shrinking into place at a point, then fading. */
public class BannerEffect extends Effect
{
	private static final Pool<BannerEffect> pool = new Pool<BannerEffect>()
	{
		@Override
		protected BannerEffect newObject()
		{
			return new BannerEffect();
		}
	};
	String text;
	int rgb;

	public static BannerEffect create(String text, int rgb, float x, float y)
	{
		BannerEffect e = pool.obtain();
		e.at(x, y, x, y, 60);
		e.text = text;
		e.rgb = rgb;
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		dc.setColor(1, 1, 1, Math.min(1, 2 - 2 * progress()));
		DrawContext.setWorld(GameSettings.titleFont.sized((int) (48 - 16 * progress())));
		TextRenderer.drawText(dc, text, this.x + x, this.y + y, 3, rgb);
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
