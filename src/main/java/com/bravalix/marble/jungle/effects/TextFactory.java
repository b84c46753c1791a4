/*
 * Builds the floating chain and combo texts, always placed at the frog's centre, in the given
 * colour, font and scale.
 */
package com.bravalix.marble.jungle.effects;

import com.bravalix.marble.jungle.core.Frog;
import com.bravalix.marble.jungle.effect.Effect;
import com.bravalix.marble.jungle.effect.TextEffect;
import com.bravalix.marble.render.canvas.GameFont;

/** The chain and combo texts, rising from the frog in the given font and scale. */
public class TextFactory
{
	public static Effect create(String text, int rgb, GameFont font, float scale)
	{
		// 40 pixels above the frog's centre, using the static frog position at the moment of the
		// call.
		return TextEffect.create(text, rgb, Frog.centerX, Frog.centerY - 40, font, scale);
	}
}
