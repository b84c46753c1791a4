/*
 * Tracks one quest's state as a plain int. accept, begin and end each store their constant without
 * checking the current state, so calls in any order are accepted. Because state is public, code
 * can also set it directly.
 */
package com.bravalix.marble.script.quest;

/** A quest (ScriptOps.tasks, its id is its index there); scripts test its state in their jumps. */
public class Task
{
	public static final int OPEN = 0, ACCEPTED = 1, STARTED = 2, ENDED = 3;
	public final String name;
	/** OPEN until accepted, then ACCEPTED, STARTED, ENDED. */
	public int state = OPEN;

	public Task(String name)
	{
		this.name = name;
	}

	public void accept()
	{
		state = ACCEPTED;
	}

	public void begin()
	{
		state = STARTED;
	}

	public void end()
	{
		state = ENDED;
	}
}
