package com.bravalix.marble.engine;

import com.badlogic.gdx.InputProcessor;

/**
 * Broadcasts every event to every registered processor in the order added. It ignores their
 * results and always reports the event as unhandled, so one processor cannot stop the others from
 * receiving it.
 */
public class InputRouter implements InputProcessor {

    private java.util.Vector<InputProcessor> processors;

    public InputRouter() {

        super();
        processors = new java.util.Vector<InputProcessor>();
    }

    /**
     * No null or duplicate check: a processor added twice gets each event twice, and a null entry
     * fails on the next event.
     */
    public void addProcessor(InputProcessor input) {
        processors.add(input);
    }

    @Override
    public boolean keyTyped(char character) {
        // size() is re-read on each pass, so a processor added during dispatch also receives the
        // current event.
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).keyTyped(character);
        }
        return false;
    }

    @Override
    public boolean a(int keycode) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).a(keycode);
        }

        return false;
    }

    @Override
    public boolean a(int x, int y) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).a(x, y);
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
    public boolean a(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).a(x, y, pointer, button);
        }

        return false;
    }

    @Override
    public boolean b(int keycode) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).b(keycode);
        }

        return false;
    }

    @Override
    public boolean b(int x, int y, int pointer, int button) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).b(x, y, pointer, button);
        }

        return false;
    }

    @Override
    public boolean c(int amount) {
        for (int i = 0; i < processors.size(); i++) {
            processors.get(i).c(amount);
        }

        return false;
    }
}
