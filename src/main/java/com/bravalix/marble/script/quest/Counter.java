/*
 * Keeps a running total that starts at 0 and changes only through add, which also accepts negative
 * n.
 */
package com.bravalix.marble.script.quest;

/** A named count the game keeps (things found, beaten, ...), which scripts test in their jumps (ScriptOps.counters). */
public class Counter
{
	public final String name;
	private int value;

	public Counter(String name)
	{
		this.name = name;
	}

	public int getValue()
	{
		return value;
	}

	public void add(int n)
	{
		value += n;
	}
}
