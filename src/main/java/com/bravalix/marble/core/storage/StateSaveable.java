/*
 * Types that append their state to a StateWriter before it is saved.
 */
package com.bravalix.marble.core.storage;

/** Something that writes its state into the save file. */
public interface StateSaveable
{
	void saveState(StateWriter writer);
}
