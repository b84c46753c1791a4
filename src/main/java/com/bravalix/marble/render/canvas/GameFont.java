/*
 * Wraps a flipped BitmapFont so text can be drawn y-down at any pixel line height. sized,
 * setShadowOffset and setSpacing only store settings; scaled applies size and spacing to the
 * shared BitmapFont, and measure lays text out with those settings. Any code that reads the
 * BitmapFont should go through scaled so the last size set is applied.
 */
package com.bravalix.marble.render.canvas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.bravalix.marble.render.batch.DrawContext;

/**
 * A y-down bitmap font drawn at a pixel size, with an optional drop shadow and extra line
 * spacing.
 */
public class GameFont
{
	public final BitmapFont font;
	private final float baseLineHeight;
	/**
	 * One layout reused by measure, so each call overwrites the previous result.
	 */
	private final GlyphLayout layout = new GlyphLayout();
	/** Line height in pixels. */
	public int size;
	public float shadowX, shadowY;
	public int spacing;

	public GameFont(String file)
	{
		// true loads the font flipped for the y-down projection.
		font = new BitmapFont(Gdx.files.internal(file), true);
		// Fractional glyph positions, so scaled text is not snapped to whole pixels.
		font.setUseIntegerPositions(false);
		if (DrawContext.smoothing) font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// The line height at scale 1, the reference size is measured against.
		baseLineHeight = font.getLineHeight();
		size = (int) baseLineHeight;
	}

	/** Sets the size for the next text drawn with this font; returns this font. */
	public GameFont sized(int px)
	{
		size = px;
		return this;
	}

	/** Offset of the dark copy drawn under the text; (0, 0) draws none. */
	public void setShadowOffset(float x, float y)
	{
		shadowX = x;
		shadowY = y;
	}

	/** Extra pixels between lines. */
	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}

	/** The font scaled to size, with the spacing applied. */
	public BitmapFont scaled()
	{
		// Scale is the wanted line height over the base: base 32 and size 16 give 0.5.
		font.getData().setScale(size / baseLineHeight);
		// down is the advance between lines; for a flipped font it is positive, so spacing adds
		// pixels between lines at any scale.
		font.getData().down = font.getData().lineHeight + spacing;
		return font;
	}

	/** Width and height of the text at the current size. */
	public GlyphLayout measure(String text)
	{
		// Goes through scaled, so measuring also applies this font's size and spacing to the
		// shared BitmapFont.
		layout.setText(scaled(), text);
		return layout;
	}
}
