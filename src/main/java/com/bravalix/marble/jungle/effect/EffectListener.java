package com.bravalix.marble.jungle.effect;

/** Told when an effect has run its course. */
public interface EffectListener {
    void onFinish();
}
