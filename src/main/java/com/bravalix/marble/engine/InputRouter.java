/*
 * Passes every input event to each registered processor in the order they were added. Every
 * processor is called no matter what the others return, and each method reports false. Processors
 * are kept in a Vector with no removal, so one added twice receives each event twice.
 */
package com.bravalix.marble.engine;

import com.badlogic.gdx.InputProcessor;

public class InputRouter implements InputProcessor {

    private java.util.Vector<InputProcessor> processors;

    public InputRouter() {

        super();
        processors = new java.util.Vector<InputProcessor>();
    }

    public void addProcessor(InputProcessor input) {
        // A null entry is accepted here but fails with a NullPointerException on the next event.
        processors.add(input);
    }

    @Override
    public boolean keyTyped(char character) {
        // Size is read on each pass, so a processor added during dispatch also gets the current
        // event.
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).keyTyped(character);
        }
        // Always false, even when a processor handled the key.
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).keyDown(keycode);
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).mouseMoved(x, y);
        }

        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).touchDragged(x, y, pointer);
        }

        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).touchDown(x, y, pointer, button);
        }

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).keyUp(keycode);
        }

        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).touchUp(x, y, pointer, button);
        }

        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).scrolled(amountX, amountY);
        }

        return false;
    }
}
