/*
 * Holds the names of the two globals for a player's picks, in order: choice first, then option.
 */
package com.bravalix.marble.script.interpreter;

/** Built-in globals (made with value 0) for the strings a player picks: the index of the choice (opcode 15) and of the option (opcode 17); the game's UI sets them. */
public class ScriptStrings
{
	public static String[] variableNames = { "choice", "option" };
}
