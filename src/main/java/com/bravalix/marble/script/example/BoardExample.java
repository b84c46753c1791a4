/*
 * Runs a desktop window that drives the roles-and-scripts library end to end. create sets up the
 * font, role definitions, a 12x8 board with a wall, the two roles and a registered script. Each
 * render steps the interpreter and then the world, plays the "player" for dialogs by printing the
 * text and clearing the wait after 40 frames, and draws the board. Once no script is left, it
 * prints the final variable and cells, and the anonymous subclass in main closes the app.
 */
package com.bravalix.marble.script.example;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.ScreenUtils;
import com.bravalix.marble.core.BaseScreen;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.GameSettings.RoleDef;
import com.bravalix.marble.core.text.TextRenderer;
import com.bravalix.marble.core.world.World;
import com.bravalix.marble.core.world.entity.behavior.BehaviorFactory;
import com.bravalix.marble.core.world.map.BoardMap;
import com.bravalix.marble.entity.Role;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.canvas.GameFont;
import com.bravalix.marble.script.interpreter.Script;
import com.bravalix.marble.script.interpreter.ScriptInterpreter;
import com.bravalix.marble.script.interpreter.ScriptOps;

/**
 * The roles-and-scripts library at work: a 12x8 board with a wall, the player role Hero (id 0)
 * and Sage (id 1), who follows Hero's trail, and a script that counts with a subroutine and a
 * loop, walks Hero through the gap in the wall, has Sage speak (the dialog waits until the
 * "player" has read it: 40 frames here), sleeps, and ends. Each frame: the interpreter steps, the
 * roles move, the board is drawn.
 */
public class BoardExample extends ApplicationAdapter
{
	/**
	 * The screen whose world holds the board and roles; the interpreter runs against it.
	 */
	public BaseScreen engine;
	public Role hero, sage;
	public boolean done;
	private DrawContext dc;
	private ScriptInterpreter interpreter;
	/**
	 * Frames since a dialog wait started; it only counts up.
	 */
	private int dialogFrames;

	public static void main(String[] args)
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Roles and scripts");
		config.setWindowedMode(800, 480);
		// The anonymous subclass checks done after each frame and exits the application once the
		// script has finished.
		new Lwjgl3Application(new BoardExample()
		{
			public void render()
			{
				super.render();
				if (done) Gdx.app.exit();
			}
		}, config);
	}

	/** Role (and speaker) 0 is Hero, 1 is Sage, drawn from the placeholder sheets RoleHero and RoleSage. */
	public static void defineRoles()
	{
		// Both settings fields point at the same array, so a change through either one is seen by
		// both.
		GameSettings.roleDefs = GameSettings.characters = new RoleDef[] { new RoleDef(), new RoleDef() };
		String[] names = { "Hero", "Sage" };
		for (int i = 0; i < 2; i++)
		{
			GameSettings.roleDefs[i].name = GameSettings.roleDefs[i].label = names[i];
			// The sheet name is "Role" plus the role name, e.g. "RoleHero".
			GameSettings.roleDefs[i].file = "Role" + names[i];
		}
	}

	public void create()
	{
		dc = new DrawContext();
		DrawContext.setFont(new GameFont(DrawContext.defaultFontFile));
		defineRoles();
		// The visible area equals the board size, so the whole board shows at once.
		GameSettings.visibleColumns = 12;
		GameSettings.visibleRows = 8;
		BoardMap board = new BoardMap(12, 8);
		// A wall in column 6 across rows 0 to 5; rows 6 and 7 stay open as the gap Hero walks
		// through.
		for (int row = 0; row < 6; row++)
			board.grid[row][6] = 1;
		engine = new BaseScreen();
		engine.world = new World(board);
		hero = addRole(board, 0, 1, 1);
		sage = addRole(board, 1, 1, 2);
		// Sage needs a leader before the FOLLOW behaviour has anyone to follow.
		sage.setLeader(hero);
		sage.setBehavior(BehaviorFactory.FOLLOW);
		// Built after the world exists, since it acts on the engine's world.
		interpreter = new ScriptInterpreter(engine);
		// Script coordinates are relative to the view's centre (192, 128): (112, 80) is cell (9, 6).
		ScriptInterpreter.registerScript(new Script()
				.line(0, "visits", 0)          // 0: visits = 0
				.line(61, "4")                 // 1: push the return line
				.line(61, "2")                 // 2: push the argument
				.line(14, "", 10)              // 3: call "add" (line 10)
				.line(4, "visits|visits|10|*") // 4: visits = visits * 10
				.line(76, "visits", 100, 1)    // 5: again while visits < 100
				.line(46, "", 0, 112, 80)      // 6: Hero walks to cell (9, 6); the script waits
				.line(9, "Well walked.", 1, 0) // 7: Sage speaks; the script waits
				.line(13, "", 500)             // 8: sleep 500 ms
				.line(52, "")                  // 9: stop
				.line(66, "")                  // 10: add: open a scope
				.line(62, "n")                 // 11: pop the argument into n
				.line(4, "visits|visits|n|+")  // 12: visits = visits + n
				.line(63, ""));                // 13: return
	}

	/** Role id (its sheet from GameSettings.roleDefs) on the board, in cell (col, row). */
	public static Role addRole(BoardMap board, int id, int col, int row)
	{
		Role role = new Role() {};
		// placeRole goes through role.level, so the role is added to the board before it is
		// placed.
		role.roleId = id;
		board.add(role);
		role.init();
		ScriptOps.placeRole(role, col, row);
		return role;
	}

	public void render()
	{
		// The script steps before the world moves, so a walk started on this frame moves on this
		// same frame.
		interpreter.update();
		engine.world.update();
		// Prints the dialog once, on the first frame of the wait.
		if (GameSettings.dialogWait && dialogFrames++ == 0) System.out.println(ScriptOps.dialog);
		// The counter is past 40 after 41 waiting frames, and clearing the flag lets the script go
		// on.
		if (GameSettings.dialogWait && dialogFrames > 40) GameSettings.dialogWait = false;
		// Checked once: done keeps the summary from printing again.
		if (!done && ScriptInterpreter.scripts.isEmpty())
		{
			done = true;
			System.out.println("script done: visits = " + ScriptOps.getGlobal("visits").getValue() + ", Hero in cell (" + hero.cellX + ", "
					+ hero.cellY + "), Sage in cell (" + sage.cellX + ", " + sage.cellY + ")");
		}
		ScreenUtils.clear(0, 0, 0, 1);
		dc.begin();
		// The transform is rebuilt after begin on every frame.
		dc.resetTransform();
		engine.world.draw(dc);
		// The dialog is drawn only while it is waiting, at (20, 300), size 20, in white.
		if (GameSettings.dialogWait) TextRenderer.drawText(dc, ScriptOps.dialog, 20, 300, 20, 0xffffff);
		dc.end();
	}
}
