/*
 * Plays libGDX Sound effects with throttling. play checks the sound switch and the sound's minimum
 * interval. It then prunes expired entries from playing while counting live instances of the same
 * sound, and refuses once the per-sound or global limit is reached. Expiry uses the lengths given
 * to setLengths, not the files. load resets every per-sound array and the playing list.
 */
package com.bravalix.marble.engine.audio;

import java.util.ArrayList;
import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.TimeUtils;
import com.bravalix.marble.core.GameSettings;

/**
 * Sound effects loaded by path (without extension), played and stopped by base name. A sound
 * plays only while GameSettings.soundEnabled, at least minIntervals[i] ms after its last start,
 * with fewer than its maximum instances and fewer than maxChannels sounds sounding; a sound
 * counts as sounding for its length in ms.
 */
public class SoundEffectManager
{
	private static String extension = ".ogg";
	private static final HashMap<String, Integer> names = new HashMap<String, Integer>();
	private static Sound[] sounds = new Sound[0];
	public static long[] minIntervals = new long[0];
	private static long[] lengths = new long[0];
	private static int[] maxInstances = new int[0];
	private static long[] lastStart = new long[0];
	private static int maxChannels = 8;
	/** Sounding instances: {index, id, end time}. */
	private static final ArrayList<long[]> playing = new ArrayList<long[]>();

	public static void setExtension(String ext)
	{
		extension = ext;
	}

	public static void load(String[] paths)
	{
		// a new load replaces the sounds of the last one (a new game loads them again)
		for (Sound sound : sounds)
			sound.dispose();
		names.clear();
		playing.clear();
		int n = paths.length;
		sounds = new Sound[n];
		minIntervals = new long[n];
		lengths = new long[n];
		maxInstances = new int[n];
		lastStart = new long[n];
		for (int i = 0; i < n; i++)
		{
			sounds[i] = Gdx.audio.newSound(Gdx.files.internal(paths[i] + extension));
			names.put(paths[i].substring(paths[i].lastIndexOf('/') + 1), i);
			// Each sound's instance cap starts at the current maxChannels, so calling
			// setMaxChannels before load changes that default. setMaxInstances can change it
			// afterwards.
			maxInstances[i] = maxChannels;
		}
	}

	/** Length of each sound in ms, in load order. */
	public static void setLengths(long[] ms)
	{
		// Needs one entry per loaded sound, since play reads lengths[i]. A sound of length 0
		// expires at the next play call.
		lengths = ms;
	}

	public static void setMaxChannels(int channels)
	{
		maxChannels = channels;
	}

	public static void setMaxInstances(int index, int count)
	{
		maxInstances[index] = count;
	}

	/** Returns whether the sound was started. */
	public static boolean play(String name)
	{
		Integer i = names.get(name);
		if (i == null || !GameSettings.soundEnabled) return false;
		long now = TimeUtils.millis();
		// lastStart begins at 0 after load and is reset to 0 by stop, so the check then passes at
		// once. Otherwise a 100 ms interval refuses a replay 60 ms after the last start.
		if (now - lastStart[i] < minIntervals[i]) return false;
		int same = 0;
		for (int k = playing.size() - 1; k >= 0; k--)
		{
			// Pruning happens before the limits are tested, so both limits see only sounds still
			// within their length.
			if (playing.get(k)[2] <= now) playing.remove(k);
			else if (playing.get(k)[0] == i) same++;
		}
		if (same >= maxInstances[i] || playing.size() >= maxChannels) return false;
		lastStart[i] = now;
		playing.add(new long[] { i, sounds[i].play(), now + lengths[i] });
		return true;
	}

	public static void stop(String name)
	{
		Integer i = names.get(name);
		if (i == null) return;
		sounds[i].stop();
		lastStart[i] = 0;
		for (int k = playing.size() - 1; k >= 0; k--)
			if (playing.get(k)[0] == i) playing.remove(k);
	}

	public static void stopAll()
	{
		for (String name : names.keySet())
			stop(name);
	}
}
