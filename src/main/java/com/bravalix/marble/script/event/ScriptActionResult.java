/*
 * Carries the animation a script action created, so a script can wait on it.
 */
package com.bravalix.marble.script.event;

import com.bravalix.marble.core.anim.sprite.FrameAnimation;

/** What a script action created: the animation a script may wait for. */
public class ScriptActionResult
{
	public FrameAnimation animation;

	public ScriptActionResult(FrameAnimation animation)
	{
		this.animation = animation;
	}
}
