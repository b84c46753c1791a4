/*
 * Holds the cell grid and a RoleList of the roles on it, and drives them each frame. update lets
 * the player role read input, moves every role, then re-sorts the list, which draw paints in
 * order. canEnter and at answer the Grid questions a role asks when stepping: whether a cell is
 * walkable and which other active role occupies it. add links a role in at the list head and
 * re-sorts.
 */
package com.bravalix.marble.core.world.map;

import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.grid.Grid;
import com.bravalix.marble.entity.Role;
import com.bravalix.marble.entity.RoleList;
import com.bravalix.marble.render.batch.DrawContext;

/**
 * A tile board: cols x rows cells of tileSize pixels (grid[row][col] 0 is a free cell), and the
 * roles on it, kept in draw order by their bottom edge. A role's x is its horizontal centre and
 * its y its feet line; placed roles stand at a cell's centre.
 */
public class BoardMap implements Grid
{
	/** Pixels per cell. */
	public static int tileSize = 32;
	public int cols, rows;
	public int[][] grid;
	public final RoleList roles = new RoleList(this);
	/** The view's scroll, in cells (script focus moves). */
	public int scrollX, scrollY;
	/** Set when scripts moved a role or changed the view. */
	public boolean dirty;
	/** Set whenever the player role (GameSettings.playerRoleId) moves. */
	public boolean won;

	public BoardMap(int cols, int rows)
	{
		this.cols = cols;
		this.rows = rows;
		grid = new int[rows][cols];
	}

	public int colCount()
	{
		return cols;
	}

	public int rowCount()
	{
		return rows;
	}

	/** A cell inside the board whose grid value is 0. */
	public boolean canEnter(Role role, int col, int row)
	{
		// Bounds are checked before grid is indexed, so an off-board cell returns false instead of
		// throwing. Any non-zero grid value blocks.
		return col >= 0 && row >= 0 && col < cols && row < rows && grid[row][col] == 0;
	}

	public Object at(Role role, int col, int row)
	{
		// The asking role is skipped so it never blocks itself, and inactive roles never block.
		for (Role r = roles.head; r != null; r = r.next)
			if (r != role && r.isActive() && r.cellX == col && r.cellY == row) return r;
		return null;
	}

	/** Puts role on the board (in draw order). */
	public void add(Role role)
	{
		// Both level and grid point to this board. The role is then linked in at the head of the
		// doubly linked list before push re-sorts it.
		role.level = this;
		role.grid = this;
		role.next = roles.head;
		if (roles.head != null) roles.head.prev = role;
		roles.head = role;
		roles.count++;
		push(role, true);
	}

	/** Keeps the roles in draw order after role moved down (movedDown) or up. */
	public void push(Role role, boolean movedDown)
	{
		roles.sortByBottom();
	}

	/** The view, in pixels: GameSettings.visibleColumns x visibleRows cells. */
	public int getViewWidth()
	{
		return GameSettings.visibleColumns * tileSize;
	}

	public int getViewHeight()
	{
		return GameSettings.visibleRows * tileSize;
	}

	/** One frame: the player role takes the arrow keys, every role moves, then the draw order follows where they stand. */
	public void update()
	{
		// The roles are copied into an array so that the loop does not follow next pointers while
		// roles move. Each role present at the start moves once.
		Role[] all = new Role[roles.count];
		int n = 0;
		for (Role r = roles.head; r != null && n < all.length; r = r.next)
			all[n++] = r;
		for (Role r : all)
		{
			if (r.roleId == GameSettings.playerRoleId) r.handleInput();
			r.move(this);
		}
		roles.sortByBottom();
	}

	/** The cells (free ones dark, others grey) and the roles, shifted by x, y. */
	public void draw(DrawContext dc, float x, float y)
	{
		for (int row = 0; row < rows; row++)
			for (int col = 0; col < cols; col++)
			{
				// Free and blocked cells each get one fixed colour. Each cell is filled one pixel
				// short, which leaves a gap between neighbours.
				dc.setColor(grid[row][col] == 0 ? 0xff2e4a2e : 0xff8a8a8a);
				dc.fillRect(x + col * tileSize, y + row * tileSize, tileSize - 1, tileSize - 1);
			}
		dc.setColor(-1);
		for (Role r = roles.head; r != null; r = r.next)
			r.draw(dc, x, y);
	}
}
