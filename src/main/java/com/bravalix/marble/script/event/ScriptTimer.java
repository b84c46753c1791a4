/*
 * Counts down milliseconds for a named script timer; inherited active stays true until the time
 * runs out or stop is called.
 */
package com.bravalix.marble.script.event;

import com.bravalix.marble.script.state.WaitState;

/** A named countdown in GameSettings.timers (the game starts them); active until it runs out or is stopped. */
public class ScriptTimer extends WaitState
{
	public String name;
	private int remaining;

	public ScriptTimer(String name, int ms)
	{
		this.name = name;
		remaining = ms;
		// A zero or negative duration starts inactive, so a wait on it ends at once.
		active = ms > 0;
	}

	/** Runs ms down (World.update, each frame). */
	public void tick(int ms)
	{
		remaining -= ms;
		// Overshoot counts as done: 10 ms left and a 16 ms tick gives -6 and ends the timer.
		if (remaining <= 0) active = false;
	}

	public void stop()
	{
		active = false;
	}
}
