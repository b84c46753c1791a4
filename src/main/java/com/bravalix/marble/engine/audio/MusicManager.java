/*
 * Keeps one libGDX Music per loaded path, a map from base name (the text after the last slash) to
 * that index, and the per-track loop flags. play, stop and setVolume find tracks through the map
 * or the index. Until load runs, every name lookup misses and nothing plays.
 */
package com.bravalix.marble.engine.audio;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

/** Music tracks loaded by path (without extension), played and stopped by base name. */
public class MusicManager
{
	private static String extension = ".ogg";
	private static final HashMap<String, Integer> names = new HashMap<String, Integer>();
	private static Music[] tracks = new Music[0];
	private static boolean[] looping = new boolean[0];

	public static void setExtension(String ext)
	{
		extension = ext;
	}

	/** Loads path + extension for each path; loop says whether that track repeats. */
	public static void load(String[] paths, boolean[] loop)
	{
		// a new load replaces the tracks of the last one (a new game loads them again)
		for (Music track : tracks)
			track.dispose();
		names.clear();
		tracks = new Music[paths.length];
		// The loop array is stored as passed, so it must be at least as long as paths: play(name)
		// reads it by track index.
		looping = loop;
		for (int i = 0; i < paths.length; i++)
		{
			tracks[i] = Gdx.audio.newMusic(Gdx.files.internal(paths[i] + extension));
			// If two paths share a base name, the later index wins. The earlier track is then
			// reachable only through setVolume.
			names.put(paths[i].substring(paths[i].lastIndexOf('/') + 1), i);
		}
	}

	public static void setVolume(int index, float volume)
	{
		tracks[index].setVolume(volume);
	}

	/** Plays a track as loaded; one already playing goes on. Other tracks are left alone. */
	public static void play(String name)
	{
		Integer i = names.get(name);
		if (i != null) play(name, looping[i]);
	}

	/** Plays a track, repeating or once. */
	public static void play(String name, boolean loop)
	{
		Integer i = names.get(name);
		if (i == null) return;
		tracks[i].setLooping(loop);
		if (!tracks[i].isPlaying()) tracks[i].play();
	}

	public static void stop(String name)
	{
		Integer i = names.get(name);
		if (i != null) tracks[i].stop();
	}

	public static void stopAll()
	{
		for (Music track : tracks)
			track.stop();
	}
}
