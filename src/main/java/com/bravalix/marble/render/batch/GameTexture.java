/*
 * Loads an image file as a libGDX texture, using linear filtering when smoothing is on at the time
 * of loading.
 */
package com.bravalix.marble.render.batch;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

/** An image file as a texture; filtered linearly when DrawContext.smoothing is on. */
public class GameTexture extends Texture
{
	public GameTexture(FileHandle file)
	{
		super(file);
		// Read only in the constructor, so turning smoothing on later does not change textures
		// already loaded.
		if (DrawContext.smoothing) setFilter(TextureFilter.Linear, TextureFilter.Linear);
	}
}
