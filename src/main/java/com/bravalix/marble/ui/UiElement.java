package com.bravalix.marble.ui;

import com.bravalix.marble.render.batch.DrawContext;

/** Something GameScreen keeps in its widgets list, updated and drawn with the play screen. */
public interface UiElement {
    void render(DrawContext dc, float x, float y);

    void update();
}
