/*
 * Holds one int that callers read, overwrite, add to and subtract from; nothing bounds it, and
 * toString gives the bare number for display.
 */
package com.bravalix.marble.jungle.model;

/**
 * A mutable whole-number counter: the gold balance, an upgrade level or a consumable count.
 * Callers check get() before they subtract; the value may go below zero if they do not.
 */
public class Coins
{
	private int value;

	public int get()
	{
		return value;
	}

	public void set(int value)
	{
		this.value = value;
	}

	public void add(int amount)
	{
		value += amount;
	}

	public void subtract(int amount)
	{
		value -= amount;
	}

	/** The number itself, so "" + coins shows the count. */
	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
