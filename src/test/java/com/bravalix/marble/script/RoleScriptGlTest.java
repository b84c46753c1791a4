/*
 * Tests roles on a BoardMap and the script interpreter's opcodes by stepping both a frame at a
 * time. reset() clears every static store the interpreter writes to (scripts, globals, timers,
 * tasks and counters), fixes the view at 6 by 4 cells, defines the example roles and makes a new
 * ScriptInterpreter bound to engine. board() gives engine a new World, frames() advances the
 * interpreter and then the world, and value() reads a global back. Scripts are built with
 * Script.line(opcode, text, arguments), and registering one already runs it, as the tests that
 * check straight after registerScript show.
 */
package com.bravalix.marble.script;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.bravalix.marble.GdxTestHarness;
import com.bravalix.marble.core.BaseScreen;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.world.World;
import com.bravalix.marble.core.world.entity.behavior.BehaviorFactory;
import com.bravalix.marble.core.world.map.BoardMap;
import com.bravalix.marble.entity.Role;
import com.bravalix.marble.script.event.ScriptTimer;
import com.bravalix.marble.script.example.BoardExample;
import com.bravalix.marble.script.interpreter.Script;
import com.bravalix.marble.script.interpreter.ScriptInterpreter;
import com.bravalix.marble.script.interpreter.ScriptOps;
import com.bravalix.marble.script.quest.Counter;
import com.bravalix.marble.script.quest.Task;

/** Roles on the board and the script interpreter (role sheets need GL: run under xvfb-run). */
public class RoleScriptGlTest
{
	BaseScreen engine = new BaseScreen();
	ScriptInterpreter interpreter;

	@Before
	public void reset()
	{
		ScriptInterpreter.scripts.clear();
		GameSettings.globalVars.clear();
		GameSettings.timers.clear();
		BaseScreen.resetState();
		ScriptOps.tasks.clear();
		ScriptOps.counters.clear();
		// With 32-pixel cells this view's centre is (96, 64), the point the walking script's
		// offsets start from.
		GameSettings.visibleColumns = 6;
		GameSettings.visibleRows = 4;
		BoardExample.defineRoles();
		GdxTestHarness.run(() -> interpreter = new ScriptInterpreter(engine));
	}

	BoardMap board(int cols, int rows)
	{
		engine.world = new World(new BoardMap(cols, rows));
		return engine.world.board;
	}

	void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			interpreter.update();
			engine.world.update();
		}
	}

	static int value(String name)
	{
		// getGlobal returns null for a name never set, so this throws there; tests check that a
		// global is absent with getGlobal instead.
		return ScriptOps.getGlobal(name).getValue();
	}

	@Test
	public void exampleRunsItsScriptToTheEnd()
	{
		BoardExample example = new BoardExample();
		GdxTestHarness.host(example);
		// Up to 300 rounds of five frames, stopping as soon as the example marks itself done.
		for (int i = 0; i < 300 && !example.done; i++)
			GdxTestHarness.frames(5);
		GdxTestHarness.unhost();
		assertTrue(example.done);
		assertEquals(220, value("visits"));
		assertEquals(9, example.hero.cellX);
		assertEquals(6, example.hero.cellY);
		assertTrue(example.sage.distanceTo(example.hero) <= BoardMap.tileSize);
		assertEquals("DSage：Well walked.", ScriptOps.dialog);
	}

	@Test
	public void rolesWalkUntilBlockedByCellsOrRolesAndStayInDepthOrder()
	{
		GdxTestHarness.run(() -> {
			BoardMap board = board(6, 5);
			// grid is indexed [row][column], so this blocks column 1 of row 3, the column the hero
			// walks down.
			board.grid[3][1] = 1;
			// addRole's last two arguments are the cell column and row: the hero starts in cell
			// (1, 0) and the sage in (2, 1).
			Role hero = BoardExample.addRole(board, 0, 1, 0), sage = BoardExample.addRole(board, 1, 2, 1);
			assertSame(hero, board.roles.head);
			for (int i = 0; i < 30; i++)
			{
				hero.moveDown(board, true);
				frames(1);
			}
			// The hero stops at y 88, short of the blocked row 3; being below the sage at y 48, it
			// now comes after it in the depth-ordered list.
			assertEquals(2 * 32 + 24, hero.y, 0);
			assertSame(sage, board.roles.head);
			assertSame(hero, sage.next);
			assertSame(sage, hero.prev);
			ScriptOps.placeRole(hero, 0, 1);
			// With radius 1 the sage blocks: the hero, put back in cell (0, 1), stops at x 48
			// before reaching the sage's cell (2, 1).
			sage.radius = 1;
			for (int i = 0; i < 30; i++)
			{
				hero.moveRight(board, true);
				frames(1);
			}
			assertEquals(48, hero.x, 0);
		});
	}

	@Test
	public void aRoleSortedToTheHeadKeepsNoLinkBeforeIt()
	{
		GdxTestHarness.run(() -> {
			BoardMap board = board(6, 5);
			Role hero = BoardExample.addRole(board, 0, 1, 0);
			BoardExample.addRole(board, 1, 2, 1);
			assertSame(hero, board.roles.head);
			// Sorting the hero ahead of the sage must leave its prev link null.
			assertNull(hero.prev);
		});
	}

	@Test
	public void routesGoRoundWallsAndFollowersWalkTheTrail()
	{
		GdxTestHarness.run(() -> {
			BoardMap board = board(8, 4);
			// Column 3 is walled in rows 0 to 2, so the only way through to column 5 is by row 3.
			for (int row = 0; row < 3; row++)
				board.grid[row][3] = 1;
			Role leader = BoardExample.addRole(board, 0, 1, 0), follower = BoardExample.addRole(board, 1, 0, 0);
			follower.setLeader(leader);
			follower.setBehavior(BehaviorFactory.FOLLOW);
			// The target is a pixel point; the leader ends on the centre of the cell holding it,
			// (5, 0), which is (176, 16).
			ScriptOps.moveRoleTo(leader, 5 * 32, 10);
			for (int i = 0; i < 200; i++)
			{
				frames(1);
				// In every frame both roles must stand on a cell they may enter, so neither cuts
				// through the wall.
				assertTrue(board.canEnter(leader, leader.cellX, leader.cellY));
				assertTrue(board.canEnter(follower, follower.cellX, follower.cellY));
			}
			assertFalse(leader.hasPathLeft());
			assertEquals(5 * 32 + 16, leader.x, 0);
			assertEquals(16, leader.y, 0);
			assertEquals(leader.x, follower.x, 0);
			// The follower ends in the same column, at most one cell below the leader.
			assertTrue(follower.y > leader.y && follower.y - leader.y <= 32);
		});
	}

	@Test
	public void scriptRunsVariablesExpressionsJumpsSubroutinesAndSleeps()
	{
		GdxTestHarness.run(() -> {
			Script script = new Script()
					.line(0, "n", 0)            // 0: n = 0
					.line(60, "t", 7)           // 1: local t = 7
					.line(61, "5")              // 2: push return line 5
					.line(61, "t")              // 3: push t
					.line(14, "", 11)           // 4: call 11
					.line(4, "n|n|3|-|2|*")     // 5: n = (n - 3) * 2
					.line(1, "n", 12, 8)        // 6: if n != 12 goto 8
					.line(14, "", 9)            // 7: goto 9
					.line(0, "n", -1)           // 8: (skipped)
					.line(13, "", 100)          // 9: sleep 100 ms
					.line(52, "")               // 10: stop
					.line(66, "")               // 11: open a scope
					.line(62, "k")              // 12: pop k
					.line(4, "n|k|2|+")         // 13: n = k + 2
					.line(63, "");              // 14: return
			ScriptInterpreter.registerScript(script);
			engine.world = null;
			interpreter.update();
			interpreter.update();
			interpreter.update();
			interpreter.update();
			assertEquals(11, script.line);
			for (int i = 0; i < 4; i++)
				interpreter.update();
			assertEquals(5, script.line);
			assertEquals(9, value("n"));
			assertNull(script.findLocal("k"));
			assertEquals(7, script.findLocal("t").getValue());
			assertNull(ScriptOps.getGlobal("t"));
			for (int i = 0; i < 6; i++)
				interpreter.update();
			assertEquals(12, value("n"));
			assertTrue(script.sleeping && script.running);
			// The next update runs the stop, and the one after removes the finished script from
			// the list.
			interpreter.update();
			assertFalse(script.running);
			interpreter.update();
			assertTrue(ScriptInterpreter.scripts.isEmpty());
		});
	}

	@Test
	public void negativeIntermediateResultsAreNumbers()
	{
		GdxTestHarness.run(() -> {
			// In postfix, 3 - 5 gives -2, which must be read back as a number so that adding 10
			// gives 8.
			ScriptInterpreter.registerScript(new Script().line(4, "n|3|5|-|10|+"));
			assertEquals(8, value("n"));
		});
	}

	@Test
	public void continuousModeTasksCountersAndRandoms()
	{
		GdxTestHarness.run(() -> {
			Task quest = new Task("quest");
			ScriptOps.tasks.add(quest);
			Counter coins = new Counter("coins");
			coins.add(3);
			ScriptOps.counters.put("coins", coins);
			ScriptInterpreter.registerScript(new Script()
					.line(49, "", 1)            // 0: continuous
					.line(20, "", 0)            // 1: accept task 0
					.line(47, "", 0)            // 2: begin it
					.line(73, "quest", Task.STARTED, 5)
					.line(0, "bad", 1)          // 4
					.line(3, "coins", 3, 7)     // 5: coins >= 3
					.line(0, "bad", 1)          // 6
					.line(21, "", 0)            // 7: end task 0
					.line(30, "r", 5, 6)        // 8: r = random 5..5
					.line(49, "", 0)            // 9: one line a frame again
					.line(0, "after", 1));      // 10
			assertEquals(Task.ENDED, quest.state);
			assertNull(ScriptOps.getGlobal("bad"));
			assertEquals(5, value("r"));
			assertNull(ScriptOps.getGlobal("after"));
			interpreter.update();
			assertEquals(1, value("after"));
		});
	}

	@Test
	public void continuousModeWaitsForAKeyAndLoopsOnePassAFrame()
	{
		GdxTestHarness.run(() -> {
			ScriptInterpreter.registerScript(new Script()
					.line(49, "", 1)            // 0: continuous
					.line(19, "")               // 1: wait for a key
					.line(1, "go", 1, 2)        // 2: while go != 1
					.line(0, "end", 1));        // 3
			// The first update reaches the key wait; setting lastKey lets the script past it.
			interpreter.update();
			GameSettings.lastKey = 5;
			interpreter.update();
			interpreter.update();
			assertNull(ScriptOps.getGlobal("end"));
			ScriptOps.setBoolFlag("go", true);
			interpreter.update();
			assertEquals(1, value("end"));
		});
	}

	@Test
	public void focusScrollMarksTheBoardForRedraw()
	{
		GdxTestHarness.run(() -> {
			BoardMap board = board(8, 4);
			// Opcode 26 with 2, 0 scrolls the eight-column board one column, and the scroll must
			// also mark the board dirty.
			ScriptInterpreter.registerScript(new Script().line(26, "", 2, 0).line(0, "end", 1));
			interpreter.update();
			assertEquals(1, board.scrollX);
			assertTrue(board.dirty);
		});
	}

	@Test
	public void scriptWaitsForRoutedMovesDialogsChoicesAndStages()
	{
		GdxTestHarness.run(() -> {
			Role hero = BoardExample.addRole(board(6, 4), 0, 0, 0);
			ScriptInterpreter.registerScript(new Script()
					.line(80, "", 0, 1, 1)      // 0: hero to cell (1, 1)
					.line(46, "", 0, 48, -16)   // 1: walk to cell (4, 1): view centre (96, 64) + (48, -16)
					.line(9, "Hi", 0)           // 2: dialog
					.line(15, "Pick|A|B")       // 3: choices
					.line(11, "")               // 4: stage
					.line(0, "end", 1));        // 5
			// Continuous mode ignores the waits: this one clears them, one after the other.
			ScriptInterpreter.registerScript(new Script().line(49, "", 1).line(13, "", 2000).line(10, "")
					.line(13, "", 500).line(16, "").line(13, "", 500).line(12, ""));
			// The first line has already put the hero in cell (1, 1) at registration.
			assertEquals(48, hero.x, 0);
			frames(2);
			assertTrue(hero.hasPathLeft());
			// The hero walks along row 1 to cell (4, 1) before the dialog wait begins.
			for (int i = 0; i < 60 && !GameSettings.dialogWait; i++)
			{
				frames(1);
				assertEquals(48, hero.y, 0);
			}
			assertEquals(4 * 32 + 16, hero.x, 0);
			assertEquals("DHero：Hi", ScriptOps.dialog);
			int[] waited = new int[3];
			// The second script clears each wait after a delay, and counting frames shows each
			// wait held the first script for more than five frames.
			for (int i = 0; i < 80 && ScriptOps.getGlobal("end") == null; i++)
			{
				waited[0] += GameSettings.dialogWait ? 1 : 0;
				waited[1] += GameSettings.choiceWait ? 1 : 0;
				waited[2] += GameSettings.stageWait ? 1 : 0;
				frames(1);
			}
			assertEquals(1, value("end"));
			assertFalse(GameSettings.dialogWait || GameSettings.choiceWait || GameSettings.stageWait);
			assertTrue(waited[0] > 5 && waited[1] > 5 && waited[2] > 5);
			// The choice text is split on | after the prompt, giving A and B.
			assertArrayEquals(new String[] { "A", "B" }, ScriptOps.choices);
		});
	}

	@Test
	public void remaindersTimerRemovalAndEndingScriptsDoNotSkip()
	{
		GdxTestHarness.run(() -> {
			Role hero = BoardExample.addRole(board(6, 4), 0, 3, 1);
			ScriptInterpreter.registerScript(new Script().line(6, "", 0, -30, -10));
			frames(10);
			// Opcode 6 moves role 0 by (-30, -10) pixels, not whole cells, and after ten frames it
			// stands exactly there.
			assertEquals(112 - 30, hero.x, 0);
			assertEquals(48 - 10, hero.y, 0);
			ScriptTimer a = new ScriptTimer("a", 1000), b = new ScriptTimer("b", 1000), a2 = new ScriptTimer("a", 1000);
			GameSettings.timers.add(a);
			GameSettings.timers.add(a2);
			GameSettings.timers.add(b);
			// Removing by name stops both timers called a and leaves only b.
			ScriptInterpreter.registerScript(new Script().line(74, "a"));
			assertEquals(1, GameSettings.timers.size());
			assertFalse(a.active || a2.active);
			ScriptInterpreter.scripts.clear();
			ScriptInterpreter.registerScript(new Script().line(0, "x", 1));
			ScriptInterpreter.registerScript(new Script().line(0, "y1", 1).line(0, "y2", 1).line(0, "y3", 1));
			// Two updates bring the three-line script to its last line, so the one-line script
			// ending and leaving the list did not cost the other its turn.
			interpreter.update();
			interpreter.update();
			assertEquals(1, value("y3"));
		});
	}
}
