/*
 * A single public flag. Code that holds the object sets or clears active directly.
 */
package com.bravalix.marble.script.state;

/** Something a script can wait on (opcode 51): the scripts hold while it is active. */
public class WaitState
{
	public boolean active;
}
