/*
 * Chooses where the save file lives: on the desktop, libGDX's external storage (relative to the
 * user's home folder); otherwise, StateWriter's local file.
 */
package com.bravalix.marble.core.storage;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/** The save file outside iOS: in the user's home folder on the desktop, app storage elsewhere. */
public class DesktopStateWriter extends StateWriter
{
	public DesktopStateWriter(String dir, String name)
	{
		super(dir, name);
	}

	@Override
	protected FileHandle file()
	{
		// Every load and save goes through file(), so both of them use this location.
		return Gdx.app.getType() == ApplicationType.Desktop ? Gdx.files.external(path) : super.file();
	}
}
