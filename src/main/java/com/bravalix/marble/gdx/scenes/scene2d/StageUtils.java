/*
 * Maps a viewport point straight to an orthographic camera's world coordinates, using only the
 * camera's position, viewport size and zoom.
 */
package com.bravalix.marble.gdx.scenes.scene2d;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;

public class StageUtils
{
	/** Viewport-local (y-down) to the camera's world (y-up), through its position and zoom. */
	public static void unproject(OrthographicCamera cam, float x, float y, Vector2 out)
	{
		out.set(cam.position.x + (x - cam.viewportWidth / 2) * cam.zoom,
				cam.position.y + (cam.viewportHeight / 2 - y) * cam.zoom);
	}
}
