/*
 * Collects save values in memory and stores or reads them as one whole file. The write methods
 * append to a byte buffer, save writes the whole buffer out over the file, and load reads the
 * entire file into data for the caller to decode. Where the file lives comes from file(), which
 * subclasses override.
 */
package com.bravalix.marble.core.storage;

import java.io.ByteArrayOutputStream;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * A save file: values written in DataOutput's encoding (big-endian), then save() stores them as dir + name;
 * load() reads the stored bytes back for data().
 */
public class StateWriter
{
	protected final String path;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	/**
	 * Null until load finds a file.
	 */
	private byte[] data;

	public StateWriter(String dir, String name)
	{
		path = dir + name;
	}

	protected FileHandle file()
	{
		return Gdx.files.local(path);
	}

	/** False when there is no save. */
	public boolean load()
	{
		FileHandle file = file();
		if (!file.exists()) return false;
		data = file.readBytes();
		return true;
	}

	/** The bytes load() read. */
	public byte[] data()
	{
		return data;
	}

	/** One byte. */
	public void write(int b)
	{
		bytes.write(b);
	}

	public void writeInt(int v)
	{
		for (int shift = 24; shift >= 0; shift -= 8)
			write(v >>> shift);
	}

	public void writeBoolean(boolean v)
	{
		write(v ? 1 : 0);
	}

	/** Stores what was written. */
	public void save()
	{
		// Overwrites the file; the buffer is not cleared, so a second save writes everything
		// written so far again.
		file().writeBytes(bytes.toByteArray(), false);
	}
}
