/*
 * Holds one script: parallel arrays of opcode, int arguments and string arguments per line, built
 * with line, plus the execution state the interpreter keeps on it. The current line decides what
 * getInt, getString and getBool read. Locals sit in a Vector, newest last; beginCall and endCall
 * mark and cut that Vector for subroutine scopes.
 */
package com.bravalix.marble.script.interpreter;

import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import com.bravalix.marble.entity.Role;
import com.bravalix.marble.script.interpreter.vars.Variable;

/**
 * A script: lines of an opcode with its int and its string arguments (ScriptInterpreter's table),
 * written with line(...). The last line is an end marker that never runs; jumps name line numbers
 * from 0.
 */
public class Script
{
	public short[] opcodes = { 0 };
	public int[][] intArgs = { {} };
	public String[][] stringArgs = { {} };
	/** The line running; lineCount includes the end marker. */
	public int line, lineCount = 1;
	public boolean running, sleeping, persistent, ignoreWaits, runThrough;
	public long sleepTime;
	/** Locals (opcodes 60, 62), and those opcode 62 made (dropped when the script is unregistered). */
	public Vector localVars = new Vector(), tempVars = new Vector();
	public byte scriptId;
	public Role owner;
	/** localVars sizes at each beginCall. */
	private final Stack<Integer> calls = new Stack<Integer>();

	/** Adds a line: opcode, its string arguments (separated by |, "" for none), its int arguments. */
	public Script line(int opcode, String strings, int... ints)
	{
		int n = lineCount++;
		// Every line() copies all three arrays to the new length.
		opcodes = Arrays.copyOf(opcodes, lineCount);
		intArgs = Arrays.copyOf(intArgs, lineCount);
		stringArgs = Arrays.copyOf(stringArgs, lineCount);
		opcodes[n - 1] = (short) opcode;
		intArgs[n - 1] = ints;
		// "" means no string arguments; otherwise split on the literal bar, which is escaped
		// because split takes a regex.
		stringArgs[n - 1] = strings.isEmpty() ? new String[0] : strings.split("\\|");
		// The new end marker gets empty argument arrays, so reading its arguments yields defaults.
		intArgs[n] = new int[0];
		stringArgs[n] = new String[0];
		return this;
	}

	/** Int argument i of the current line (0 if it has none). */
	public int getInt(int i)
	{
		// A missing argument reads as 0, so a line may give fewer ints than its opcode reads.
		return i < intArgs[line].length ? intArgs[line][i] : 0;
	}

	/** String argument i of the current line ("" if it has none). */
	public String getString(int i)
	{
		// Likewise a missing string reads as "".
		return i < stringArgs[line].length ? stringArgs[line][i] : "";
	}

	public boolean getBool(int i)
	{
		return getInt(i) != 0;
	}

	/** The latest local of that name, or null. */
	public Variable findLocal(String name)
	{
		// Searches from the newest local backwards, so an inner local hides an outer one of the
		// same name.
		for (int i = localVars.size() - 1; i >= 0; i--)
			if (((Variable) localVars.elementAt(i)).name.equals(name)) return (Variable) localVars.elementAt(i);
		return null;
	}

	/** Back to the first line, awake. */
	public void reset()
	{
		// Locals and the call stack are left as they are.
		line = 0;
		sleeping = false;
		sleepTime = 0;
	}

	/** Opens a subroutine's scope (opcode 66): the locals made after it are dropped by endCall. */
	public void beginCall()
	{
		calls.push(localVars.size());
	}

	/** Closes the scope of the latest beginCall (opcode 63). */
	public void endCall()
	{
		// setSize drops every local made since the matching beginCall; an endCall with no open
		// call does nothing.
		if (!calls.isEmpty()) localVars.setSize(calls.pop());
	}
}
