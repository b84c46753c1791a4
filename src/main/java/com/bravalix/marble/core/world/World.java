/*
 * Runs one frame of the scripted world and draws it. update moves the board's roles, ticks every
 * ScriptTimer in GameSettings.timers by AssetPaths.frameTime, and clamps the board scroll so the
 * camera-target role sits centred. draw turns that scroll, which is in cells, into a pixel offset
 * through BoardMap.tileSize. It paints the board at that offset, then the actors.
 */
package com.bravalix.marble.core.world;

import java.util.Vector;

import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.world.map.BoardMap;
import com.bravalix.marble.entity.Entity;
import com.bravalix.marble.entity.Role;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.script.event.ScriptTimer;

/** What scripts act on (BaseScreen.world): the board, the role the view follows, and the actors (animations) over it. */
public class World
{
	public BoardMap board;
	/** Id of the role the view keeps centred; -1 for none. */
	public int cameraTarget = -1;
	/** Actors and objects scripts create, drawn over the board until their animation ends. */
	public final Vector<Entity> actors = new Vector<Entity>();

	public World(BoardMap board)
	{
		this.board = board;
	}

	/** One frame: the roles move, the script timers run, and the view follows the camera target. */
	public void update()
	{
		board.update();
		for (Object timer : GameSettings.timers)
			((ScriptTimer) timer).tick(AssetPaths.frameTime);
		Role target = board.roles.findRole(cameraTarget);
		if (target != null)
		{
			// The scroll is clamped to 0..cols - visibleColumns. With 20 columns, 10 visible and
			// the target at cell 18, 18 - 5 = 13 is cut to 10. A board narrower than the view
			// stays at 0.
			board.scrollX = Math.max(0, Math.min(target.cellX - GameSettings.visibleColumns / 2, board.cols - GameSettings.visibleColumns));
			board.scrollY = Math.max(0, Math.min(target.cellY - GameSettings.visibleRows / 2, board.rows - GameSettings.visibleRows));
		}
	}

	/** The board at its scroll, then the actors. */
	public void draw(DrawContext dc)
	{
		float x = -board.scrollX * BoardMap.tileSize, y = -board.scrollY * BoardMap.tileSize;
		board.draw(dc, x, y);
		// This walks backward so that remove(i) does not shift actors not yet drawn. An actor is
		// still drawn in the frame it stops being active.
		for (int i = actors.size() - 1; i >= 0; i--)
		{
			actors.get(i).draw(dc, x, y);
			if (!actors.get(i).isActive()) actors.remove(i);
		}
	}
}
