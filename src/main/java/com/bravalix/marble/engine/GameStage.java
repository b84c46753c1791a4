/*
 * Wraps ViewportStage so its batch is a DrawContext sized to the given dimensions and bound to the
 * stage camera. The constructor replaces the inherited batch with it. The getters narrow the
 * camera and the batch to their concrete types, and the inherited getters route through them.
 */
package com.bravalix.marble.engine;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.gdx.scenes.scene2d.ViewportStage;

public class GameStage extends ViewportStage {

    public GameStage(float worldWidth, float worldHeight, boolean stretch) {
        super(worldWidth, worldHeight, stretch);
        DrawContext batch = new DrawContext();
        batch.setViewportSize((int) worldWidth, (int) worldHeight);
        batch.setCamera(this.getCamera());
        this.batch = batch;
    }

    public OrthographicCamera getCamera() {
        return (OrthographicCamera) super.getViewCamera();
    }

    public DrawContext getBatch() {
        return (DrawContext) super.getSpriteBatch();
    }

    @Override
    public SpriteBatch getSpriteBatch () {
         return getBatch();
    }

    @Override
    public Camera getViewCamera() {
        return getCamera();
    }
}
