/*
 * Wraps a scene2d Stage around a StretchViewport or FitViewport of a fixed world size, caching the
 * viewport and the batch the Stage made. update resizes the viewport to the window each frame.
 * screenToLocal maps window touches into world units with y kept downward.
 */
package com.bravalix.marble.gdx.scenes.scene2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A stage of a fixed world size shown through a stretch or fit viewport with an orthographic
 * camera. getViewCamera and getSpriteBatch read the fields, never the overridable getCamera or
 * getBatch, so subclasses may route those through them.
 */
public class ViewportStage extends Stage
{
	protected SpriteBatch batch;
	private final Viewport view;

	/** stretch fills the window; otherwise the world is fitted with bars. */
	public ViewportStage(float worldWidth, float worldHeight, boolean stretch)
	{
		super(stretch ? new StretchViewport(worldWidth, worldHeight, new OrthographicCamera())
				: new FitViewport(worldWidth, worldHeight, new OrthographicCamera()));
		view = super.getViewport();
		// The cast holds because the Stage constructor that takes only a viewport creates its own
		// SpriteBatch.
		batch = (SpriteBatch) super.getBatch();
	}

	public SpriteBatch getSpriteBatch()
	{
		return batch;
	}

	public Camera getViewCamera()
	{
		return view.getCamera();
	}

	/** Once per frame before drawing: fits the viewport to the window (camera left in place). */
	public void update()
	{
		view.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
	}

	/** Window pixels (y-down) to world units inside the viewport (y-down). */
	public void screenToLocal(int screenX, int screenY, Vector2 out)
	{
		float x = (screenX - view.getScreenX()) * view.getWorldWidth() / view.getScreenWidth();
		// The viewport's screen y counts from the window bottom, so top is the gap above it in
		// y-down pixels. A window 600 high with viewport y 50 and height 500 gives top 50.
		float top = Gdx.graphics.getHeight() - view.getScreenY() - view.getScreenHeight();
		out.set(x, (screenY - top) * view.getWorldHeight() / view.getScreenHeight());
	}
}
