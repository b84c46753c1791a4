/*
 * Names the built-in global number variables.
 */
package com.bravalix.marble.script.interpreter;

/** Built-in global number variables (made with value 0): the key a scan line (opcode 19) reads. */
public class ScriptConstants
{
	public static String[] variableNames = { "key" };
}
