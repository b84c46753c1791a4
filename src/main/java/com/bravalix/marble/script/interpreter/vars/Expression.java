/*
 * One method lets an expression line write its result without knowing what kind of target it has.
 */
package com.bravalix.marble.script.interpreter.vars;

/** What an expression line (opcode 4) assigns its result to. */
public interface Expression
{
	void assign(int value);
}
