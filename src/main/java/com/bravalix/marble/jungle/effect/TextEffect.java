package com.bravalix.marble.jungle.effect;

import com.badlogic.gdx.utils.Pool;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.render.canvas.PhysicsWorld;
import com.bravalix.marble.render.batch.DrawContext;

/** A text rising and fading out, such as "+ 20 COINS". */
public class TextEffect extends Effect
{
	private static final Pool<TextEffect> pool = new Pool<TextEffect>()
	{
		@Override
		protected TextEffect newObject()
		{
			return new TextEffect();
		}
	};
	String text;
	int rgb;
	PhysicsWorld font;
	float scale;

	public static TextEffect create(String text, int rgb, float x, float y)
	{
		TextEffect e = pool.obtain();
		e.at(x, y, x, y - 60, 50);
		e.text = text;
		e.rgb = rgb;
		e.font = GameSettings.outlineFont;
		e.scale = 1;
		return e;
	}

	@Override
	public void render(DrawContext dc, float x, float y)
	{
		dc.setColor(1, 1, 1, 1 - progress());
		DrawContext.setWorld(font.sized((int) (24 * scale)));
		TextRenderer.drawText(dc, text, currentX() + x, currentY() + y, 3, rgb);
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
