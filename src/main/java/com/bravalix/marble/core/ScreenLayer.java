/*
 * Base class for screens with only draw required; every other callback has an empty default, so
 * subclasses override only what they need. BaseScreen calls refresh and then show (at once or on
 * the next update), calls update before each draw, and on replacement calls hide, pause and
 * dispose in that order.
 */
package com.bravalix.marble.core;

import com.bravalix.marble.core.storage.StateWriter;
import com.bravalix.marble.render.batch.DrawContext;

/**
 * A screen the BaseScreen manager shows. Touches from the UI stage arrive as touchDown/
 * touchDragged/touchUp, those from the main stage as pointerDown/pointerDragged/pointerUp, all in
 * y-down design coordinates.
 */
public abstract class ScreenLayer
{
	/** Draws the layer shifted by x, y (transitions). */
	public abstract void draw(DrawContext dc, float x, float y);

	/** Once per frame, before drawing. */
	public void update()
	{
	}

	/** Before the layer's first draw after it is shown. */
	public void show()
	{
	}

	/** When another layer replaces it (then pause and dispose). */
	public void hide()
	{
	}

	/** When it is shown again, before show. */
	public void refresh()
	{
	}

	public void pause()
	{
	}

	public void dispose()
	{
	}

	public void saveState(StateWriter writer)
	{
	}

	public void keyDown(int keyCode)
	{
	}

	public void keyUp(int keyCode)
	{
	}

	public void keyTyped(char character)
	{
	}

	public void touchDown(float x, float y, int pointer)
	{
	}

	public void touchDragged(float x, float y, int pointer)
	{
	}

	public void touchUp(float x, float y, int pointer)
	{
	}

	public void pointerDown(float x, float y, int pointer)
	{
	}

	public void pointerDragged(float x, float y, int pointer)
	{
	}

	public void pointerUp(float x, float y, int pointer)
	{
	}
}
