/*
 * Two callbacks: update advances the widget once per tick, and render draws it at the given
 * offset.
 */
package com.bravalix.marble.ui;

import com.bravalix.marble.render.batch.DrawContext;

/**
 * A widget drawn over the level (GameScreen.addWidget): updated every tick, drawn shifted by x,y.
 */
public interface UiElement
{
	void update();

	void render(DrawContext dc, float x, float y);
}
