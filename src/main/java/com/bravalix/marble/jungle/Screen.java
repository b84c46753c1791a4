/*
 * Runs the menu side of the game as one screen layer whose integer screenId picks what draw,
 * touchDown and touchUp do: 0 logo splash, 1 main menu, 2 level board, 3 shop, 4 banner panel, 5
 * and 7 mode select, 6 product list, 8 a chat view drawn over the board. Most touches arm a
 * pressed flag on touchDown and act on touchUp only if released over the same hotspot, and
 * releases that reach the end of touchUp clear those flags. Screen changes go through setScreen,
 * often once a per-frame slide step or fade stepped inside the draw methods reaches its end.
 * Progress lives in GameSession static arrays, written by saveGame and read back by loadSave in
 * one fixed binary order.
 */
package com.bravalix.marble.jungle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.core.LoadState;
import com.bravalix.marble.core.ScreenLayer;
import com.bravalix.marble.core.anim.sprite.FrameAnimation;
import com.bravalix.marble.core.anim.sprite.Region;
import com.bravalix.marble.core.storage.DesktopStateWriter;
import com.bravalix.marble.core.storage.StateWriter;
import com.bravalix.marble.core.util.GameUtils;
import com.bravalix.marble.engine.audio.MusicManager;
import com.bravalix.marble.engine.audio.SoundEffectManager;
import com.bravalix.marble.jungle.model.Coins;
import com.bravalix.marble.jungle.text.Texts;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.render.batch.GameTexture;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import java.util.Vector;

/**
 * Menu, level select, shop and chat screens of the jungle game.
 */
public class Screen extends ScreenLayer
{
	/** Pause flag, cleared on refresh. */
	public static boolean wasPaused;
    /** Instance. */
	public static Screen instance;
	/** Stored level value from the save game. */
    public static int savedLevel;
	/** Whether a selected level is only remembered instead of started. */
	public static boolean chatOpen;
	/** Stored bonus value from the save game. */
    public static int savedBonus;
    /** Team colors. */
    public static final int[] teamColors = new int[] {0xebebeb, 0x00ff00, 0xffff00, 0x00aaff};
	/** Team colors. */
    public static final int[] teamColorsDim = new int[] {0xebebeb, 0xebebeb, 0xebebeb, 0x00aaff};
    /** Remembered player 1 name. */
    public static String player1Name = "Player 1";
    /** Remembered player 2 name. */
    public static String player2Name = "Player 2";
	/** "Waiting for someone" message. */
	public static String waitingText = "Waiting for someone...";
    /** N/A */
    public static String naText = "N/A";
	/** The loading animation texture A */
	public static GameTexture loadingTextureA = null;
    /** The loading animation texture B */
    public static GameTexture loadingTextureB = null;
	/** The loading screen background texture */
	public static GameTexture loadFrame1 = GameUtils.loadTexture(AssetPaths.texturePath + "load1.png");
    /** The loading progress bar texture */
    public static GameTexture loadFrame2 = GameUtils.loadTexture(AssetPaths.texturePath + "load2.png");
	/** Sparkles drawn over the main menu. */
	public static Vector<JungleSprite> particles = new Vector<>();
	/** Level picked while a level start is only remembered. */
	public int selectedLevel;
	/** Screen to switch to once the current transition ends. */
	public int nextScreen;
	/** Chat button 12 pressed. */
	public boolean chatBackPressed;
	/** Whether we got an opponent for a match, initially false. */
	public boolean hasOpponent;
	/** Chat button 10 pressed. */
	public boolean chatSendPressed;
	/** Chat button 11 pressed. */
	public boolean chatTogglePressed;
	/** Shop background atlas */
	public FrameAnimation shopAtlas;
	/** Chat button 13 pressed. */
	public boolean chatExtraPressed;
	/** Chat scroll position. */
	public float chatScroll;
	/** Chat scroll limit. */
	public float chatScrollMax;
	/** Skills atlas */
	public FrameAnimation skillsAtlas;
	/** Frame counter used to spawn sparkles. */
	int sparkleTick;
	/** The user pressed the back button. */
	private boolean advanceRequested;
	/** A fade to another screen is running. */
	public boolean transitioning;
	/** Snapped back */
	private boolean snapped;
	/** Whether the menu music has been stopped. */
	private boolean musicStopped;
	/** Time of the last touch down */
	private long touchTime;
	/** Chat toggle state. */
	private boolean chatMuted;
	/** Second mode button pressed */
	private boolean chatToggled;
	/** Chat hotspots */
	private Region[] chatButtons;
	/** Shop hotspots */
	private Region[] shopButtons;
	/** Banner panel hotspots */
	private Region[] bannerButtons;
	/** The array holding the horizontal flying balls */
	private float[] ballX;
	/** The array holding the vertical flying balls */
	private float[] ballY;
	/** The array holding the ball reset heights */
	private float[] ballMaxYs;
	/** Delay before each ball starts moving */
	private int[] ballDelay;
	/** The array holding the ball trajectories */
	private GameUtils.Trajectory[] ballTrajectories;
	/** The array holding the ball speeds */
	private float[] ballSpeeds;
	/** Vertical offset of the start button */
	private float bounceOffset;
	/** Product list hotspots */
	private Region[] slotButtons;
	/** The shop button is pressed */
	private boolean shopRequested;
	/** Current tip */
	private int tipIndex;
	/** Last touch y position */
	private float touchYValue;
	/** First mode button pressed */
	private boolean rightSelected;
	/** Level select hotspots */
	private Region[] boardButtons;
	/** Screen fade alpha. */
	public float fadeAlpha;
	/** Horizontal drag offset of the level page */
	private int dragOffset;
	/** Current level page */
	private int pageIndex;
	/** Drag speed of the level page */
	private float dragVelocity;
	/** Main menu hotspots */
	private Region[] menuItems;
	/** Applying slide in/out */
	private boolean slidingIn;
	/** Applying slide in/out of the product list */
	private boolean slidingOut;
	/** Slide step of the panels */
	private int shopSlideStep;
	/** Slide step of the product list */
	private int listSlideStep;
	/** Board mode, 0 or 1 */
	private int boardMode;
	/** Mode select hotspots */
	private Region[] modeButtons;
	/** Chosen play mode */
	private int onlineMode;
	/** Previous page button pressed */
	private boolean prevPageClicked;
	/** Next page button pressed */
	private boolean nextPageClicked;
	/** Balls atlas */
	public FrameAnimation ballsAtlas;
	/** The menu background atlas */
	public FrameAnimation menuAtlas;
	/** The cover background atlas */
	public FrameAnimation coverAtlas;
	/** Indicates that the promote dialog was already shown. */
	public boolean promoteShown;
	/** Chat locked flag. */
	public boolean chatLocked;
	/** Whether this player hosts the match. */
	public boolean isHost;
	/** Loading atlas */
	public FrameAnimation loadingAtlas;
	/** Logo atlas */
	public FrameAnimation logoAtlas;
    /** The coins of the player. */
    public Coins coins = new Coins();
	/** Chat active flag. */
	public boolean chatActive = true;
	/** Whether the prop buttons work during a multiplayer match. */
	public boolean propsAllowed = true;
	/** Selected product slot */
	private int selectedItemIndex = -1;
	/** Sender ids of the chat lines. */
	public Vector<Integer> chatIds = new Vector<Integer>();
	/** Current screen. */
	public int screenId = 0;
	/** The human readable chat name. */
	public Vector<String> chatNames = new Vector<String>();
	/** The chat message. */
	public Vector<String> chatLines = new Vector<String>();
	/** The pulsating text's alpha. */
	private float pulseAlphaValue = 1.0f;
	/** The pulsating text phase state. */
	private boolean pulseUp = false;
	/** The loading animation alpha */
	private float loadAlpha = 1.0f;
	/** The loading progress */
	public float loadProgress = 0.0f;
	/** The loading alpha phase state. */
	private boolean loadAlphaUp = false;
	/** Indicates that the load progressbar is fully loaded */
	public boolean loadDone = false;
	/** Whether the banner ad was shown on the logo screen */
	boolean bannerShown = false;
	/** Number of balls on the screen. */
	private int ballCount = 5;
	/** Base rotation offset of the balls */
	private final int ballOffset = 65;
	/** Ball speed increase per frame */
	private float ballSpeedValue = 0.05f;
	/** Frames between sparkle spawns */
	private final int sparklePeriod = 8;
	/** Whether the start button moves down */
	private boolean bobbingDown = false;

	/** The slide-in offsets */
	private int[] slideOffsets = new int[]{
			-600,
			-550,
			-500,
			-450,
			-400,
			-350,
			-300,
			-250,
			-200,
			-150,
			-100,
			-50,
			0,
			10,
			20,
			30,
			40,
			50,
			40,
			30,
			20,
			10,
			0,
	};
	/** Selected shop slot */
	private int selectedShopIndex = -1;
	/** Shop page value */
	private int shopPageValue = 0;
	/** Shop page count */
	private int shopPageCount = 4;
	/** Level page count */
	private int pageCount = 11;
	/** Selected menu item */
	private int selectedMenu = -1;
	/** Logo screen frame counter */
	private int introTimer = 0;
	/** Rotated touch position */
	private float[] touchPoint = new float[2];
	/** The container screen. */
	public JungleScreen activity;
    /** The platform bridge. */
    public PlatformBridge platform;
	/** The floating particles position and attributes */
	private float[][] particleData;
	/** Current day number */
	public int dayNumber;
	/** The start button was pressed, play its animation. */
	private boolean startRequested;

	/**
	 * Constructor.
	 * 
	 * @param activity the parent screen
	 */
	public Screen(final JungleScreen activity)
	{
		this.activity = activity;
	    // Publishes this object as the static instance, so the most recently constructed Screen is
	    // the one reached through it.
	    instance = this;
	    this.platform = JungleGame.instance2.platform;
		// Ten floating particles with five values each: x, y, fall speed, horizontal drift and
		// rotation, filled by initParticle and stepped in drawMenuBackground.
		particleData = new float[10][5];
		/** Date and time object. */
		Date d = new Date();
		if (GameSession.startDay == 0)
		{
			// This is a day count with 30-day months. For example, getYear() 100, getMonth() 2 and
			// getDate() 5 give 36500 + 60 + 5 = 36565. It is only set when startDay is 0.
			GameSession.startDay = d.getYear() * 365 + d.getMonth() * 30 + d.getDate();
		}
		// checkRate compares this against lastRateDay, which it stores using the same formula, so
		// both must stay identical.
		dayNumber = d.getYear() * 365 + d.getMonth() * 30 + d.getDate();
		// Every cell starts locked (-1) before the save is read; loadSave then overwrites the
		// first entries if a save exists.
		for (int i = 0; i < GameSession.cellStates.length; i++)
		{
			GameSession.cellStates[i] = -1;
		}
		// Fills cellFlags in groups of three per level with the threshold rows in reverse order,
		// row 2 first and row 0 last; the group for level i starts at i * 3. A save read next
		// replaces these values.
		for (int i = 0; i < LevelData.starThresholds[0].length; i++)
		{
			GameSession.cellFlags[0 + i * 3] = LevelData.starThresholds[2][i];
			GameSession.cellFlags[1 + i * 3] = LevelData.starThresholds[1][i];
			GameSession.cellFlags[2 + i * 3] = LevelData.starThresholds[0][i];
		}
		// unlock the first three levels
		int numItemsUnlocked = 0;
		// Loading comes after the defaults above, so a saved game replaces them, while a missing
		// or unreadable save leaves them in place.
		loadSave();
		// Walks cells in LevelData.cellIndex order until three are playable: a cell at 0 counts, a
		// locked -1 cell is set to 0 and counts, and a cell above 0 is passed over without
		// counting. For example, states [2, -1, 0, -1] in that order unlock the second, count the
		// third and unlock the fourth.
		for (int i = 0; i < GameSession.cellStates.length; i++)
		{
			if (numItemsUnlocked >= 3)
			{
				// Leaving early skips the final assignment below, which a new object does not need
				// since boolean fields start false.
				return;
			}
			if (GameSession.cellStates[LevelData.cellIndex[i]] == 0)
			{
				numItemsUnlocked++;
			}
			else if (GameSession.cellStates[LevelData.cellIndex[i]] == -1)
			{
				GameSession.cellStates[LevelData.cellIndex[i]] = 0;
				numItemsUnlocked++;
			}
		}
		startRequested = false;
	}

	/**
	 * Draws the current screen.
	 * 
	 * @param cc the drawing context
	 */
	@Override
	public void draw(DrawContext cc, float x, float y)
	{
		// Each case draws one screen; most first draw the menu background, so its ball animation,
		// particles and shared fade keep running under the panels.
		switch (screenId)
		{
			case 0:
				drawLogoSplash(cc);
				break;
			case 1:
				drawMenuBackground(cc);
				for (int i = 0; i < particles.size(); i++)
				{
					particles.get(i).draw(cc);
				}
				// Bobs the start button between -10 and 10: the offset grows by 0.2 per frame
				// until 10, then shrinks by 0.3 per frame until -10, so a full cycle takes about
				// 100 + 67 frames.
				if (bobbingDown)
				{
					bounceOffset += 0.2f;
					if (bounceOffset > 10)
					{
						bounceOffset = 10;
						bobbingDown = false;
					}
					// Leaving here keeps the shrinking step below from undoing this frame's
					// growth.
					break;
				}
				bounceOffset -= 0.3f;
				if (bounceOffset < -10)
				{
					bounceOffset = -10;
					bobbingDown = true;
				}
				break;
			case 2:
				drawMenuBackground(cc);
				drawBoard(cc);
				break;
			case 3:
				drawMenuBackground(cc);
				drawShop(cc);
				break;
			case 4:
				drawMenuBackground(cc);
				drawBannerPanel(cc);
				break;
			case 5:
				drawMenuBackground(cc);
				drawModeSelect(cc);
				break;
			case 6:
				drawMenuBackground(cc);
				drawShop(cc);
				drawProductList(cc);
				break;
			case 7:
				drawMenuBackground(cc);
				drawModeSelectAlt(cc);
				break;
			case 8:
				drawBoard(cc);
				drawNothing(cc);
				break;
			default:
				break;
		}
	}

    /**
     * Draw the level select background and the interactive tiles.
     */
    private void drawBoard(DrawContext cc)
	{
		// Until the loading bar fills, drawCoverFade draws only the loading overlay and returns
		// false, so neither the board nor its drag, fade and pulse state is stepped during that
		// time.
		if (!drawCoverFade(cc))
		{
			return;
		}
		int[] cellArray;
		// Frame 24 is the board background whose regions loadAtlases stored as boardButtons: 0 to
		// 8 are the level tiles, 9 to 19 the page dots, 21 the back button, 22 the coin label and
		// 23 the mode header.
		menuAtlas.frame(24).drawFixed(cc);
		// Paging reacts only on the board itself; on the chat screen (8) the board is drawn with
		// its page frozen.
		if (screenId == 2)
		{
			// While a drag runs, the page follows the finger directly, and snapped is cleared so
			// the next release may flip the page once more.
			if (GameSettings.dragging)
			{
				dragOffset = (int) (GameSettings.dragEndX - GameSettings.dragStartX);
				snapped = false;
			}
			else
			{
				// On release, an offset beyond 15% of a slot width flips the page once. The offset
				// shifts by 85% of a slot so the tiles keep their place on screen. For example,
				// with width 400 a release at +80 passes 60, the offset becomes 80 - 340 =
				// -260 and the page goes back one; page 0 wraps to 10.
				if (!snapped && dragOffset > 0.15f * GameSettings.width)
				{
					dragOffset -= 0.85f * GameSettings.width;
					pageIndex = (pageIndex + pageCount - 1) % pageCount;
					snapped = true;
				}
				else if (!snapped && dragOffset < 0.15f * -GameSettings.width)
				{
					dragOffset += 0.85f * GameSettings.width;
					pageIndex = (pageIndex + pageCount + 1) % pageCount;
					snapped = true;
				}
				// After any flip the offset eases back toward 0: each frame removes half of what
				// is left, raised to 5 when that half is below 5, otherwise capped at the release
				// speed. For example, an offset of 100 with speed 30 moves by 30, leaving 70.
				int dragValue = (int) Math.abs(dragVelocity);
				if (dragOffset > 0)
				{
					dragValue = (int) (0.5f * dragOffset);
					if (dragValue < 5)
					{
						dragValue = 5;
					}
					else if (dragValue > (int) Math.abs(dragVelocity))
					{
						dragValue = (int) Math.abs(dragVelocity);
					}
					dragOffset -= dragValue;
					if (dragOffset < 0)
					{
						dragOffset = 0;
					}
				}
				else if (dragOffset < 0)
				{
					// Mirror of the branch above for a leftward offset, with every sign flipped
					// and the clamp stopping at 0 from below.
					dragValue = (int) (0.5f * dragOffset);
					if (dragValue > -5)
					{
						dragValue = -5;
					}
					else if (dragValue < -(int) Math.abs(dragVelocity))
					{
						dragValue = -(int) Math.abs(dragVelocity);
					}
					dragOffset -= dragValue;
					if (dragOffset > 0)
					{
						dragOffset = 0;
					}
				}
			}
		}
		// Mode 0 reads neighbour pages from cellStates and mode 1 from cellTypes; the header at
		// region 23 shows frames 20 and 21 for mode 0 or 22 and 23 for mode 1.
		if (boardMode == 0)
		{
			cellArray = GameSession.cellStates;
			menuAtlas.frame(20).draw(cc, boardButtons[23].centerX(), boardButtons[23].centerY());
			menuAtlas.frame(21).draw(cc, boardButtons[23].centerX(), boardButtons[23].centerY());
		}
		else
		{
			cellArray = GameSession.cellTypes;
			menuAtlas.frame(22).draw(cc, boardButtons[23].centerX(), boardButtons[23].centerY());
			menuAtlas.frame(23).draw(cc, boardButtons[23].centerX(), boardButtons[23].centerY());
		}
		// draw boxes and tags
		for (int j = 0; j < 9; j++)
		{
			// Neighbour pages are drawn one width away, or one height in hardMode.
			int pageWidth = GameSettings.width;
			if (GameSession.hardMode)
			{
				pageWidth = GameSettings.height;
			}
			// Nine tiles per page: tile j of page p is level p * 9 + j, looked up through
			// LevelData.cellIndex to find its slot in the cell arrays. For example, page 2 tile 4
			// reads cellIndex[22].
			if (boardMode == 1)
			{
				// In mode 1 a tile whose cellTypes value is above 0 shows frame 70, 71 or 72 for
				// types 1, 2 and 3, plus the pulsing overlay 77 if its cellStates value is also
				// above 0; other tiles show 25 when cellStates is above 0, else 27.
				if (boardMode == 1 && GameSession.cellTypes[LevelData.cellIndex[pageIndex * 9 + j]] > 0)
				{
					if (GameSession.cellTypes[LevelData.cellIndex[pageIndex * 9 + j]] == 1)
					{
						menuAtlas.frame(70).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					else if (GameSession.cellTypes[LevelData.cellIndex[pageIndex * 9 + j]] == 2)
					{
						menuAtlas.frame(71).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					else if (GameSession.cellTypes[LevelData.cellIndex[pageIndex * 9 + j]] == 3)
					{
						menuAtlas.frame(72).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					if (GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] > 0)
					{
						// The overlay uses the shared pulse alpha, then the color goes back to
						// opaque white so later draws are not faded.
						cc.setColor(1f, 1f, 1f, pulseAlphaValue);
						menuAtlas.frame(77).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
						cc.setColor(1f, 1f, 1f, 1f);
					}
				}
				else
				{
					if (GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] > 0)
					{
						menuAtlas.frame(25).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					else
					{
						menuAtlas.frame(27).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
				}
			}
			else
			{
				// In mode 0 any cell at 0 or above is open: 0 draws frame 25 and 1 to 3 draw
				// frames 70 to 72, with the pulse overlay for values above 0; cells below 0 draw
				// 27.
				if (boardMode == 0 && GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] >= 0)
				{
					if (GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] == 0)
					{
						menuAtlas.frame(25).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					else if (GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] == 1)
					{
						menuAtlas.frame(70).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					else if (GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] == 2)
					{
						menuAtlas.frame(71).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					else if (GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] == 3)
					{
						menuAtlas.frame(72).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
					}
					if (GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + j]] > 0)
					{
						cc.setColor(1f, 1f, 1f, pulseAlphaValue);
						menuAtlas.frame(77).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
						cc.setColor(1f, 1f, 1f, 1f);
					}
				}
				else
				{
					menuAtlas.frame(27).draw(cc, boardButtons[j].centerX() + dragOffset - 2, boardButtons[j].centerY());
				}
			}
			// Frame 34 marks a paid level; cellMarked is indexed by the level position itself, not
			// through cellIndex.
			if (LevelData.cellMarked[pageIndex * 9 + j])
			{
				menuAtlas.frame(34).draw(cc, boardButtons[j].centerX() + dragOffset - 3, boardButtons[j].centerY());
			}

			// A leftward offset reveals the next page one pageWidth to the right, drawn from
			// cellArray with the mode 0 frame rules. The index wraps, so page 10 is followed by
			// page 0.
			if (dragOffset < 0)
			{
				if (cellArray[LevelData.cellIndex[((pageIndex + 1) % pageCount) * 9 + j]] >= 0)
				{
					if (cellArray[LevelData.cellIndex[((pageIndex + 1) % pageCount) * 9 + j]] == 3)
					{
						menuAtlas.frame(72).draw(cc, boardButtons[j].centerX() + dragOffset + pageWidth - 3, boardButtons[j].centerY());
					}
					else if (cellArray[LevelData.cellIndex[((pageIndex + 1) % pageCount) * 9 + j]] == 2)
					{
						menuAtlas.frame(71).draw(cc, boardButtons[j].centerX() + dragOffset + pageWidth - 3, boardButtons[j].centerY());
					}
					else if (cellArray[LevelData.cellIndex[((pageIndex + 1) % pageCount) * 9 + j]] == 1)
					{
						menuAtlas.frame(70).draw(cc, boardButtons[j].centerX() + dragOffset + pageWidth - 3, boardButtons[j].centerY());
					}
					else if (cellArray[LevelData.cellIndex[((pageIndex + 1) % pageCount) * 9 + j]] == 0)
					{
						menuAtlas.frame(25).draw(cc, boardButtons[j].centerX() + dragOffset + pageWidth - 3, boardButtons[j].centerY());
					}
					if (cellArray[LevelData.cellIndex[((pageIndex + 1) % pageCount) * 9 + j]] > 0)
					{
						cc.setColor(1f, 1f, 1f, pulseAlphaValue);
						menuAtlas.frame(77).draw(cc, boardButtons[j].centerX() + dragOffset + pageWidth - 3, boardButtons[j].centerY());
						cc.setColor(1f, 1f, 1f, 1f);
					}
				}
				else
				{
					menuAtlas.frame(27).draw(cc, boardButtons[j].centerX() + dragOffset + pageWidth - 3, boardButtons[j].centerY());
				}
				if (LevelData.cellMarked[((pageIndex + 1) % pageCount) * 9 + j])
				{
					menuAtlas.frame(34).draw(cc, boardButtons[j].centerX() + dragOffset + pageWidth - 3, boardButtons[j].centerY());
				}
			}
			// A rightward offset reveals the previous page one pageWidth to the left; adding
			// pageCount before the modulo turns page 0 into page 10 instead of -1.
			if (dragOffset > 0)
			{
                if (cellArray[LevelData.cellIndex[((pageIndex + pageCount - 1) % pageCount) * 9 + j]] >= 0)
				{
                    if (cellArray[LevelData.cellIndex[((pageIndex + pageCount - 1) % pageCount) * 9 + j]] == 3)
					{
						menuAtlas.frame(72).draw(cc, boardButtons[j].centerX() + dragOffset - pageWidth - 3, boardButtons[j].centerY());
                    }
                    else if (cellArray[LevelData.cellIndex[((pageIndex + pageCount - 1) % pageCount) * 9 + j]] == 2)
					{
						menuAtlas.frame(71).draw(cc, boardButtons[j].centerX() + dragOffset - pageWidth - 3, boardButtons[j].centerY());
                    }
                    else if (cellArray[LevelData.cellIndex[((pageIndex + pageCount - 1) % pageCount) * 9 + j]] == 1)
					{
						menuAtlas.frame(70).draw(cc, boardButtons[j].centerX() + dragOffset - pageWidth - 3, boardButtons[j].centerY());
                    }
                    else if (cellArray[LevelData.cellIndex[((pageIndex + pageCount - 1) % pageCount) * 9 + j]] == 0)
					{
						menuAtlas.frame(25).draw(cc, boardButtons[j].centerX() + dragOffset - pageWidth - 3, boardButtons[j].centerY());
					}
                    if (cellArray[LevelData.cellIndex[((pageIndex + pageCount - 1) % pageCount) * 9 + j]] > 0)
					{
						cc.setColor(1f, 1f, 1f, pulseAlphaValue);
						menuAtlas.frame(77).draw(cc, boardButtons[j].centerX() + dragOffset - pageWidth - 3, boardButtons[j].centerY());
						cc.setColor(1f, 1f, 1f, 1f);
					}
				}
				else
				{
					menuAtlas.frame(27).draw(cc, boardButtons[j].centerX() + dragOffset - pageWidth - 3, boardButtons[j].centerY());
				}
                if (LevelData.cellMarked[((pageIndex + pageCount - 1) % pageCount) * 9 + j])
				{
					menuAtlas.frame(34).draw(cc, boardButtons[j].centerX() + dragOffset - pageWidth - 3, boardButtons[j].centerY());
				}
			}
			// Labels read page-tile, both counted from 1, such as 3-5 for page index 2 and tile
			// index 4.
			JungleScreen.drawShadowedText(cc, (pageIndex + 1) + "-" + (j + 1), boardButtons[j].centerX() + dragOffset - 5, 100 + boardButtons[j].y,
					17, 0, 0x40ff00,
					GameSettings.largeFont.sized(28));
			// price of a paid level
			if (LevelData.cellMarked[pageIndex * 9 + j])
			{
				// Two pages share each price, so page index 5 reads chapterPrices[2].
				String str = GameSession.chapterPrices[pageIndex / 2] + " G";
				float x = boardButtons[j].centerX();
				JungleScreen.drawShadowedText(cc, str, dragOffset + x, boardButtons[j].y + 8,
						17, 0, 0xffffff,
						JungleScreen.font.sized(20));
			}
			if (dragOffset < 0)
			{
				if (LevelData.cellMarked[((pageIndex + 1) % pageCount) * 9 + j])
				{
					// Here % and / have the same precedence and run left to right, so the price
					// index is ((pageIndex + 1) % pageCount) / 2.
					JungleScreen.drawShadowedText(cc, GameSession.chapterPrices[(pageIndex + 1) % pageCount / 2] + " G",
							pageWidth + (boardButtons[j].centerX() + dragOffset), boardButtons[j].y + 8,
							17, 0, 0xffffff,
							JungleScreen.font.sized(20));
				}
				// Integer addition runs before the string is built: on page 10, (10 + 1) % 11 + 1
				// gives 0 + 1 = 1, so the labels read 1-j.
				JungleScreen.drawShadowedText(cc, (pageIndex + 1) % pageCount + 1 + "-" + (j + 1),
						boardButtons[j].centerX() + dragOffset + pageWidth - 5, 100 + boardButtons[j].y,
						17, 0, 0x40ff00,
						GameSettings.largeFont.sized(28));
			}
			if (dragOffset > 0 && LevelData.cellMarked[((pageIndex + pageCount - 1) % pageCount) * 9 + j])
			{
				JungleScreen.drawShadowedText(cc, GameSession.chapterPrices[(pageIndex + pageCount - 1) % pageCount / 2] + " G",
						boardButtons[j].centerX() + dragOffset - pageWidth, boardButtons[j].y + 8,
						17, 0, 0xffffff,
						JungleScreen.font.sized(20));
			}
			// The previous page's one-based number equals pageIndex itself, with page 0 wrapping
			// to 11; this label is drawn one width to the left whatever the offset.
			int previousPage = pageIndex == 0 ? pageCount : pageIndex;
			JungleScreen.drawShadowedText(cc, previousPage + "-" + (j + 1),
					5 + (boardButtons[j].centerX() + dragOffset - pageWidth), 100 + boardButtons[j].y,
					17, 0, 0x40ff00,
					GameSettings.largeFont.sized(28));
		}

		// Eleven page dots in regions 9 to 19; the dot for the current page uses frame 31, the
		// others frame 30.
		for (int i = 9; i < 20; i++)
		{
			if (pageIndex == i - 9)
			{
				menuAtlas.frame(31).draw(cc, boardButtons[i].centerX() + 40, boardButtons[i].centerY());
			}
			else
			{
				menuAtlas.frame(30).draw(cc, boardButtons[i].centerX() + 40, boardButtons[i].centerY());
			}
		}
		if (screenId == 2)
		{
			menuAtlas.frame(16).draw(cc, boardButtons[21].centerX(), boardButtons[21].centerY());

			// While the back button is held, a second draw in half gray darkens it.
			if (advanceRequested)
			{
				cc.setColor(0.5f, 0.5f, 0.5f, 1f);
				menuAtlas.frame(16).draw(cc, boardButtons[21].centerX(), boardButtons[21].centerY());
				cc.setColor(1f, 1f, 1f, 1f);
			}
		}
		JungleScreen.drawShadowedText(cc, "" + coins, boardButtons[22].x, boardButtons[22].centerY(), 6, 0, 0xffffff,
				JungleScreen.font.sized(20));

		// Fades to black at 0.2 per frame, about five frames to reach 1; only a pending return to
		// the menu (nextScreen 1) acts here, also resetting the loading bar so the next board
		// visit shows it again. Without a transition the black eases out at 0.02 per frame, about
		// 50 frames.
		if (transitioning)
		{
			if (fadeAlpha < 1)
			{
				fadeAlpha = 0.2f + fadeAlpha;
			}
			else
			{
				if (nextScreen == 1)
				{
					transitioning = false;
					fadeAlpha = 1f;
					setScreen(1);
					loadDone = false;
					loadProgress = 0;
				}
			}
		}
		else
		{
			if (fadeAlpha > 0)
			{
				fadeAlpha -= 0.02f;
			}
		}
		// The overlay alpha is capped at 1 in case the stepped value passes it.
		cc.setColor(0.0f, 0.0f, 0.0f, fadeAlpha < 1 ? fadeAlpha : 1f);
		cc.fillRect(-160, 0, 1280, 1440);
		cc.setColor(1f, 1f, 1f, 1f);
		// Pulse alpha shared by the tile overlays swings between 0.5 and 1 at 0.01 per frame, 50
		// frames each way, and is only stepped while the board itself draws.
		if (pulseUp)
		{
			pulseAlphaValue += 0.01f;
			if (pulseAlphaValue >= 1f)
			{
				pulseAlphaValue = 1f;
				pulseUp = false;
			}
		}
		else
		{
			pulseAlphaValue -= 0.01f;
			if (pulseAlphaValue <= 0.5f)
			{
				pulseAlphaValue = 0.5f;
				pulseUp = true;
			}
		}
	}

    /**
     * Draw the sliding banner panel.
     */
    private void drawBannerPanel(DrawContext cc)
	{
		// Backdrop darkness follows the slide step: step 22 of the 23 offsets gives 0.75 * 22 /
		// 23, about 0.72.
		cc.setColor(0, 0, 0, 0.75f * shopSlideStep / slideOffsets.length);
		cc.fillRect(-160, 0, 1280, 1440);
		cc.setColor(1f, 1f, 1f, 1f);
		// While slidingIn is set the step climbs to the last offset, and once it is cleared the
		// step falls back to 0. The offsets run from -600 up past 0 to 50 and back to 0, so the
		// panel overshoots and springs into place.
		if (slidingIn && shopSlideStep < slideOffsets.length - 1)
		{
			shopSlideStep++;
		}
		else if (!slidingIn && shopSlideStep > 0)
		{
			shopSlideStep--;
		}
		// Once slid fully out the panel stops drawing and, if the menu was requested, switches
		// there.
		if (!slidingIn && shopSlideStep == 0)
		{
			if (nextScreen == 1)
			{
				setScreen(1);
			}
			return;
		}
		// The panel and its close button move by the same offset; any touch on this screen closes
		// it, so the hotspot position does not limit the close.
		menuAtlas.frame(18).draw(cc, GameSettings.offsetX + slideOffsets[shopSlideStep], GameSettings.offsetY);
		menuAtlas.frame(16).draw(cc, bannerButtons[0].centerX() + slideOffsets[shopSlideStep], bannerButtons[0].centerY());

		if (advanceRequested)
		{
			cc.setColor(0.5f, 0.5f, 0.5f, 1f);
			menuAtlas.frame(16).draw(cc, bannerButtons[0].centerX() + slideOffsets[shopSlideStep], bannerButtons[0].centerY());
			cc.setColor(1f, 1f, 1f, 1f);
		}
	}

    /**
     * Draw the sliding product list.
     */
    private void drawProductList(DrawContext cc)
	{
		String str;
		float x;
		float y;
		// Same darkening rule as the banner panel, driven by the product list's own step.
		cc.setColor(0, 0, 0, 0.75f * listSlideStep / slideOffsets.length);
		cc.fillRect(-160, 0, 1280, 1440);
		cc.setColor(1f, 1f, 1f, 1f);
		if (slidingOut && listSlideStep < slideOffsets.length - 1)
		{
			listSlideStep++;
		}
		else if (!slidingOut && listSlideStep > 0)
		{
			listSlideStep--;
		}
		// When the list has slid out, it returns to the shop if that was requested; otherwise
		// slidingOut is set so the list slides in. On entry from the shop slidingOut is false and
		// the step is 0, so this branch is what starts the slide-in.
		if (!slidingOut && listSlideStep == 0)
		{
			if (nextScreen == 3)
			{
				setScreen(3);
			}
			else
			{
				slidingOut = true;
			}
			return;
		}
		// The list background moves vertically by the slide offset; its regions are slotButtons,
		// with 0 to 5 the products, 7 the close button and 8 the tip line.
		shopAtlas.frame(10).draw(cc, GameSettings.offsetX, GameSettings.offsetY + slideOffsets[listSlideStep]);
		shopAtlas.frame(7)
				.draw(cc, shopButtons[12].centerX(), shopButtons[12].centerY() + slideOffsets[listSlideStep]);

		if (advanceRequested)
		{
			cc.setColor(0.5f, 0.5f, 0.5f, 1f);
			shopAtlas.frame(7).draw(cc, shopButtons[12].centerX(), shopButtons[12].centerY() + slideOffsets[listSlideStep]);
			cc.setColor(1f, 1f, 1f, 1f);
		}

		// Six product slots; the highlight frame 12 follows the slot held down in touchDown.
		for (int i = 0; i < 6; i++)
		{
			if (selectedItemIndex == i)
			{
				shopAtlas.frame(12).draw(cc, slotButtons[i].centerX(),
						slotButtons[i].centerY() + slideOffsets[listSlideStep]);
			}
			else
			{
				shopAtlas.frame(11).draw(cc, slotButtons[i].centerX(),
						slotButtons[i].centerY() + slideOffsets[listSlideStep]);
			}
			str = Texts.productNames[i];
			x = slotButtons[i].x - 120;
			y = 5 + slotButtons[i].y;
			JungleScreen.drawPlainText(cc, str, x, slideOffsets[listSlideStep] + y,
					20, 0,
					0xffffff, GameSettings.largeFont.sized(24));
			str = Texts.productDetails[i];
			x = slotButtons[i].x - 115;
			y = 35 + slotButtons[i].y;
			JungleScreen.drawPlainText(cc, str, x, slideOffsets[listSlideStep] + y,
					20, 0, 0x40ff00,
					JungleScreen.font.sized(18));
			str = Texts.priceLabel;
			x = slotButtons[i].centerX();
			y = slotButtons[i].centerY();
			JungleScreen.drawPlainText(cc, str, x, slideOffsets[listSlideStep] + y, 3, 0, 0xffffff,
					GameSettings.largeFont.sized(24));
		}
		// tipIndex is picked at random by setScreen(6), so the tip changes with each visit to the
		// list.
		str = Texts.tips[tipIndex];
		x = slotButtons[8].centerX();
		y = slotButtons[8].centerY();
		JungleScreen.drawPlainText(cc, str, x, slideOffsets[listSlideStep] + y, 3, 0, 0xffffff,
				GameSettings.largeFont.sized(24));
		str = "" + coins;
		x = shopButtons[9].x;
		y = shopButtons[9].centerY();
		JungleScreen.drawShadowedText(cc, str, x, slideOffsets[listSlideStep] + y, 6, 0, 0xffffff,
				JungleScreen.font.sized(20));
	}

    /**
     * Draw logo by fading block.
     */
	private void drawLogoSplash(DrawContext c)
	{
		// The flag makes the banner request run only on the first splash frame.
		if (!bannerShown)
		{
			JungleGame.instance2.platform.showBannerAd(true);
			bannerShown = true;
		}
		// Runs on the first frame only, since the timer is raised to 1 at the end of that frame.
		if (introTimer == 0)
        {
            platform.hideLogo();
		}
		c.setColor(0);
		c.fillRect(-160, -160, 1440, 1440);
		c.setColor(-1);
		// Timeline over 200 frames: the logo fades in over frames 0 to 49, stays full until 150,
		// then fades out while a black layer fades in. At frame 175 the logo alpha is 1 - 25 / 50
		// = 0.5 and the black alpha is 1 - 25 / 50 = 0.5.
		if (introTimer > 150)
		{
			c.setColor(1, 1, 1, 1 - (introTimer - 150) / 50f);
			logoAtlas.frame(0).drawFixed(c);
			logoAtlas.frame(1).drawFixed(c);
			c.setColor(1, 1, 1, 1);
			c.setColor(0);
			c.setColor(0, 0, 0, 1 - (200 - introTimer) / 50f);
			c.fillRect(-160, -160, 1440, 1440);
		}
		else if (introTimer < 50)
		{
			c.setColor(1, 1, 1, introTimer / 50f);
			logoAtlas.frame(0).drawFixed(c);
			logoAtlas.frame(1).drawFixed(c);
			c.setColor(1, 1, 1, 1);
		}
		else
		{
			logoAtlas.frame(0).drawFixed(c);
			logoAtlas.frame(1).drawFixed(c);
		}
		c.setColor(1, 1, 1, 1);
		if (introTimer < 200)
		{
			introTimer += 1;
			// platform.laterInit runs once, when the timer reaches 5, after the splash has begun
			// drawing.
			if (introTimer == 5)
			{
				platform.laterInit();
			}
		}
		else
		{
			// At frame 200 the logo sheet is released and cleared before the menu sheets load;
			// show() builds it again on the next visit. setScreen(1) moves off screen 0, so this
			// branch runs once per splash.
			logoAtlas.dispose();
			logoAtlas = null;
			loadAtlases();
			setScreen(1);
			// The promote dialog appears at most once per Screen object.
			if (!promoteShown)
			{
				promoteShown = true;
				platform.showPromoteDialog();
			}
		}
	}

    /**
     * Draw animated balls.
     */
	private void drawBouncingBalls(DrawContext cc)
	{
		// Each moving ball gains 0.05 speed per frame, and a new trajectory step is built from its
		// position with angle argument 45 and that speed; the step's dx and dy move it, and its
		// angle plus 65 rotates the sprite.
		for (int i = 0; i < ballCount; i++)
		{
			// A delay of d holds a ball for d + 1 frames, since it moves only once the count is
			// below 0.
			if (ballDelay[i] < 0)
			{
				ballSpeeds[i] += ballSpeedValue;
				ballTrajectories[i] = GameUtils.trajectory(ballX[i], ballY[i], 45, ballSpeeds[i]);
				ballX[i] += ballTrajectories[i].dx;
				ballY[i] += ballTrajectories[i].dy;
				cc.setColor(-1);
				cc.setFlip(true);
				skillsAtlas.setAnimation(3, -1);
				skillsAtlas.drawRotated(cc, ballX[i], ballY[i], (float) (ballTrajectories[i].angle + ballOffset), false, 1, 1);
				cc.setFlip(false);
				// Past its random reset height, between a quarter and half of the screen height,
				// the ball goes back to y = -height / 6 with new speed, x, delay and reset height.
				if (ballY[i] > ballMaxYs[i])
				{
					ballSpeeds[i] = GameUtils.randomRange(6, 10);
					ballX[i] = GameUtils.randomRange(GameSettings.offsetX, GameSettings.offsetX * 3);
					ballY[i] = -GameSettings.height / 6;
                    ballTrajectories[i] = GameUtils.trajectory(ballX[i], ballY[i], 50, ballSpeeds[i]);
					ballDelay[i] = GameUtils.randomRange(0, 180);
					ballMaxYs[i] = GameUtils.randomRange(GameSettings.height / 4, GameSettings.height / 2);
				}
			}
			else
			{
				ballDelay[i] -= 1;
			}
		}
	}

	/**
	 * Dispose arrays for animated balls.
	 */
	private void releaseBallArrays()
	{
		// hide() calls this and show() rebuilds the arrays through initBalls, so drawBouncingBalls
		// must only run between show and hide.
		ballX = null;
		ballY = null;
		ballMaxYs = null;
		ballTrajectories = null;
		ballDelay = null;
		ballSpeeds = null;
	}

	/**
	 * Draw menu background with buttons, particles and fade.
	 */
	private void drawMenuBackground(DrawContext cc)
	{
		// Frame 0 is the menu background whose regions became menuItems in loadAtlases.
		menuAtlas.frame(0).drawFixed(cc);

		drawBouncingBalls(cc);
		// Seven buttons in menuItems 0 to 6: the held one (selectedMenu) uses frame i + 8 instead
		// of i + 1, and button 0, the start button, is moved by bounceOffset.
		for (int i = 0; i < 7; i++)
		{
			if (selectedMenu != i)
			{
				if (i == 0)
				{
					menuAtlas.frame(i + 1).draw(cc, menuItems[i].centerX(), menuItems[i].centerY() + bounceOffset);
				}
				else
				{
					menuAtlas.frame(i + 1).draw(cc, menuItems[i].centerX(), menuItems[i].centerY());
				}
			}
			else
			{
				if (i == 0)
				{
					menuAtlas.frame(i + 8).draw(cc, menuItems[i].centerX(), menuItems[i].centerY() + bounceOffset);
				}
				else
				{
					menuAtlas.frame(i + 8).draw(cc, menuItems[i].centerX(), menuItems[i].centerY());
				}
			}
			if (!GameSettings.soundEnabled)
			{
				// Frame 15 over button 3 shows that sound is off.
				menuAtlas.frame(15).draw(cc, menuItems[3].centerX(), menuItems[3].centerY());
			}
		}
		// coverAtlas plays animation 1 in regions 7 and 8; being a separate copy of the sheet, it
		// does not disturb menuAtlas's start animation below.
		coverAtlas.setAnimation(1, -1);
		coverAtlas.draw(cc, menuItems[7]);
		coverAtlas.draw(cc, menuItems[8]);
		spawnSparkle(cc);
		// After the start button is released, menuAtlas plays animation 2 over it, and when that
		// reaches frame 9 the mode select screen (5) opens.
		if (startRequested)
		{
			menuAtlas.setAnimation(2, 1);
			cc.setFlip(true);
			menuAtlas.draw(cc, 3 + menuItems[0].centerX(), menuItems[0].centerY() + bounceOffset);
			cc.setFlip(false);
			if (menuAtlas.currentFrame == 9)
			{
				startRequested = false;
				setScreen(5);
			}
		}
		menuAtlas.frame(79).draw(cc, menuItems[9].centerX(), menuItems[9].centerY());
		// Each particle moves by its drift and its y drops by its fall speed; its scale 0.2 + y /
		// 200 shrinks as it falls, such as 1.7 at y 300 and 0.2 at y 0, where it respawns.
		for (int i = 0; i < particleData.length; i++)
		{
			particleData[i][0] += particleData[i][3];
			particleData[i][1] -= particleData[i][2];
			menuAtlas.frame(54).draw(cc, particleData[i][0], particleData[i][1], particleData[i][4], false,
					0.2f + particleData[i][1] / 200, 0.2f + particleData[i][1] / 200);
			if (particleData[i][1] <= 0)
			{
				initParticle(i);
			}
		}
		// The board and the mode select screens step and draw their own fade.
		if (screenId == 2 || screenId == 5 || screenId == 7)
		{
			return;
		}
		// The remaining screens share this fade: up 0.2 per frame during a transition, down 0.02
		// per frame otherwise, never below the first step under 0.
		if (transitioning)
		{
			if (fadeAlpha < 1)
			{
				fadeAlpha += 0.2f;
			}
		}
		else
		{
			if (fadeAlpha > 0)
			{
				fadeAlpha -= 0.02f;
			}
		}
		cc.setColor(0.0f, 0.0f, 0.0f, fadeAlpha < 1 ? fadeAlpha : 1f);
		cc.fillRect(-160, 0, 1280, 1440);
		cc.setColor(1f, 1f, 1f, 1f);
	}

	/**
	 * Init animated balls by re-creating arrays and initializing the data source.
	 */
	private void initBalls()
	{
		// Arrays are sized by ballCount (5); each ball starts at y 0 with a random x between
		// offsetX and three times offsetX, a speed of 6 to 10 and a delay of 0 to 180 frames.
		ballX = new float[ballCount];
		ballY = new float[ballCount];
		ballMaxYs = new float[ballCount];
		ballTrajectories = new GameUtils.Trajectory[ballCount];
		ballDelay = new int[ballCount];
		ballSpeeds = new float[ballCount];
		for (int i = 0; i < ballCount; i++)
		{
			ballSpeeds[i] = GameUtils.randomRange(6, 10);
			ballX[i] = GameUtils.randomRange(GameSettings.offsetX, GameSettings.offsetX * 3);
			ballY[i] = -GameSettings.height / 6;
			ballY[i] = 0;
            ballTrajectories[i] = GameUtils.trajectory(ballX[i], ballY[i], 50, ballSpeeds[i]);
			ballDelay[i] = GameUtils.randomRange(0, 180);
			ballMaxYs[i] = GameUtils.randomRange(GameSettings.height / 4, GameSettings.height / 2);
		}
	}

	/** Draws the mode select panel. */
	private void drawModeSelect(DrawContext cc)
	{
		// This panel only slides in; leaving goes through the fade below instead of a slide out.
		// The backdrop is drawn while slidingIn stays set from setScreen.
		if (slidingIn)
		{
			cc.setColor(0, 0, 0, 0.75f * shopSlideStep / slideOffsets.length);
			cc.fillRect(-160, 0, 1280, 1440);
			cc.setColor(1f, 1f, 1f, 1f);
			if (shopSlideStep < slideOffsets.length - 1)
			{
				shopSlideStep++;
			}
		}
		menuAtlas.frame(19).draw(cc, GameSettings.offsetX, GameSettings.offsetY + slideOffsets[shopSlideStep]);
		menuAtlas.frame(16).draw(cc, modeButtons[2].centerX(), modeButtons[2].centerY() + slideOffsets[shopSlideStep]);

		if (advanceRequested)
		{
			cc.setColor(0.5f, 0.5f, 0.5f, 1f);
			menuAtlas.frame(16).draw(cc, modeButtons[2].centerX(), modeButtons[2].centerY() + slideOffsets[shopSlideStep]);
			cc.setColor(1f, 1f, 1f, 1f);
		}
		// Frames 20 and 21, and 22 and 23, show each mode button idle or held; rightSelected and
		// chatToggled are set in touchDown.
		menuAtlas.frame(rightSelected ? 21 : 20).draw(cc, modeButtons[0].centerX(),
				modeButtons[0].centerY() + slideOffsets[shopSlideStep]);
		menuAtlas.frame(chatToggled ? 23 : 22).draw(cc, modeButtons[1].centerX(),
				modeButtons[1].centerY() + slideOffsets[shopSlideStep]);
		// After about five frames fading to black, nextScreen 2 opens the board, where
		// setScreen(2) stops the transition and leaves the screen fully black to fade out, while
		// nextScreen 1 returns to the menu.
		if (transitioning)
		{
			if (fadeAlpha < 1)
			{
				fadeAlpha = 0.2f + fadeAlpha;
			}
			else
			{
				if (nextScreen == 2)
				{
					setScreen(2);
				}
				else if (nextScreen == 1)
				{
					transitioning = false;
					fadeAlpha = 1f;
					setScreen(1);
				}
			}
		}
		else
		{
			if (fadeAlpha > 0)
			{
				fadeAlpha -= 0.02f;
			}
		}
		cc.setColor(0.0f, 0.0f, 0.0f, fadeAlpha < 1 ? fadeAlpha : 1f);
		cc.fillRect(-160, 0, 1280, 1440);
		cc.setColor(1f, 1f, 1f, 1f);
	}

	/** Draws the alternative mode select panel. */
	private void drawModeSelectAlt(DrawContext cc)
	{
		if (slidingIn)
		{
			cc.setColor(0, 0, 0, 0.75f * shopSlideStep / slideOffsets.length);
			cc.fillRect(-160, 0, 1280, 1440);
			cc.setColor(1f, 1f, 1f, 1f);
			if (shopSlideStep < slideOffsets.length - 1)
			{
				shopSlideStep++;
			}
		}
		menuAtlas.frame(19).draw(cc, GameSettings.offsetX, GameSettings.offsetY + slideOffsets[shopSlideStep]);
		menuAtlas.frame(16).draw(cc, modeButtons[2].centerX(), modeButtons[2].centerY() + slideOffsets[shopSlideStep]);

		if (advanceRequested)
		{
			cc.setColor(0.5f, 0.5f, 0.5f, 1f);
			menuAtlas.frame(16).draw(cc, modeButtons[2].centerX(), modeButtons[2].centerY() + slideOffsets[shopSlideStep]);
			cc.setColor(1f, 1f, 1f, 1f);
		}
		// Same flow as drawModeSelect for screen 7, using frames 40 to 43 for its two buttons.
		menuAtlas.frame(rightSelected ? 41 : 40).draw(cc, modeButtons[0].centerX(),
				modeButtons[0].centerY() + slideOffsets[shopSlideStep]);
		menuAtlas.frame(chatToggled ? 43 : 42).draw(cc, modeButtons[1].centerX(),
				modeButtons[1].centerY() + slideOffsets[shopSlideStep]);
		if (transitioning)
		{
			if (fadeAlpha < 1)
			{
				fadeAlpha = 0.2f + fadeAlpha;
			} 
			else
			{
				if (nextScreen == 2)
				{
					setScreen(2);
				}
				else if (nextScreen == 1)
				{
					transitioning = false;
					fadeAlpha = 1f;
					setScreen(1);
				}
			}
		}
		else
		{
			if (fadeAlpha > 0)
			{
				fadeAlpha -= 0.02f;
			}
		}
		cc.setColor(0.0f, 0.0f, 0.0f, fadeAlpha < 1 ? fadeAlpha : 1f);
		cc.fillRect(-160, 0, 1280, 1440);
		cc.setColor(1f, 1f, 1f, 1f);
	}

	/** Starts the menu music if music is enabled. */
	private void playMenuMusic()
	{
        // Music starts only while the saved music flag is on; the sound toggle in touchUp keeps
        // that flag equal to soundEnabled.
        if (GameSession.musicEnabled)
        {
            MusicManager.play("bgm_menu");
        }
	}

	/** Plays the button sound. */
	private void playButtonSound()
	{
        SoundEffectManager.play("button");
	}

	/** Draws nothing. */
	private void drawNothing(DrawContext cc)
	{
	}

	/** Plays the chat button sound. */
	private void playClickSound()
	{
        SoundEffectManager.play("btn");
	}

    /**
     * Draw the shop panel with its items and prices.
     */
    private void drawShop(DrawContext cc)
	{
		int selectedType;
		String str;
		float x;
		float y;
		// The shop darkens and slides by shopSlideStep, the same step the banner and mode panels
		// use.
		cc.setColor(0, 0, 0, 0.75f * shopSlideStep / slideOffsets.length);
		cc.fillRect(-160, 0, 1280, 1440);
		cc.setColor(1f, 1f, 1f, 1f);
		if (slidingIn && shopSlideStep < slideOffsets.length - 1)
		{
			shopSlideStep++;
		}
		else if (!slidingIn && shopSlideStep > 0)
		{
			shopSlideStep--;
		}
		// Once slid out, the shop opens the menu or the product list. On screen 6 this still runs
		// with the shop slid out and nextScreen 6, so it calls setScreen(6) each frame, which only
		// hides the banner ad and clears the sparkles, and the shop sits at offset -600 behind the
		// list.
		if (!slidingIn && shopSlideStep == 0)
		{
			if (nextScreen == 1)
			{
				setScreen(1);
			}
			else if (nextScreen == 6)
			{
				setScreen(6);
			}
		}
		shopAtlas.frame(0).draw(cc, GameSettings.offsetX, GameSettings.offsetY + slideOffsets[shopSlideStep]);
		// Region 10 uses frame 4 while held and region 11 frame 6; touchUp steps back a page
		// through 10 and forward through 11.
		shopAtlas.frame(nextPageClicked ? 4 : 3).draw(cc, shopButtons[10].centerX(),
				shopButtons[10].centerY() + slideOffsets[shopSlideStep]);
		shopAtlas.frame(prevPageClicked ? 6 : 5).draw(cc, shopButtons[11].centerX(),
				shopButtons[11].centerY() + slideOffsets[shopSlideStep]);
		// The scroll knob sits along region 8 in proportion to the page: with 4 pages, page 2 puts
		// it at 2 / 3 of the region's height.
		shopAtlas.frame(9).draw(cc, shopButtons[8].centerX(),
                shopButtons[8].y + shopPageValue * shopButtons[8].height / (shopPageCount - 1)
						+ slideOffsets[shopSlideStep]);
		shopAtlas.frame(7).draw(cc, shopButtons[12].centerX(), shopButtons[12].centerY() + slideOffsets[shopSlideStep]);

		if (advanceRequested)
		{
			cc.setColor(0.5f, 0.5f, 0.5f, 1f);
			shopAtlas.frame(7).draw(cc, shopButtons[12].centerX(), shopButtons[12].centerY() + slideOffsets[shopSlideStep]);
			cc.setColor(1f, 1f, 1f, 1f);
		}
		// Region 13 opens the product list; frame 13 is drawn over it only while it is held.
		if (shopRequested)
		{
			shopAtlas.frame(13).draw(
					cc,
					shopButtons[13].centerX(),
					shopButtons[13].centerY() + slideOffsets[shopSlideStep]);
		}
		str = Texts.priceLabel;
		x = shopButtons[13].centerX() + 2;
		y = shopButtons[13].centerY();
		JungleScreen.drawPlainText(cc, str, x, slideOffsets[shopSlideStep] + y, 3, 0, 0xffffff,
				JungleScreen.font.sized(20));

		for (int i = 0; i < 4; i++)
		{
			x = shopButtons[i].x;
			y = shopButtons[i].y + slideOffsets[shopSlideStep];
			// Four items per page: item type = slot + page * 4. Types at or above shopItemCount are
			// skipped.
			selectedType = i + shopPageValue * 4;
			if (selectedType < GameSession.shopItemCount)
			{
				// Item types 2 to 6, 12 and 14 draw their icon mirrored.
				if (selectedType != 14 && selectedType != 12 && selectedType != 2
						&& selectedType != 3 && selectedType != 4 && selectedType != 5 && selectedType != 6)
				{
					shopAtlas.animation(selectedType).frame(0)
							.draw(cc, 30 + x, 3 + shopButtons[i].centerY() + slideOffsets[shopSlideStep]);
				}
				else
				{
					cc.setFlip(true);
					shopAtlas.animation(selectedType).frame(0)
							.draw(cc, 30 + x, 3 + shopButtons[i].centerY() + slideOffsets[shopSlideStep]);
					cc.setFlip(false);
				}
				// Pages 0 and 1 hold types 0 to 7: types 0 to 5 are stock items whose count from
				// tileBlockCache replaces the # in the name, and types 6 and 7 show the level of
				// tileBlocks[8] and tileBlocks[9] out of 15 with the bonus percent for that level.
				if (shopPageValue < 2)
				{
					if (selectedType < 6)
					{
						str = Texts.itemNames[shopPageValue * 4 + i].replace(
								"#",
								"" + GameSession.tileBlockCache[shopPageValue * 4 + i]);
						JungleScreen.drawPlainText(cc, str, x + 60,
								y, 20, 0,
								0xffffff, GameSettings.largeFont.sized(28));
						str = Texts.itemDescriptions[shopPageValue * 4 + i];
						JungleScreen.drawPlainText(cc, str, x + 60,
								y + 30,
								20, 0,
								0xffffff, GameSettings.largeFont.sized(20));
					}
					else if (selectedType == 6)
					{
						str = Texts.itemNames[shopPageValue * 4 + i] + "("
								+ (GameSession.tileBlocks[8].get() + 1) + "/15)";
						JungleScreen.drawPlainText(cc, str, x + 60, y, 20, 0, 0xffffff,
								GameSettings.largeFont.sized(28));
						str =
								Texts.itemDescriptions[shopPageValue * 4 + i].replace("###",
										GameSession.bonusPercents[GameSession.tileBlocks[8].get()] + "%");
						JungleScreen.drawPlainText(cc, str, x + 60,
								y + 30, 20, 0,
								0xffffff, GameSettings.largeFont.sized(20));
					}
					else
					{
						str = Texts.itemNames[shopPageValue * 4 + i] + "("
								+ (GameSession.tileBlocks[9].get() + 1) + "/15)";
						JungleScreen.drawPlainText(cc, str, x + 60, y, 20, 0, 0xffffff,
								GameSettings.largeFont.sized(28));
						str =
								Texts.itemDescriptions[shopPageValue * 4 + i].replace("###",
										GameSession.bonusPercents[GameSession.tileBlocks[9].get()] + "%");
						JungleScreen.drawPlainText(cc, str, x + 60,
								y + 30, 20, 0,
								0xffffff, GameSettings.largeFont.sized(20));
					}
				}
				else
				{
					// Pages 2 and 3 map type t to tileBlocks[t - 8], showing its level plus one
					// out of 15; for type 8 the description gets a stage id instead of a percent.
					// For example, page 2 slot 2 is type 10 and reads tileBlocks[2].
					str = Texts.itemNames[shopPageValue * 4 + i] + "("
							+ (GameSession.tileBlocks[shopPageValue * 4 + i - 8].get() + 1) + "/15)";
					JungleScreen.drawPlainText(cc, str, x + 60, y, 20, 0, 0xffffff,
							GameSettings.largeFont.sized(28));
					if (selectedType == 8)
					{
						str =
								Texts.itemDescriptions[shopPageValue * 4 + i].replace("###",
										"" + GameSession.stageIds[GameSession.tileBlocks[selectedType - 8].get()]);
					}
					else
					{
						str =
								Texts.itemDescriptions[shopPageValue * 4 + i].replace("###",
										GameSession.bonusPercents[GameSession.tileBlocks[selectedType - 8].get()] + "%");
					}
					JungleScreen.drawPlainText(cc, str, x + 60,
							y + 30, 20, 0,
							0xffffff, GameSettings.largeFont.sized(20));
				}

				// Price buttons are regions 4 to 7, one under each item slot; the held one uses
				// frame 2, the others frame 1 drawn two units lower.
				x = shopButtons[i + 4].centerX();
				y = shopButtons[i + 4].centerY() + slideOffsets[shopSlideStep];
				if (selectedShopIndex == i)
				{
					shopAtlas.frame(2).draw(cc, x, y);
				}
				else
				{
					shopAtlas.frame(1).draw(cc, x, 2 + y);
				}
				if (shopPageValue < 2)
				{
					if (selectedType < 6)
					{
						// Stock items have a fixed price from bonusValues, indexed by type.
						str = GameSession.bonusValues[selectedType] + "G";
						JungleScreen.drawPlainText(cc, str, x, y, 3, 0, 0xffffff,
								GameSettings.largeFont.sized(28));
					}
					else if (selectedType == 6)
					{
						// The max label shows when the level reaches upgradeLevelCount - 1. Otherwise the
						// next cost is shown.
						str = GameSession.tileBlocks[8].get() == GameSession.upgradeLevelCount - 1 ? Texts.maxLevelLabel
								: GameSession.upgradeCosts[8][GameSession.tileBlocks[8].get()] + "G";
						JungleScreen.drawPlainText(cc, str, x, y, 3, 0, 0xffffff,
								GameSettings.largeFont.sized(28));
					}
					else if (selectedType == 7)
					{
						str =
								GameSession.tileBlocks[9].get() == GameSession.upgradeLevelCount - 1 ? Texts.maxLevelLabel
										: GameSession.upgradeCosts[9][GameSession.tileBlocks[9].get()] + "G";
						JungleScreen.drawPlainText(cc, str, x, y, 3, 0, 0xffffff,
								GameSettings.largeFont.sized(28));
					}
				}
				else
				{
					// For upgrades the cost is indexed by the current level, so level 0 shows
					// upgradeCosts[t - 8][0].
					str =
							GameSession.tileBlocks[selectedType - 8].get() == GameSession.upgradeLevelCount - 1 ? Texts.maxLevelLabel
									: GameSession.upgradeCosts[selectedType - 8][GameSession.tileBlocks[selectedType - 8].get()] + "G";
					JungleScreen.drawPlainText(cc, str, x, y, 3, 0, 0xffffff,
							GameSettings.largeFont.sized(28));
				}
			}
		}
		str = "" + coins;
		x = shopButtons[9].x;
		y = shopButtons[9].centerY();
		JungleScreen.drawShadowedText(cc, str, x, slideOffsets[shopSlideStep] + y, 6, 0, 0xffffff,
				JungleScreen.font.sized(20));
	}

	/** Stops the menu music. */
	private void stopMenuMusic()
	{
		MusicManager.stop("bgm_menu");
	}

	@Override
	public void hide()
	{
		// Leaving this layer drops the ball arrays and stops the menu music once; musicStopped
		// blocks a second stop until show clears it.
		releaseBallArrays();
		if (!musicStopped)
		{
			musicStopped = true;
			stopMenuMusic();
		}
	}

	/**
	 * Maps a touch position onto the rotated screen and stores it in the touch point.
	 */
	public void rotateTouch(float x, float y)
	{
		// In hardMode, touches are turned a quarter turn. For example, with offset (400, 240) and
		// height 800, a touch at (400, 240) maps to (400, 560).
		float rotatedX = x - GameSettings.offsetX + GameSettings.offsetY;
		float rotatedY = y - GameSettings.offsetY + GameSettings.offsetX;
		// Swaps the axes: the new x is the shifted y, and the new y counts down from the height by
		// the shifted x.
		touchPoint[0] = rotatedY;
		touchPoint[1] = GameSettings.height - rotatedX;
	}

	@Override
	public void touchDragged(float x, float y, int pointer)
	{
		if (screenId == 8)
		{
			// Chat rows are 16 units tall, so a region 160 high shows 10 rows; with 25 lines the
			// limit is (25 - 10) * 16 = 240. Dragging moves the scroll by the y change since the
			// last event. With fewer lines than rows the limit is negative and the second check
			// leaves the scroll at 0.
			int visibleLines = (int) (chatButtons[7].height / 16.0f);
			chatScrollMax = (chatLines.size() - visibleLines) * 16;
			chatScroll = touchYValue - y + chatScroll;
			// The scroll stays within 0 and the limit.
			if (chatScroll > chatScrollMax)
			{
				chatScroll = chatScrollMax;
			}
			if (chatScroll < 0)
			{
				chatScroll = 0;
			}
		}
		// Stored on every screen so the next drag measures from here; touchDown also sets it on
		// the chat screen.
		touchYValue = y;
	}

	@Override
	public void keyDown(int keyCode)
	{
		// back key on the main menu
		if (keyCode == Keys.BACK && screenId == 1)
		{
			// The back key exits only from the main menu; other screens ignore it here.
			JungleGame.instance2.platform.exitGame();
		}
	}

	/**
	 * Adds a chat message, wrapped into lines.
	 *
	 * @param id the sender id
	 * @param name the sender name
	 * @param text the message
	 */
	public void addChatMessage(int id, String name, String text)
	{
		// Names longer than 8 characters are cut to 6 plus two dots, so abcdefghi becomes abcdef..
		if (name.length() > 8)
		{
			name = name.substring(0, 6) + "..";
		}
		// The font size is set before wrapping, and the wrap width keeps 80 units of region 7 free
		// beside the text.
		DrawContext.setFont(GameSettings.smallFont.sized(12));
		String[] lines = GameUtils.wrapText(GameSettings.smallFont, text, chatButtons[7].width - 80, " ");
		// The three vectors stay index-aligned: every wrapped line adds one id, one line and one
		// name, with the name only on the first line of a message.
		for (int i = 0; i < lines.length; i++)
		{
			chatIds.add(Integer.valueOf(id));
			chatLines.add(lines[i]);
			if (i == 0)
			{
				chatNames.add(name + ": ");
			}
			else
			{
				chatNames.add("");
			}
		}
		// When the list outgrows the visible rows and the view was within 10 units of the bottom,
		// the limit is recomputed and the view jumps to the newest line; a reader scrolled further
		// up stays put. This only runs while there are at most 100 lines.
		if (chatLines.size() <= 100)
		{
			int visibleLines = (int) (chatButtons[7].height / 16.0f);
			if (chatLines.size() > visibleLines && chatScroll > chatScrollMax - 10)
			{
				chatScrollMax = (chatLines.size() - visibleLines) * 16;
				chatScroll = chatScrollMax;
			}
		}
		// The oldest lines go once there are more than 100.
		while (chatLines.size() > 100)
		{
			// All three vectors drop their first entry together so they stay aligned.
			chatIds.removeElementAt(0);
			chatNames.removeElementAt(0);
			chatLines.removeElementAt(0);
		}
	}

	/** Shows a toast message. */
	public void showToast(String text)
	{
		// Passes the text straight to the platform bridge.
		platform.showToast(text);
	}

	@Override
	public void show()
	{
		// Ball arrays come back here after hide released them. The logo sheet is reloaded on every
		// show, while the menu sheets load now only if the splash is over, because the splash
		// loads them itself when it ends.
		initBalls();
		musicStopped = false;
		if (logoAtlas != null)
		{
			logoAtlas.dispose();
		}
		logoAtlas = new FrameAnimation(AssetPaths.animationPath + "UI_Logo");
		if (screenId != 0)
		{
			loadAtlases();
		}
		playMenuMusic();
		MusicManager.play("bgm_heart", false);
	}

	@Override
	public void touchDown(float x, float y, int pointer)
	{
		int i = 0;
		// The press time feeds dragVelocity in touchUp on the board.
		touchTime = System.currentTimeMillis();
		// In hardMode both touch handlers turn the point first, so hotspots are tested in the
		// turned frame.
		if (GameSession.hardMode)
		{
			rotateTouch(x, y);
			x = touchPoint[0];
			y = touchPoint[1];
		}
		if (screenId == 1)
		{
			// Every region from 0 to 7 is tested, so the last hit wins; selectedMenu 7 matches no
			// case in touchUp.
			for (; i < 8; i++)
			{
				if (menuItems[i].contains(x, y))
				{
					selectedMenu = i;
					playButtonSound();
				}
			}
		}
		else if (screenId == 6)
		{
			// Products are slots 0 to 5, and slot region 7 is the close button.
			for (; i < 6; i++)
			{
				if (slotButtons[i].contains(x, y))
				{
					selectedItemIndex = i;
					playButtonSound();
				}
			}
			if (slotButtons[7].contains(x, y))
			{
				playButtonSound();
				advanceRequested = true;
			}
		}
		else if (screenId == 8)
		{
			touchYValue = y;
			// Touches in regions 4 and 9 set nothing; regions 10 to 13 set their pressed flags,
			// which touchUp clears.
			if (!chatButtons[4].contains(x, y) && !chatButtons[9].contains(x, y))
			{
				if (chatButtons[10].contains(x, y))
				{
					chatSendPressed = true;
					playClickSound();
				}
				else if (chatButtons[11].contains(x, y))
				{
					chatTogglePressed = true;
					playClickSound();
				}
				else if (chatButtons[12].contains(x, y))
				{
					chatBackPressed = true;
					playClickSound();
				}
				else if (chatButtons[13].contains(x, y))
				{
					chatExtraPressed = true;
					playClickSound();
				}
			}
		}
		else if (screenId == 3)
		{
			// Regions 4 to 7 are the price buttons of the four visible items; the slot is stored,
			// not the item type.
			for (; i < 4; i++)
			{
				if (selectedShopIndex < GameSession.shopItemCount && shopButtons[i + 4].contains(x, y))
				{
					selectedShopIndex = i;
					playButtonSound();
				}
			}
			if (shopButtons[10].contains(x, y))
			{
				playButtonSound();
				nextPageClicked = true;
			}
			else if (shopButtons[11].contains(x, y))
			{
				playButtonSound();
				prevPageClicked = true;
			}
			else if (shopButtons[12].contains(x, y))
			{
				playButtonSound();
				advanceRequested = true;
			}
			else if (shopButtons[13].contains(x, y))
			{
				playButtonSound();
				shopRequested = true;
			}
		}
		else if (screenId == 5)
		{
			// Screen 5 arms one of the two mode buttons or the back button; touchUp acts only if
			// the release hits the same one.
			if (modeButtons[0].contains(x, y))
			{
				rightSelected = true;
				playButtonSound();
			}
			else if (modeButtons[1].contains(x, y))
			{
				chatToggled = true;
				playButtonSound();
			}
			else if (modeButtons[2].contains(x, y))
			{
				advanceRequested = true;
				playButtonSound();
			}
		}
		else if (screenId == 7)
		{
			if (modeButtons[0].contains(x, y))
			{
				rightSelected = true;
				playButtonSound();
			}
			else if (modeButtons[1].contains(x, y))
			{
				chatToggled = true;
				playButtonSound();
			}
			else if (modeButtons[2].contains(x, y))
			{
				advanceRequested = true;
				playButtonSound();
			}
		}
		else if (screenId == 2)
		{
			// Only the back button is armed on press; level tiles are judged entirely on release.
			if (boardButtons[21].contains(x, y))
			{
				advanceRequested = true;
				playButtonSound();
			}
		}
		else if (screenId == 4)
		{
			// On the banner panel any touch arms the close, and touchUp closes it wherever the
			// finger lifts.
			advanceRequested = true;
			playButtonSound();
		}
	}

	/**
	 * Draws the loading overlay until the progress bar is full.
	 *
	 * @param cc the drawing context
	 * @return whether loading is done
	 */
	public boolean drawCoverFade(DrawContext cc)
	{
		// The bar grows by 0.005 per frame and fills in 200 frames; the clip width reveals
		// loadFrame2 from the left, such as a quarter of its width at 0.25. loadDone stays true
		// until the board's return to the menu clears it along with the progress.
		if (!loadDone)
		{
			loadDone = false;
			cc.setColor(0, 0, 0, 1);
			cc.fillRect(-160, 0, 1280, 1440);
			cc.setColor(1, 1, 1, loadAlpha);
			cc.drawTexture(loadFrame1, GameSettings.offsetX, GameSettings.offsetY, 3);
			cc.setColor(1, 1, 1, 1);
			// The background texture pulses between alpha 0.5 and 1 at 0.05 per frame.
			if (loadAlphaUp)
			{
				loadAlpha += 0.05f;
				if (loadAlpha >= 1f)
				{
					loadAlpha = 1f;
					loadAlphaUp = false;
				}
			}
			else
			{
				loadAlpha -= 0.05f;
				if (loadAlpha <= 0.5f)
				{
					loadAlpha = 0.5f;
					loadAlphaUp = true;
				}
			}
			loadProgress += 0.005f;
			cc.beginClip(GameSettings.offsetX - 146, 0, (int) (loadFrame2.getWidth() * loadProgress), GameSettings.height);
			cc.drawTexture(loadFrame2, GameSettings.offsetX - 146, GameSettings.offsetY - 43, loadFrame2.getWidth(),
					loadFrame2.getHeight(), 4);
			cc.endClip();
			if (loadProgress >= 1f)
			{
				loadDone = true;
			}
		}
		return loadDone;
	}

	@Override
	public void refresh()
	{
		// The pause flag is only cleared once the splash is past.
		if (screenId != 0 && wasPaused)
		{
			wasPaused = false;
		}
	}

	@Override
	public void touchUp(float x, float y, int pointer)
	{
		if (GameSession.hardMode)
		{
			rotateTouch(x, y);
			x = touchPoint[0];
			y = touchPoint[1];
		}
		// A menu action fires only when the release lands in the region that was pressed.
		if (screenId == 1)
		{
			for (int i = 0; i < 8; i++)
			{
				if (menuItems[i].contains(x, y) && selectedMenu == i)
				{
					switch (selectedMenu)
					{
						case 0:
							// Starting from the menu clears chatOpen, so a board tap later
							// launches its level at once.
							chatOpen = false;
							startRequested = true;
							break;
						case 1:
							platform.showRate();
							break;
						case 2:
							setScreen(3);
							break;
						case 3:
							// One toggle drives both sound and music, and the new value is saved
							// right away.
							GameSettings.soundEnabled = !GameSettings.soundEnabled;
							GameSession.musicEnabled = GameSettings.soundEnabled;
							saveGame();
							if (!GameSession.musicEnabled)
							{
								stopMenuMusic();
								break;
							}
							playMenuMusic();
							break;
						case 4:
							setScreen(4);
							break;
						case 5:
							platform.shareGame();
							break;
						case 6:
							platform.showDetails();
							break;
						default:
							break;
					}
				}
			}
		}
		else if (screenId == 6)
		{
			for (int i = 0; i < 6; i++)
			{
				if (slotButtons[i].contains(x, y) && selectedItemIndex == i)
				{
					// A release on the held product slot calls platform.buy with its slot number,
					// 0 to 5.
					platform.buy(i);
				}
			}
			// The product list slides out from its last step, then drawProductList returns to the
			// shop.
			if (slotButtons[7].contains(x, y))
			{
				// The product list starts sliding out from its last step; drawProductList switches
				// screen when it reaches 0.
				slidingOut = false;
				listSlideStep = slideOffsets.length - 1;
				nextScreen = 3;
			}
		}
		else if (screenId == 3)
		{
			for (int i = 0; i < 4; i++)
			{
				if (shopButtons[i + 4].contains(x, y) && selectedShopIndex == i)
				{
					// Pages 2 and 3 sell upgrades: item = (page - 2) * 4 + slot, so page 3 slot 1
					// is upgrade 5, costing upgradeCosts[item][level]. The last entry of a cost
					// row is the top level, so a level there can no longer be bought.
					if (shopPageValue >= 2)
					{
						int item = (shopPageValue - 2) * 4 + selectedShopIndex;
						if (item < GameSession.upgradeCount
								&& GameSession.tileBlocks[item].get() < GameSession.upgradeCosts[item].length - 1)
						{
							// With enough coins the cost is taken, the level rises by one and the
							// save is written; otherwise the platform's shop dialog opens with the
							// shop message.
							if (coins.get() >= GameSession.upgradeCosts[item][GameSession.tileBlocks[item].get()])
							{
								coins.subtract(GameSession.upgradeCosts[item][GameSession.tileBlocks[item].get()]);
								GameSession.tileBlocks[item].add(1);
								saveGame();
							}
							else
							{
								platform.showEnterShopDialog(Texts.shopDialogMessage);
							}
						}
					}
					else
					{
						// On pages 0 and 1, items 0 to 5 add one to their stock at
						// bonusValues[item], and items 6 and 7 buy levels of tileBlocks[8] and
						// tileBlocks[9].
						int item = shopPageValue * 4 + selectedShopIndex;
						if (item < 6)
						{
							if (coins.get() >= GameSession.bonusValues[item])
							{
								coins.subtract(GameSession.bonusValues[item]);
								GameSession.tileBlockCache[item].add(1);
								saveGame();
							}
							else
							{
								platform.showEnterShopDialog(Texts.shopDialogMessage);
							}
						}
						else if (item == 6 && GameSession.tileBlocks[8].get() < GameSession.upgradeCosts[8].length - 1)
						{
							if (coins.get() >= GameSession.upgradeCosts[8][GameSession.tileBlocks[8].get()])
							{
								coins.subtract(GameSession.upgradeCosts[8][GameSession.tileBlocks[8].get()]);
								GameSession.tileBlocks[8].add(1);
								saveGame();
							}
							else
							{
								platform.showEnterShopDialog(Texts.shopDialogMessage);
							}
						}
						else if (item == 7 && GameSession.tileBlocks[9].get() < GameSession.upgradeCosts[9].length - 1)
						{
							if (coins.get() >= GameSession.upgradeCosts[9][GameSession.tileBlocks[9].get()])
							{
								coins.subtract(GameSession.upgradeCosts[9][GameSession.tileBlocks[9].get()]);
								GameSession.tileBlocks[9].add(1);
								saveGame();
							}
							else
							{
								platform.showEnterShopDialog(Texts.shopDialogMessage);
							}
						}
					}
				}
			}
			// Region 10 steps back and 11 forward through the four pages, wrapping: back from page
			// 0 gives (0 + 4 - 1) % 4 = 3.
			if (shopButtons[10].contains(x, y))
			{
				shopPageValue = (shopPageValue + shopPageCount - 1) % shopPageCount;
			}
			else if (shopButtons[11].contains(x, y))
			{
				shopPageValue = (shopPageValue + 1) % shopPageCount;
			}
			else if (shopButtons[12].contains(x, y))
			{
				// Closing the shop or opening the product list starts the slide out from the last
				// step; drawShop switches screen once it reaches 0.
				slidingIn = false;
				shopSlideStep = slideOffsets.length - 1;
				nextScreen = 1;
			}
			else if (shopButtons[13].contains(x, y))
			{
				slidingIn = false;
				shopSlideStep = slideOffsets.length - 1;
				nextScreen = 6;
			}
		}
		else if (screenId == 5)
		{
			// Opening the board needs press and release on the same mode button; the choice goes
			// to boardMode and the fade in drawModeSelect opens the board.
			if (rightSelected && modeButtons[0].contains(x, y))
			{
				boardMode = 0;
				transitioning = true;
				fadeAlpha = 0;
				nextScreen = 2;
			}
			else if (chatToggled && modeButtons[1].contains(x, y))
			{
				boardMode = 1;
				transitioning = true;
				fadeAlpha = 0;
				nextScreen = 2;
			}
			else if (modeButtons[2].contains(x, y))
			{
				transitioning = true;
				fadeAlpha = 0;
				nextScreen = 1;
			}
		}
		else if (screenId == 8)
		{
			if (!chatButtons[4].contains(x, y) && !chatButtons[9].contains(x, y) && !chatButtons[10].contains(x, y))
			{
				if (chatButtons[11].contains(x, y))
				{
					// The mute toggle works only with an opponent; each switch posts a system line
					// with sender id 3.
					if (hasOpponent)
					{
						if (!chatMuted)
						{
							chatMuted = true;
							addChatMessage(3, "System", Texts.chatToggledOnText);
						}
						else
						{
							chatMuted = false;
							addChatMessage(3, "System", Texts.chatToggledOffText);
						}
					}
					else
					{
						platform.showToast("There is nobody else.");
					}
				}
				else if (chatButtons[12].contains(x, y))
				{
					// Back from the chat returns to the board, and chatOpen stays set, so board
					// taps keep only remembering the level.
					setScreen(2);
				}
				else if (!chatButtons[13].contains(x, y) && chatButtons[14].contains(x, y) && hasOpponent)
				{
				}
			}
		}
		else if (screenId == 7)
		{
			if (rightSelected && modeButtons[0].contains(x, y))
			{
				// Mode 0 makes this player the host and fades to the board like screen 5, while
				// mode 1 picks a level with GameUtils.random(90) and stays on this screen.
				onlineMode = 0;
				transitioning = true;
				fadeAlpha = 0;
				isHost = true;
				nextScreen = 2;
				return;
			}
			if (chatToggled && modeButtons[1].contains(x, y))
			{
				onlineMode = 1;
				isHost = false;
				selectedLevel = GameUtils.random(90);
				return;
			}
			if (modeButtons[2].contains(x, y))
			{
				transitioning = true;
				fadeAlpha = 0;
				nextScreen = 1;
				return;
			}
		}
		else if (screenId == 2)
		{
			// The back button fades to the menu; any other release is treated as a drag end or a
			// tap on a tile.
			if (advanceRequested && boardButtons[21].contains(x, y))
			{
				transitioning = true;
				fadeAlpha = 0;
				nextScreen = 1;
			}
			else
			{
				// Release speed is 40 * offset / press time, with the time capped at 100 ms and
				// the result capped at 50. For example, an offset of -200 after 80 ms gives -100;
				// only positive values are capped, and drawBoard uses the magnitude.
				long elapsed = System.currentTimeMillis() - touchTime;
				long clamped = elapsed > 100L ? 100L : elapsed;
				dragVelocity = 40.0f * dragOffset / clamped;
				if (dragVelocity > 50)
				{
					dragVelocity = 50;
				}
				for (int i = 0; i < 9; i++)
				{
					// a tap, not a drag, on a level tile
					if (Math.abs(GameSettings.dragStartX - x) < 10
							&& Math.abs(GameSettings.dragStartY - y) < 10 && boardButtons[i].contains(x, y))
					{
						// Mode 1 opens only cells whose state is above 0, and mode 0 any cell at 0
						// or above.
						if (boardMode == 1 && GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + i]] > 0
								|| boardMode == 0 && GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + i]] >= 0)
						{
							// A paid level takes its chapter price first; either way a level is
							// selected with world pageIndex / 2 and index level % levelsPerWorld.
							// For example, page 3 tile 2 is level 29 in world 1.
							if (LevelData.cellMarked[pageIndex * 9 + i])
							{
								if (coins.get() >= GameSession.chapterPrices[pageIndex / 2])
								{
									coins.subtract(GameSession.chapterPrices[pageIndex / 2]);
									SoundEffectManager.play("catch_coin");
									activity.gameScreen.selectLevel(pageIndex / 2, (pageIndex * 9 + i) % LevelData.levelsPerWorld, boardMode);
									showToast(Texts.levelBoughtFormat.replace("*", "" + GameSession.chapterPrices[pageIndex / 2]));
									// While the chat view is open, the level is only remembered in
									// selectedLevel; otherwise launchGame starts it.
									if (chatOpen)
									{
										selectedLevel = pageIndex * 9 + i;
									}
									else
									{
										launchGame();
									}
								}
								else
								{
									showToast(Texts.notEnoughGold);
								}
							}
							else
							{
								activity.gameScreen.selectLevel(pageIndex / 2, (pageIndex * 9 + i) % LevelData.levelsPerWorld, boardMode);
								if (chatOpen)
								{
									selectedLevel = pageIndex * 9 + i;
								}
								else
								{
									launchGame();
								}
							}
						}
						// Locked taps show a toast: in mode 1 for state 0 or below, in mode 0 for
						// state below 0.
						if (boardMode == 1 && GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + i]] <= 0)
						{
							showToast(Texts.modeLockedMessage);
						}
						else if (boardMode == 0 && GameSession.cellStates[LevelData.cellIndex[pageIndex * 9 + i]] < 0)
						{
							showToast(Texts.lockedMessage);
						}
					}
				}
			}
		}
		else if (screenId == 4)
		{
			// Any release on the banner panel starts its slide out toward the menu.
			slidingIn = false;
			shopSlideStep = slideOffsets.length - 1;
			nextScreen = 1;
		}
		// Releases that reach this point clear all pressed flags and selections, so a press counts
		// for one release only.
		chatSendPressed = false;
		chatTogglePressed = false;
		chatBackPressed = false;
		chatExtraPressed = false;
		rightSelected = false;
		chatToggled = false;
		nextPageClicked = false;
		prevPageClicked = false;
		advanceRequested = false;
		shopRequested = false;
		selectedMenu = -1;
		selectedShopIndex = -1;
		selectedItemIndex = -1;
	}

	/**
	 * Places a floating particle at a random position with random speed and rotation.
	 */
	void initParticle(int i)
	{
		// x lies between 10 and 790 and y between 150 and 480; randomRange(10, 21) / 10 gives a
		// fall speed near 1 to 2, and the drift lies near -0.4 to 0.4 per frame.
		particleData[i][0] = RandomUtil.randomRange(10, 790);
		particleData[i][1] = RandomUtil.randomRange(150, 480);
		particleData[i][2] = RandomUtil.randomRange(10, 21) / 10.0f;
		particleData[i][3] = RandomUtil.randomRange(-40, 41) / 100.0f;
		particleData[i][4] = RandomUtil.randomRange(0, 360);
	}

	/**
	 * Spawns a sparkle around the start button every few frames.
	 */
	public void spawnSparkle(DrawContext cc)
	{
		// With period 8 a sparkle is added on ticks 3, 11, 19 and so on, within 120 units of the
		// start button centre; setScreen empties the list when it moves to the menu.
		sparkleTick++;
		if (sparkleTick % sparklePeriod == 3)
		{
			particles.addElement(new JungleSprite(22, menuItems[0].centerX() + RandomUtil.randomRange(-120, 120),
					menuItems[0].centerY() + RandomUtil.randomRange(-120, 120)));
		}
	}

    /**
     * Load the menu, shop and effect atlases and their hotspots.
     */
	public void loadAtlases()
	{
        int i = 0;
        // Ad requests are enabled exactly when the vibrate flag is off.
        if (!GameSession.vibrateEnabled)
        {
            JungleGame.instance2.platform.setEnableAdRequest(true);
        }
        else
        {
            JungleGame.instance2.platform.setEnableAdRequest(false);
        }
		// Showing the menu again (after a level) loads the sheets anew and releases the old ones.
		if (menuAtlas != null)
		{
			menuAtlas.dispose();
			coverAtlas.dispose();
			shopAtlas.dispose();
			loadingAtlas.dispose();
			ballsAtlas.dispose();
			skillsAtlas.dispose();
		}
		// The same atlas is loaded twice so setAnimation() on one instance does not change the
		// other's animation.
		menuAtlas = new FrameAnimation(AssetPaths.animationPath + "UI_Cover", true, true);
		menuAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		coverAtlas = new FrameAnimation(AssetPaths.animationPath + "UI_Cover", true, true);
		coverAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Hotspot arrays come from regions of specific frames, and every draw and touch method
		// indexes into them, so they must be set before screen 1 is drawn or touched.
		menuItems = menuAtlas.frame(0).getRegions();
		modeButtons = menuAtlas.frame(19).getRegions();
		bannerButtons = menuAtlas.frame(18).getRegions();
		boardButtons = menuAtlas.frame(24).getRegions();
		chatButtons = menuAtlas.frame(44).getRegions();

		shopAtlas = new FrameAnimation(AssetPaths.animationPath + "UI_Shop", true, true);
		shopAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        shopButtons = shopAtlas.frame(0).getRegions();
        slotButtons = shopAtlas.frame(10).getRegions();
		loadingAtlas = new FrameAnimation(AssetPaths.animationPath + "UI_Loading", true, true);
		loadingAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ballsAtlas = new FrameAnimation(AssetPaths.animationPath + "Balls", true, true);
		skillsAtlas = new FrameAnimation(AssetPaths.animationPath + "Skills", true, true);
		skillsAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Particles are seeded here so they are already spread out when the menu first appears.
		for (; i < particleData.length; i++)
		{
			initParticle(i);
		}
	}

    /**
     * Advance to the new screen.
     * 
     * @param value the new screen id
     */
    public void setScreen(int value)
    {
        // The banner ad is hidden on every call, even when the screen does not change.
        JungleGame.instance2.platform.showBannerAd(false);
        if (screenId != value)
        {
			screenId = value;
			// Slide panels (3, 4, 5, 7) restart their step at 0, 2 shows the board under a full
			// black layer that then fades out, 6 picks a tip and 8 resets the chat with four intro
			// lines, each returning before the sparkles are cleared. Switching to 1, to the
			// current screen or to any other value falls through to clear them.
			if (value != 1)
			{
				if (value == 3 || value == 5 || value == 7)
				{
					slidingIn = true;
					shopSlideStep = 0;
					return;
				}
				if (value == 2)
				{
					transitioning = false;
					fadeAlpha = 1f;
					return;
				}
				if (value == 4)
				{
					slidingIn = true;
					shopSlideStep = 0;
					return;
				}
				if (value == 6)
				{
					tipIndex = GameUtils.random(Texts.tips.length);
					return;
				}
				if (value == 8)
				{
					// Opening chat sets chatOpen, so board taps from now on only remember the
					// level.
					chatOpen = true;
					chatLocked = false;
					chatActive = true;
					hasOpponent = false;
					chatLines.clear();
					chatIds.clear();
					chatNames.clear();
					addChatMessage(3, "System", Texts.chatIntro1);
					addChatMessage(3, "System", Texts.chatIntro2);
					addChatMessage(3, "System", Texts.chatIntro3);
					addChatMessage(3, "System", Texts.chatIntro4);
					return;
				}
			}
		}
		particles.clear();
	}

    /**
     * Loads the saved game state.
     */
    public void loadSave()
	{
        try
        {
            int i;
            // Fresh holders for every level and stock count are made before reading, so a missing
            // or failed load still leaves usable objects; stocks default to 3.
            for (i = 0; i < GameSession.tileBlocks.length; i++)
            {
                GameSession.tileBlocks[i] = new Coins();
            }
            for (i = 0; i < GameSession.tileBlockCache.length; i++)
            {
                GameSession.tileBlockCache[i] = new Coins();
            }
            for (i = 0; i < GameSession.tileBlockCache.length; i++)
            {
                GameSession.tileBlockCache[i].set(3);
            }
            StateWriter file;
            // Only the writer class differs by platform; both use the same folder and name as
            // saveGame.
            if (Gdx.app.getType() == Application.ApplicationType.iOS)
            {
                file = new StateWriter("jungle/temple1/","jungle_temple");
            }
            else
            {
                file = new DesktopStateWriter("jungle/temple1/","jungle_temple");
            }
            try
            {
                // No save yet: the defaults stay in place.
                if (!file.load())
                {
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            // Reads must follow saveGame's write order exactly: cell count, then (state, type)
            // pairs, then (owner, flag) pairs, coins, tileBlocks, tileBlockCache, the sound, music
            // and vibrate flags, lastRateDay, savedBonus and savedLevel. Changing either method
            // alone shifts every later field.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(file.data()));
            // The saved cell count sets how many (state, type) pairs are read and three times as
            // many (owner, flag) pairs, while saveGame writes cellOwners.length of them, so
            // cellOwners must stay three times as long as cellStates.
            int size = in.readInt();
            for (i = 0; i < size; i++)
            {
                GameSession.cellStates[i] = in.readInt();
                GameSession.cellTypes[i] = in.readInt();
            }
            for (i = 0; i < size * 3; i++)
            {
                GameSession.cellOwners[i] = in.readInt();
                GameSession.cellFlags[i] = in.readInt();
            }
            coins.set(in.readInt());
            for (i = 0; i < GameSession.tileBlocks.length; i++)
            {
                GameSession.tileBlocks[i].set(in.readInt());
            }
            for (i = 0; i < GameSession.tileBlockCache.length; i++)
            {
                GameSession.tileBlockCache[i].set(in.readInt());
                // Negative stock counts are raised to 0.
                if (GameSession.tileBlockCache[i].get() < 0)
                {
                    GameSession.tileBlockCache[i].set(0);
                }
            }
            // maxCombo comes from the level of upgrade 9 through scoreTable; saveGame recomputes
            // it the same way.
            GameSession.maxCombo = GameSession.scoreTable[GameSession.tileBlocks[9].get()];
            GameSettings.soundEnabled = in.readBoolean();
            GameSession.musicEnabled = in.readBoolean();
            GameSession.vibrateEnabled = in.readBoolean();
            GameSession.lastRateDay = in.readInt();
            savedBonus = in.readInt();
            savedLevel = in.readInt();
        }
        catch (Exception e)
        {
            // A stream that ends early throws here, leaving every later field at its value from
            // before the call; the exception is only printed.
            e.printStackTrace();
        }
	}

	/**
	 * Saves the game state.
	 */
	public void saveGame()
	{
        int i;
        StateWriter file;
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
        {
            file = new StateWriter("jungle/temple1/","jungle_temple");
        }
        else
        {
            file = new DesktopStateWriter("jungle/temple1/","jungle_temple");
        }
		// Writes the whole state in one pass, in the order loadSave reads it back.
		file.writeInt(GameSession.cellStates.length);
        for (i = 0; i < GameSession.cellStates.length; i++)
        {
            file.writeInt(GameSession.cellStates[i]);
            file.writeInt(GameSession.cellTypes[i]);
        }
        for (i = 0; i < GameSession.cellOwners.length; i++)
        {
            file.writeInt(GameSession.cellOwners[i]);
            file.writeInt(GameSession.cellFlags[i]);
        }
		file.writeInt(coins.get());
        for (i = 0; i < GameSession.tileBlocks.length; i++)
        {
            file.writeInt(GameSession.tileBlocks[i].get());
        }
        for (i = 0; i < GameSession.tileBlockCache.length; i++)
        {
            file.writeInt(GameSession.tileBlockCache[i].get());
        }
        file.writeBoolean(GameSettings.soundEnabled);
        file.writeBoolean(GameSession.musicEnabled);
        file.writeBoolean(GameSession.vibrateEnabled);
        file.writeInt(GameSession.lastRateDay);
        file.writeInt(savedBonus);
        file.writeInt(savedLevel);
        file.save();
        // Kept in step with the upgrade level after every purchase that saves.
        GameSession.maxCombo = GameSession.scoreTable[GameSession.tileBlocks[9].get()];
	}

	/**
	 * Shows the rating dialog when at least three days passed since it was last shown.
	 */
	public void checkRate()
	{
		// lastRateDay holds the day number of the last prompt. For example, a dayNumber of 36565
		// against a stored 36562 shows the prompt and stores today's number.
		if (dayNumber - GameSession.lastRateDay >= 3)
		{
			platform.showRate();
			// The stored day uses the same formula as dayNumber but from a new Date, so it matches
			// unless the day changed since this object was built.
			Date d = new Date();
			GameSession.lastRateDay = d.getYear() * 365 + d.getMonth() * 30 + d.getDate();
			saveGame();
		}
	}

	/**
	 * Starts the selected level unless a level start is already running.
	 */
	public void launchGame()
	{
		// A set adActive flag makes the call do nothing, so repeated taps do not show the game
		// layer twice; the counters reset before the layer is shown.
		if (!LoadState.adActive)
		{
			LoadState.adActive = true;
			LoadState.adCount = 0;
			LoadState.adDelay = 100;
			activity.showLayer(activity.gameScreen, -1, true, true, false);
		}
	}
}
