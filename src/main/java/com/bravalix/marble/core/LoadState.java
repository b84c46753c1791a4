/*
 * Static flags that a launcher sets and BaseScreen reads, with no instance; BaseScreen.resetState
 * clears adActive and adCount.
 */
package com.bravalix.marble.core;

/**
 * A level launch in progress. Setting adActive before BaseScreen.showLayer makes the manager run
 * the loading overlay (loading = true, loadProgress = 0) for the new layer; the manager counts
 * the frames the overlay runs in adCount and clears adActive itself once loading has finished.
 * adDelay is the launcher's own value; the manager does not read it.
 */
public class LoadState
{
	public static boolean adActive;
	public static int adCount;
	public static int adDelay;
}
