/*
 * Draws text and texture parts through DrawContext. drawText measures the text in the current
 * DrawContext.font, places its top-left corner by the anchor flags, draws an optional shadow and
 * then the text. drawRegion turns J2ME transform codes into mirror flags for the batch.
 */
package com.bravalix.marble.core.text;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.canvas.GameFont;

/** Text in the font DrawContext.setFont selected, placed by J2ME-style anchor flags. */
public class TextRenderer
{
	/** Draws text in colour 0xRRGGBB at the batch colour's alpha. */
	public static void drawText(DrawContext dc, String text, float x, float y, int anchor, int rgb)
	{
		GameFont gameFont = DrawContext.font;
		GlyphLayout size = gameFont.measure(text);
		// The anchor picks which point of the measured box lands on (x, y).
		float left = DrawContext.alignX(x, size.width, anchor);
		float top = DrawContext.alignY(y, size.height, anchor);
		BitmapFont font = gameFont.scaled();
		float alpha = dc.getColor().a;
		if (gameFont.shadowX != 0 || gameFont.shadowY != 0)
		{
			// The shadow is black at half the text's alpha, drawn first so that the text covers
			// it.
			font.setColor(0, 0, 0, alpha * 0.5f);
			font.draw(dc, text, left + gameFont.shadowX, top + gameFont.shadowY);
		}
		// 0xFF8000 gives red 1, green about 0.5 and blue 0.
		font.setColor(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f, alpha);
		font.draw(dc, text, left, top);
	}

	/**
	 * Draws the part (srcX, srcY, w, h) of a texture at x, y; transform is a J2ME one: 2 mirrors
	 * horizontally, 1 vertically, 3 both.
	 */
	public static void drawRegion(DrawContext dc, Texture texture, float x, float y, float srcX, float srcY, float w, float h, byte transform)
	{
		boolean mirrorX = transform == 2 || transform == 3;
		boolean mirrorY = transform == 1 || transform == 3;
		// The y flag is passed inverted, so an untransformed part is drawn flipped to suit y-down,
		// and transform 1 cancels that flip.
		dc.draw(texture, x, y, w, h, (int) srcX, (int) srcY, (int) w, (int) h, mirrorX, !mirrorY);
	}
}
