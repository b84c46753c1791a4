/*
 * A plain holder of two public ints that other code sets and reads.
 */
package com.bravalix.marble.jungle.core;

/**
 * Per-level values of one mark slot, read from LevelData when LevelData.legacyMarks is set.
 */
public class SlotConfig
{
	public int primary;
	public int secondary;
}
