/*
 * The hook the game supplies for its own script opcode.
 */
package com.bravalix.marble.script.interpreter;

/** The game's own script line (opcode 71), set with ScriptInterpreter.setExtension; it reads the line's arguments from the script. */
public interface ScriptExtension
{
	void execute(Script script);
}
