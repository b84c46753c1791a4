/*
 * Publishes the local player's multiplayer progress by writing it straight into GameSession's
 * static field.
 */
package com.bravalix.marble.jungle.model;

import com.bravalix.marble.jungle.GameSession;

/**
 * This player's race progress in a multiplayer match, shown on the HUD bar.
 */
public class LevelProgress
{
	/** Energy 0..100 is the progress in percent. */
	public static void setEnergy(int energy)
	{
		// Stored exactly as given, with no clamping to 0..100.
		GameSession.playerProgress = energy;
	}
}
