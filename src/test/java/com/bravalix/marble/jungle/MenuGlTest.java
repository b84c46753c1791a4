/*
 * Drives the real JungleGame menu hosted in a GdxTestHarness window. Every game call and input
 * event runs on the GL thread through run or call, and the test moves time forward with frames.
 * Each test begins with start, which replaces any hosted game and resets BaseScreen's static
 * state. noSave deletes the save first, and the After method unhosts the game and restores the
 * static sound and chat flags, so no test sees another's progress. The Bridge records the platform
 * calls the game makes, which called checks.
 */
package com.bravalix.marble.jungle;

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.bravalix.jungle.desktop.DesktopLauncher;
import com.bravalix.marble.GdxTestHarness;
import com.bravalix.marble.core.BaseScreen;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.LoadState;
import com.bravalix.marble.core.anim.sprite.Region;
import com.bravalix.marble.jungle.model.Coins;
import com.bravalix.marble.jungle.text.Texts;

/**
 * The menu through the real JungleGame in the LWJGL3 backend: touches and keys at
 * the placeholder art's hit areas, checked on the screen shown, the bridge calls, coins and the
 * save file (under the test home, see pom.xml).
 */
public class MenuGlTest
{
	/**
	 * Path under Gdx.files.external; the tests delete this file, check that it exists and read its
	 * length.
	 */
	static final String SAVE = "jungle/temple1/jungle_temple";
	// hit areas of the menu art (tools/art)
	static final float[] START = {400, 250}, RATE = {75, 430}, SHOP = {205, 430}, SOUND = {335, 430}, INFO = {465, 430},
			SHARE = {595, 430}, DETAILS = {725, 430}, NORMAL = {400, 190}, TIMED = {400, 290}, MODE_BACK = {570, 120},
			BOARD_BACK = {50, 40}, NEXT_PAGE = {690, 423}, CLOSE = {740, 30}, GET_COINS = {420, 58};

	/** The desktop bridge, but exit only logged (it would end the test host). */
	static class Bridge extends DesktopLauncher
	{
		@Override
		public void exitGame()
		{
			// The other bridge calls stay as they are, so an "exit" entry in calls is what shows
			// that Back reached exitGame.
			log("exit");
		}
	}

	Bridge bridge;
	JungleGame game;

	@Before
	public void noSave()
	{
		GdxTestHarness.run(() -> Gdx.files.external(SAVE).delete());
	}

	@After
	public void soundOnChatClosed()
	{
		GdxTestHarness.unhost();
		GameSettings.soundEnabled = true;
		Screen.chatOpen = false;
	}

	/** A new game hosted in the test window, waited through the logo to its main menu. */
	void start()
	{
		// Drops any game an earlier start left hosted, as in the restart test, before a new one is
		// built.
		GdxTestHarness.unhost();
		// The reset runs on the GL thread before the new game exists, because BaseScreen's state
		// is static and outlives one game.
		GdxTestHarness.run(BaseScreen::resetState);
		bridge = new Bridge();
		game = new JungleGame(bridge);
		GdxTestHarness.host(game);
		// screenId 1 is the main menu. menuScreen is null until the logo has passed, so it is
		// checked first.
		waitFor(() -> game.screen.menuScreen != null && menu().screenId == 1, 400);
	}

	Screen menu()
	{
		return game.screen.menuScreen;
	}

	static void waitFor(BooleanSupplier done, int frames)
	{
		// The condition is checked on the GL thread before each frame, so one that already holds
		// costs no frame. After frames failed checks the test fails.
		for (int i = 0; i < frames; i++)
		{
			if (GdxTestHarness.call(done::getAsBoolean)) return;
			GdxTestHarness.frames(1);
		}
		fail("not reached in " + frames + " frames");
	}

	static void touch(boolean down, float x, float y)
	{
		// The event is handled on the GL thread, and then one frame runs so the game acts on it
		// before the next step. A tap therefore takes two frames, and coordinates are truncated to
		// int.
		GdxTestHarness.run(() -> {
			if (down) GdxTestHarness.input().touchDown((int) x, (int) y, 0, 0);
			else GdxTestHarness.input().touchUp((int) x, (int) y, 0, 0);
		});
		GdxTestHarness.frames(1);
	}

	static void tap(float... at)
	{
		touch(true, at[0], at[1]);
		touch(false, at[0], at[1]);
	}

	static void key(int key)
	{
		// Key down and up go in one call, followed by one frame. In libGDX 4 is Keys.BACK, which
		// the tests send as Back.
		GdxTestHarness.run(() -> {
			GdxTestHarness.input().keyDown(key);
			GdxTestHarness.input().keyUp(key);
		});
		GdxTestHarness.frames(1);
	}

	/** Centre of tile j (0-8) on the board. */
	static float[] tile(int j)
	{
		// Three columns 150 px apart from x 250, and rows 130 px apart from y 100. Tile 7, for
		// example, is column 1 and row 2, giving 400, 360.
		return new float[] {250 + 150 * (j % 3), 100 + 130 * (j / 3)};
	}

	/** Main menu -> mode select -> board in the given mode, waited past its loading overlay. */
	void openBoard(float[] mode)
	{
		tap(START);
		waitFor(() -> menu().screenId == 5, 60);
		GdxTestHarness.frames(25);
		tap(mode);
		// screenId 2 is the level board. loadDone keeps taps from landing while its loading
		// overlay is still shown.
		waitFor(() -> menu().screenId == 2 && menu().loadDone, 300);
	}

	/** The level launched last is loaded and playing. */
	void waitPlaying()
	{
		// GameScreen state 0 is play; the play tests use 1 for paused and 2 for the result panel.
		waitFor(() -> game.screen.currentLayer == game.screen.gameScreen && !game.screen.loading && !LoadState.adActive
				&& GameScreen.instance.state == 0, 400);
	}

	boolean called(String call)
	{
		return bridge.calls.contains(call);
	}

	@Test
	public void startUpRunsTheLogoWithItsBridgeCallsThenTheMenu()
	{
		start();
		assertEquals(bridge.calls.subList(0, 5).toString(), "init", bridge.calls.get(0));
		int banner = bridge.calls.indexOf("banner true"), hide = bridge.calls.indexOf("hide logo"),
				later = bridge.calls.indexOf("later init");
		// indexOf gives -1 for a missing call, so the banner must follow init and come before
		// "later init".
		assertTrue(bridge.calls.toString(), 0 < banner && banner < later && hide < later);
		assertEquals("promote dialog once", 1, bridge.calls.stream().filter("promote"::equals).count());
		assertNotNull(menu().menuAtlas);
		// 0 marks an open level and -1 a locked one.
		assertArrayEquals("three levels open", new int[] {0, 0, 0, -1}, java.util.Arrays.copyOf(GameSession.cellStates, 4));
		GdxTestHarness.frames(20);
		assertFalse("sparkles around Start", Screen.particles.isEmpty());
	}

	@Test
	public void showingTheMenuAgainReleasesTheSheetsItReplaces()
	{
		start();
		// The first hide and show pair sets the baseline, so only the second pair is measured.
		// Both pairs run in one call, so no frame passes between them.
		int[] textures = GdxTestHarness.call(() -> {
			menu().hide();
			menu().show();
			int once = Texture.getNumManagedTextures();
			menu().hide();
			menu().show();
			return new int[] {once, Texture.getNumManagedTextures()};
		});
		assertEquals("no more textures after each show", textures[0], textures[1]);
		GdxTestHarness.frames(5);
		assertEquals(1, menu().screenId);
	}

	@Test
	public void mainMenuItemsAndBack()
	{
		start();
		for (float[] item : new float[][] {RATE, SHARE, DETAILS}) tap(item);
		assertTrue(bridge.calls.toString(), called("rate") && called("share") && called("details"));
		boolean sound = GameSettings.soundEnabled;
		tap(SOUND);
		assertEquals(!sound, GameSettings.soundEnabled);
		assertEquals(!sound, GameSession.musicEnabled);
		// Toggling sound writes the save that noSave deleted.
		assertTrue("saved", GdxTestHarness.call(() -> Gdx.files.external(SAVE).exists()));
		tap(INFO);
		// screenId 4 is the info screen, left with a tap at the centre; 3 is the shop, left with
		// CLOSE.
		assertEquals(4, menu().screenId);
		GdxTestHarness.frames(25);
		tap(400, 240);
		waitFor(() -> menu().screenId == 1, 60);
		tap(SHOP);
		assertEquals(3, menu().screenId);
		GdxTestHarness.frames(25);
		tap(CLOSE);
		waitFor(() -> menu().screenId == 1, 60);
		assertFalse(called("exit"));
		key(4);
		assertTrue("Back on the main menu exits", called("exit"));
	}

	@Test
	public void modeSelectOpensTheBoardInEitherModeAndGoesBack()
	{
		start();
		tap(START);
		waitFor(() -> menu().screenId == 5, 60);
		GdxTestHarness.frames(25);
		tap(MODE_BACK);
		waitFor(() -> menu().screenId == 1, 60);
		openBoard(TIMED);
		// timed mode opens only levels with a normal-mode star
		tap(tile(0));
		assertTrue(bridge.calls.toString(), called("toast: " + Texts.modeLockedMessage));
		assertSame(menu(), game.screen.currentLayer);
	}

	@Test
	public void boardPagesLocksPaidLevelsAndLaunchesAgainAndAgain()
	{
		start();
		openBoard(NORMAL);
		tap(tile(3));
		assertTrue(called("toast: " + Texts.lockedMessage));
		// paid level 8 of chapter 0
		int price = GameSession.chapterPrices[0];
		GdxTestHarness.run(() -> {
			// Level 8 (index 7) is opened by hand. At price - 1 coins the buy is refused and coins
			// stay the same. At price + 5 the buy leaves exactly 5.
			GameSession.cellStates[7] = 0;
			menu().coins.set(price - 1);
		});
		tap(tile(7));
		assertTrue(called("toast: " + Texts.notEnoughGold));
		assertEquals(price - 1, menu().coins.get());
		GdxTestHarness.run(() -> menu().coins.set(price + 5));
		tap(tile(7));
		assertEquals(5, menu().coins.get());
		assertTrue(called("toast: " + Texts.levelBoughtFormat.replace("*", "" + price)));
		waitPlaying();
		assertEquals(7, GameScreen.instance.levelNumber);
		// back to the board through the pause panel's quit button
		key(4);
		GdxTestHarness.frames(30);
		// Read after the 30 frames that bring up the pause panel; button 2 quits.
		Region quit = GameScreen.instance.pauseButtons[2];
		tap(quit.centerX(), quit.centerY());
		waitFor(() -> game.screen.currentLayer == menu() && menu().screenId == 2, 60);
		// drag one page on and start its first level
		GdxTestHarness.run(() -> GameSession.cellStates[9] = 0);
		// A 300 px drag to the left turns one page, and 40 frames let the board settle.
		touch(true, 600, 300);
		GdxTestHarness.run(() -> GdxTestHarness.input().touchDragged(300, 300, 0));
		GdxTestHarness.frames(3);
		touch(false, 300, 300);
		GdxTestHarness.frames(40);
		tap(tile(0));
		waitPlaying();
		assertEquals("the second launch works", 9, GameScreen.instance.levelNumber);
	}

	@Test
	public void chatKeepsItsIntroLines()
	{
		start();
		GdxTestHarness.run(() -> menu().setScreen(8));
		assertEquals(java.util.Arrays.asList(Texts.chatIntro1, Texts.chatIntro2, Texts.chatIntro3, Texts.chatIntro4),
				menu().chatLines);
		assertEquals(4, menu().chatNames.size());
	}

	@Test
	public void chatListScrollsWithTheDrag()
	{
		start();
		GdxTestHarness.run(() -> {
			menu().setScreen(8);
			// Thirty lines make the list taller than its view, so the bottom scroll read below is
			// past the list's start.
			for (int i = 0; i < 30; i++) menu().addChatMessage(1, "Player 1", "line " + i);
		});
		float bottom = menu().chatScroll;
		touch(true, 400, 200);
		// A 32 px drag downward moves chatScroll back by the same 32.
		GdxTestHarness.run(() -> GdxTestHarness.input().touchDragged(400, 232, 0));
		GdxTestHarness.frames(1);
		assertEquals("32 px back up the list", bottom - 32, menu().chatScroll, 0.01f);
		touch(false, 400, 232);
	}

	@Test
	public void shopSellsConsumablesAndUpgradesForCoinsAndCoinPacksOnlyWhenPaid()
	{
		start();
		GdxTestHarness.run(() -> menu().coins.set(1000));
		tap(SHOP);
		GdxTestHarness.frames(25);
		// 600, 127 is the first item's buy spot on each shop page. On page 1 it buys consumable 0
		// for bonusValues[0].
		tap(600, 127);
		assertEquals(4, GameSession.tileBlockCache[0].get());
		assertEquals(1000 - GameSession.bonusValues[0], menu().coins.get());
		// page 3 (index 2): upgrade 0
		tap(NEXT_PAGE);
		tap(NEXT_PAGE);
		tap(600, 127);
		assertEquals(1, GameSession.tileBlocks[0].get());
		int coins = 1000 - GameSession.bonusValues[0] - GameSession.upgradeCosts[0][0];
		assertEquals(coins, menu().coins.get());
		tap(600, 127);
		assertTrue("not enough coins", called("shop dialog: " + Texts.shopDialogMessage));
		assertEquals(coins, menu().coins.get());
		// page 2 (index 1): item 6 at its top level stays there and the shop still draws
		GdxTestHarness.run(() -> {
			// Upgrade 8 at its last level, with ample coins, must neither rise nor charge.
			GameSession.tileBlocks[8].set(GameSession.upgradeCosts[8].length - 1);
			menu().coins.set(100000);
		});
		tap(690, 73);
		tap(600, 297);
		GdxTestHarness.frames(5);
		assertEquals(GameSession.upgradeCosts[8].length - 1, GameSession.tileBlocks[8].get());
		assertEquals(100000, menu().coins.get());
		// get coins: the product list; buy answers unpaid
		tap(GET_COINS);
		waitFor(() -> menu().screenId == 6, 60);
		GdxTestHarness.frames(25);
		tap(290, 240);
		// The bridge answers the first product's buy as unpaid; only purchased(1, true) adds
		// productCoins[1].
		assertTrue(called("buy 1") && called("purchase 1 not paid"));
		assertEquals(100000, menu().coins.get());
		GdxTestHarness.run(() -> bridge.purchased(1, true));
		assertEquals(100000 + LevelData.productCoins[1], menu().coins.get());
		tap(CLOSE);
		waitFor(() -> menu().screenId == 3, 60);
	}

	@Test
	public void progressCoinsShopAndSoundSurviveARestart()
	{
		start();
		GdxTestHarness.run(() -> {
			// Progress arrays and coins are written directly, followed by a purchase and a sound
			// toggle, so the restart reads each saved part.
			GameSession.cellStates[0] = 3;
			GameSession.cellTypes[0] = 2;
			GameSession.cellFlags[5] = 12345;
			menu().coins.set(700);
		});
		tap(SHOP);
		GdxTestHarness.frames(25);
		tap(600, 127);
		tap(CLOSE);
		waitFor(() -> menu().screenId == 1, 60);
		tap(SOUND);
		assertEquals("the save file's layout", 3671, (long) GdxTestHarness.call(() -> Gdx.files.external(SAVE).length()));
		boolean sound = GameSettings.soundEnabled;
		// Builds a new game that loads the save written above.
		start();
		assertEquals(3, GameSession.cellStates[0]);
		assertEquals(2, GameSession.cellTypes[0]);
		assertEquals(12345, GameSession.cellFlags[5]);
		assertEquals(700 - GameSession.bonusValues[0], menu().coins.get());
		assertEquals(4, GameSession.tileBlockCache[0].get());
		assertEquals(sound, GameSettings.soundEnabled);
		assertEquals(sound, GameSession.musicEnabled);
		// level 1 won: the walk keeps three unbeaten levels open (2, 3, 4), the rest stay locked
		assertArrayEquals(new int[] {3, 0, 0, 0, -1}, java.util.Arrays.copyOf(GameSession.cellStates, 5));
	}

	@Test
	public void saveKeepsItsLayoutWhenConsumablesAndUpgradesDifferInCount()
	{
		start();
		// Arrays.copyOf copies references, so set(7) on index 5 also changes the original array's
		// Coins object. The finally block puts the original array back.
		Coins[] cache = GameSession.tileBlockCache;
		try
		{
			GdxTestHarness.run(() -> {
				GameSession.tileBlockCache = java.util.Arrays.copyOf(cache, 6);
				GameSession.tileBlockCache[5].set(7);
				// Saved as off and then turned on, so only a load that reads the right offset
				// turns it off again.
				GameSettings.soundEnabled = false;
				menu().saveGame();
				GameSettings.soundEnabled = true;
				menu().loadSave();
			});
			assertEquals(7, GameSession.tileBlockCache[5].get());
			assertFalse("the field after the consumables", GameSettings.soundEnabled);
		}
		finally
		{
			GameSession.tileBlockCache = cache;
		}
	}
}
