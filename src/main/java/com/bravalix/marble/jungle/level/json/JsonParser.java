/*
 * Turns level JSON text into untyped Lists and Maps, with no schema applied.
 */
package com.bravalix.marble.jungle.level.json;

import com.google.gson.Gson;

import java.util.List;

/**
 * Parses a level file: a JSON array of objects, read into Lists and Maps (numbers as Double).
 */
public class JsonParser
{
	/**
	 * One Gson shared by every parse call.
	 */
	private static final Gson gson = new Gson();

	public static List parse(String json)
	{
		return gson.fromJson(json, List.class);
	}
}
