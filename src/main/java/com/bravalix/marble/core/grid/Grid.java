package com.bravalix.marble.core.grid;

import com.bravalix.marble.entity.Role;

/** Who stands where on a board (BoardMap is one). */
public interface Grid
{
	/** The role other than role standing in cell (col, row), or null. */
	Object at(Role role, int col, int row);
}
