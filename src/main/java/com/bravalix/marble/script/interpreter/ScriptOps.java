/*
 * Carries out what script lines do: looks up and creates variables, tasks and counters, moves
 * roles on the board, creates actors and effects, raises the dialog, choice and stage waits, and
 * records settings for the game to read. Variables resolve local first, then global; unknown
 * assignment targets become globals at 0. moveRoleTo finds a breadth-first shortest path over
 * board cells and stores it as the role's route. Most setting ops only put keys into settings or
 * GameSettings and leave the acting to the game.
 */
package com.bravalix.marble.script.interpreter;

import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.Vector;

import com.bravalix.marble.core.BaseScreen;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.world.World;
import com.bravalix.marble.core.world.entity.behavior.BehaviorFactory;
import com.bravalix.marble.core.world.map.BoardMap;
import com.bravalix.marble.engine.audio.MusicManager;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.entity.AnimatedEntity;
import com.bravalix.marble.entity.Role;
import com.bravalix.marble.script.event.ScriptActionResult;
import com.bravalix.marble.script.event.ScriptTimer;
import com.bravalix.marble.script.interpreter.vars.Expression;
import com.bravalix.marble.script.interpreter.vars.Variable;
import com.bravalix.marble.script.quest.Counter;
import com.bravalix.marble.script.quest.Task;
import com.bravalix.marble.script.state.WaitState;

/**
 * What script lines do to the game: variables, tasks and counters, roles on the board, actors,
 * the dialog, choice and stage waits (the game's UI shows dialog/choices and clears the wait flag
 * when the player is done), and settings handed to the game.
 */
public class ScriptOps
{
	/** Quests by id (their index). */
	public static final Vector<Task> tasks = new Vector<Task>();
	/**
	 * Counters by name.
	 */
	public static final Hashtable<String, Counter> counters = new Hashtable<String, Counter>();
	/** Settings scripts hand to the game, by name ("hud", "input", "scene", "flag G I", ...); their meaning is the game's. */
	public static final Hashtable<String, Object> settings = new Hashtable<String, Object>();
	/** The dialog text or choice title shown last, and the choices or options. */
	public static String dialog;
	public static String[] choices;

	public static Variable getGlobal(String name)
	{
		// null when no global of that name exists.
		return (Variable) GameSettings.globalVars.get(name);
	}

	/** The script's local of that name, else the global. */
	public static Variable findVariable(Script script, String name)
	{
		Variable local = script.findLocal(name);
		return local != null ? local : getGlobal(name);
	}

	/** The variable an expression assigns to; an unknown name becomes a global. */
	public static Expression resolveTarget(Script script, String name)
	{
		Variable variable = findVariable(script, name);
		// An unknown name is created as a global with value 0 and returned; a Variable serves as
		// the Expression.
		if (variable == null) GameSettings.globalVars.put(name, variable = new Variable(name, 0));
		return variable;
	}

	public static void removeVariable(String name)
	{
		GameSettings.globalVars.remove(name);
	}

	public static Counter findCounter(String name)
	{
		return counters.get(name);
	}

	public static Task getTask(int id)
	{
		// An id outside the list gives null instead of throwing.
		return id >= 0 && id < tasks.size() ? tasks.get(id) : null;
	}

	public static Task findTask(String name)
	{
		for (Task task : tasks)
			if (task.name.equals(name)) return task;
		return null;
	}

	/** Puts role at the centre of cell (col, row). */
	public static void placeRole(Role role, int col, int row)
	{
		// Cell centre: with a tile size of 32, column 2 gives x 64 + 16 = 80.
		role.setPosition(col * BoardMap.tileSize + BoardMap.tileSize / 2, row * BoardMap.tileSize + BoardMap.tileSize / 2);
		role.level.push(role, true);
	}

	/** Gives role a route (shortest, through cells it can enter) to the cell holding pixel (x, y); none if it cannot get there. */
	public static void moveRoleTo(Role role, int x, int y)
	{
		BoardMap board = role.level;
		// Cells are numbered col + row * cols; the goal cell comes from the pixel by integer
		// division, so with a tile size of 32, pixel (112, 80) is cell (3, 2).
		int cols = board.cols, start = role.cellX + role.cellY * cols, goal = x / BoardMap.tileSize + y / BoardMap.tileSize * cols;
		// Predecessor of each reached cell, -1 if unreached; the start points to itself so the
		// walk back ends there.
		int[] from = new int[cols * board.rows];
		java.util.Arrays.fill(from, -1);
		from[start] = start;
		ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
		queue.add(start);
		// Breadth-first search, stopping as soon as the goal is reached, when the queue runs dry,
		// or at once when the goal lies off the board.
		while (!queue.isEmpty() && goal >= 0 && goal < from.length && from[goal] < 0)
		{
			int cell = queue.poll(), col = cell % cols, row = cell / cols;
			// Neighbours as (col, row) pairs: right, left, down, up.
			int[] next = { col + 1, row, col - 1, row, col, row + 1, col, row - 1 };
			for (int i = 0; i < 8; i += 2)
			{
				int n = next[i] + next[i + 1] * cols;
				// canEnter is checked first, so from[n] is read only for cells it accepts.
				if (board.canEnter(role, next[i], next[i + 1]) && from[n] < 0)
				{
					from[n] = cell;
					queue.add(n);
				}
			}
		}
		// A behaviour already set is kept; only a role without one gets ROUTE.
		if (role.behavior == null) role.setBehavior(BehaviorFactory.ROUTE);
		// The old route is dropped even when no path exists, so an unreachable goal leaves the
		// role with no route.
		role.clearRoute();
		if (goal < 0 || goal >= from.length || from[goal] < 0) return;
		// Counts the cells from goal back to start, both included: a goal next to the start gives
		// 2.
		int length = 1;
		for (int c = goal; c != start; c = from[c])
			length++;
		role.route = new int[length];
		for (int c = goal, i = length - 1; i >= 0; c = from[c], i--)
			role.route[i] = c % cols | c / cols << 16;
	}

	/** A role from sheet path, standing in cell (col, row) facing state, with its behaviour, id, life and task marker. */
	public static void spawnRole(BoardMap board, int col, int row, int state, int behavior, int roleId, boolean alive, String path, int taskId, boolean unused)
	{
		// Built fully, with sheet, state, size, behaviour, id, life and task, before it goes on
		// the board.
		Role role = new Role() {};
		role.roleId = roleId;
		role.body = new FrameAnimation(path);
		role.setState(state);
		role.updateSize();
		role.setBehavior(behavior);
		role.alive = alive;
		role.taskId = taskId;
		board.add(role);
		// Placed after board.add, since placeRole works through the role's level.
		placeRole(role, col, row);
	}

	/** An animation from sheet name at (x, y), playing anim (loops times; -1 forever); pending plays its intro first. */
	public static AnimatedEntity createActor(BaseScreen engine, String name, int x, int y, int anim, int loops, int pending)
	{
		AnimatedEntity actor = new AnimatedEntity(name, anim, loops);
		actor.setPosition(x, y);
		// Any nonzero pending turns the intro on.
		actor.pending = pending != 0;
		engine.world.actors.add(actor);
		return actor;
	}

	/** An actor from sheet path; name is the script's label for it. */
	public static ScriptActionResult createNamedActor(BaseScreen engine, String name, String path, int x, int y, int anim, int loops)
	{
		// The actor is built from path; name is not used in building it.
		return new ScriptActionResult(createActor(engine, path, x, y, anim, loops, 0).animation);
	}

	/** An object on the map at (x, y) showing animation anim of the given sheet, looping. */
	public static void createObject(World world, int x, int y, int anim, int a3, int a4, int a5, int a6, int a7, int a8, boolean b9, boolean b10, FrameAnimation animation, int a11)
	{
		AnimatedEntity object = new AnimatedEntity();
		object.animation = animation;
		object.animIndex = anim;
		object.setPosition(x, y);
		world.actors.add(object);
	}

	/** A one-shot animation (sheet name, animation 0) at (x, y). */
	public static void playEffect(BaseScreen engine, String name, int x, int y)
	{
		// Plays animation 0 once.
		createActor(engine, name, x, y, 0, 1, 0);
	}

	public static void showDialog(Script script, int speaker, int style, String text)
	{
		// Sets the dialog text and raises the wait; the game clears the flag when the player is
		// done.
		dialog = text;
		GameSettings.dialogWait = true;
	}

	public static void showOptions(Script script, String first, String second, String third)
	{
		// Exactly three options, stored in choices; optionWait holds the script.
		choices = new String[] { first, second, third };
		GameSettings.optionWait = true;
	}

	public static void showChoices(Script script, String title, String[] choices)
	{
		dialog = title;
		ScriptOps.choices = choices;
		// The title shares dialog with the dialog text, so showing one replaces the other.
		GameSettings.choiceWait = true;
	}

	public static void showStage(BaseScreen engine, Script script)
	{
		GameSettings.stageWait = true;
	}

	/** The timer of that name, which the scripts wait for while it runs. */
	public static WaitState findTimer(BaseScreen engine, String name)
	{
		// Every entry is cast to ScriptTimer; a name not found gives null.
		for (Object timer : GameSettings.timers)
			if (name.equals(((ScriptTimer) timer).name)) return (ScriptTimer) timer;
		return null;
	}

	public static void setMapTile(World world, int col, int row, int value)
	{
		setTile(world, col, row, value, 0);
	}

	public static void setTile(World world, int col, int row, int value, int layer)
	{
		// The grid is indexed row first; dirty asks for the board to be redrawn.
		world.board.grid[row][col] = value;
		world.board.dirty = true;
	}

	public static void setCameraTarget(World world, int roleId, int current)
	{
		world.cameraTarget = roleId;
	}

	/** Scrolls the view by (dx, dy) cells, a cell per step (ScriptInterpreter.step). */
	public static void moveFocus(BaseScreen engine, int dx, int dy)
	{
		// Adds to any moves not yet done, so two calls of (1, 0) scroll two cells.
		GameSettings.focusMoveX += dx;
		GameSettings.focusMoveY += dy;
	}

	/** The view back to the board's top left. */
	public static void resetBoard(BaseScreen engine)
	{
		// Scroll goes back to 0, 0, and dirty redraws the board.
		engine.world.board.scrollX = engine.world.board.scrollY = 0;
		engine.world.board.dirty = true;
	}

	public static void showScreen(BaseScreen engine, int id)
	{
		// Shows layer id, taken from engine.screens.
		engine.showLayer(engine.screens.get(id), id, true, true, true);
	}

	/** Refreshes layer id (-1: the current one). */
	public static void resetScreen(BaseScreen engine, int id)
	{
		(id < 0 ? engine.currentLayer : engine.screens.get(id)).refresh();
	}

	/** A named flag, as a global variable (1 or 0) that scripts can test. */
	public static void setBoolFlag(String name, boolean on)
	{
		// A new Script has no locals, so the name always resolves to a global, created at 0 if
		// missing, then set to 1 or 0.
		resolveTarget(new Script(), name).assign(on ? 1 : 0);
	}

	public static void playSound(BaseScreen engine, String name, int volume)
	{
		SoundEffectManager.play(name);
	}

	public static void stopMusic(BaseScreen engine, int track)
	{
		MusicManager.stopAll();
	}

	public static void setFlag(BaseScreen engine, int group, int index, boolean on)
	{
		// The key holds both numbers, e.g. group 2, index 5 gives "flag 2 5"; a later call with
		// the same key replaces the value.
		settings.put("flag " + group + " " + index, on);
	}

	public static void setFlagPair(BaseScreen engine, int key, int value)
	{
		settings.put("pair " + key, value);
	}

	public static void setFlags(BaseScreen engine, int group, int[] values)
	{
		settings.put("flags " + group, values);
	}

	public static void setRegionFlags(BaseScreen engine, int x, int y, int w, int h)
	{
		// Only one region is kept; each call replaces the last.
		settings.put("region", new int[] { x, y, w, h });
	}

	public static void setScreenFlag(BaseScreen engine, int key, int value)
	{
		settings.put("screen " + key, value);
	}

	public static void setItemCount(int item, int count)
	{
		settings.put("item " + item, count);
	}

	public static void setColors(int index, int first, int second)
	{
		settings.put("colors " + index, new int[] { first, second });
	}

	public static void clearBackground(BaseScreen engine, int colour)
	{
		// Stores the colour under "background" for the game to read.
		settings.put("background", colour);
	}

	public static void setHudVisible(BaseScreen engine, boolean visible)
	{
		settings.put("hud", visible);
	}

	public static void setInputEnabled(BaseScreen engine, boolean enabled)
	{
		settings.put("input", enabled);
	}

	public static void beginScene(BaseScreen engine)
	{
		// begin, end and skip share the single key "scene", so only the latest scene command is
		// kept.
		settings.put("scene", "begin");
	}

	public static void endScene(BaseScreen engine)
	{
		settings.put("scene", "end");
	}

	public static void skipScene(BaseScreen engine)
	{
		settings.put("scene", "skip");
	}
}
