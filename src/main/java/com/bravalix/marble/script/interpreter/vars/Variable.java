/*
 * Holds a mutable named int. assign is the Expression hook and only forwards to setValue, so both
 * paths change the same field.
 */
package com.bravalix.marble.script.interpreter.vars;

/** A named int of a script (local) or of all scripts (GameSettings.globalVars). */
public class Variable implements Expression
{
	public String name;
	private int value;

	public Variable(String name, int value)
	{
		this.name = name;
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public void assign(int value)
	{
		setValue(value);
	}
}
