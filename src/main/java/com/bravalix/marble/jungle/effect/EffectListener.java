/*
 * Has a single method, so a lambda can be passed to Effect.withListener.
 */
package com.bravalix.marble.jungle.effect;

/** Told once when an effect finishes. */
public interface EffectListener
{
	void onFinish();
}
