/*
 * Boots the marble game on libGDX and hands its input, key and draw callbacks to one JungleScreen.
 * The constructor stores and initializes the platform bridge and publishes itself in a static
 * field that screen code reads. create configures screen size, audio formats, music and sound
 * tables, and builds the screen only at the end, so the input and render callbacks assume create
 * has finished. onLoad picks a portrait or landscape design size from GameSession.hardMode.
 * renderScene updates and draws the screen, and onSceneDrawn draws its overlay in a second batch
 * pass.
 */
package com.bravalix.marble.jungle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.bravalix.marble.core.AssetPaths;
import com.bravalix.marble.core.GameSettings;
import com.bravalix.marble.render.batch.DrawContext;
import com.bravalix.marble.engine.GameLoop;
import com.bravalix.marble.engine.audio.MusicManager;
import com.bravalix.marble.engine.audio.SoundEffectManager;

public class JungleGame extends GameLoop
{
	public JungleScreen screen;
	public PlatformBridge platform;
	/**
	 * Set last in the constructor, after platform.init; JungleScreen reads it to reach the
	 * platform bridge.
	 */
	public static JungleGame instance2;

	public JungleGame(PlatformBridge platform)
	{
		super();
		this.platform = platform;
		// The bridge is initialized before the game stores itself in instance2 or builds anything
		// else.
		platform.init();
		JungleGame.instance2 = this;
	}

	@Override
	public void create()
	{
		super.create();
		// In hard mode the view is rotated a quarter turn, matching the 480x800 portrait design
		// size chosen in onLoad.
		if(GameSession.hardMode) GameLoop.instance.viewCamera.rotate(-90);
    GameSettings.setScreenSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// iOS gets .mp3 files and every other platform .ogg; both managers get the same extension
		// for the names loaded below.
		String ext = Gdx.app.getType() == Application.ApplicationType.iOS ? ".mp3" : ".ogg";
		SoundEffectManager.setExtension(ext);
		MusicManager.setExtension(ext);
		// Six tracks, each with a looping flag matched by position: all loop except the last,
		// bgm_roll.
		MusicManager.load(new String[] {
			 AssetPaths.soundPath + "bgm_danger", AssetPaths.soundPath + "bgm_game0", AssetPaths.soundPath + "bgm_game1", AssetPaths.soundPath + "bgm_heart", 
			AssetPaths.soundPath + "bgm_menu", AssetPaths.soundPath + "bgm_roll"
		}, new boolean[] {
			 true, true, true, true, true, false
		});
		// Indexes 0 to 5 cover exactly the six tracks loaded above.
		for (int i = 0; i < 6; i++)
			MusicManager.setVolume(i, 0.3f);
		SoundEffectManager.load(new String[] {
			 
			AssetPaths.soundPath + "bomb", AssetPaths.soundPath + "button", AssetPaths.soundPath + "catch_coin", AssetPaths.soundPath + "catch_gem", AssetPaths.soundPath + "changeball", AssetPaths.soundPath + "clearsame", 
			AssetPaths.soundPath + "collision", AssetPaths.soundPath + "collision2", AssetPaths.soundPath + "colorcloud", AssetPaths.soundPath + "combo", AssetPaths.soundPath + "depth1", AssetPaths.soundPath
			+ "depth2", AssetPaths.soundPath + "depth3", AssetPaths.soundPath + "depth4", AssetPaths.soundPath + "depth5", AssetPaths.soundPath + "fail", AssetPaths.soundPath + "gap",
			 AssetPaths.soundPath + "lightning", AssetPaths.soundPath + "path", AssetPaths.soundPath + "propaim", AssetPaths.soundPath + "propback", AssetPaths.soundPath + "propfast", AssetPaths.soundPath + "proppause"
			, AssetPaths.soundPath + "proppop", AssetPaths.soundPath + "propslow", AssetPaths.soundPath + "shoot", AssetPaths.soundPath + "staradd", AssetPaths.soundPath + "stone_close", AssetPaths.soundPath + "vic"
			, AssetPaths.soundPath + "btn", AssetPaths.soundPath + "prop", AssetPaths.soundPath + "stars_winfail"
		});
		// One value per sound, matched by position to the 32 names loaded above, so adding or
		// removing a sound means editing both arrays in the same order.
		SoundEffectManager.setLengths(new long[] {
			1625, 371, 2647, 2647, 237, 721, 148, 148, 1381, 963,
			673, 719, 766, 1486, 1764, 2172, 2009, 5038, 1625, 2016,
			2903, 1578, 3363, 3363, 1050, 2786, 1414, 789, 2252, 2623,
			5665, 2000
		});
		SoundEffectManager.setMaxChannels(8);
		// Starts at 2, so the first two sounds, bomb and button, keep their default minimum
		// interval while every later sound gets 350.
		for(int c = 2; c < SoundEffectManager.minIntervals.length; c++) SoundEffectManager.minIntervals[c] = 350;
    for(int i = 0; i < SoundEffectManager.minIntervals.length; i++)
    	SoundEffectManager.setMaxInstances(i, 2);
		// Built last, after audio is set up; until this runs screen is null and the handlers below
		// cannot be used.
		this.screen = new JungleScreen();
	}

	@Override
	public boolean onPress(float touchX, float touchY, int pointer)
	{
		screen.handlePress(touchX, touchY, pointer);
		return false;
	}

	@Override
	public boolean onDrag(float touchX, float touchY, int pointer)
	{
		screen.handleDrag(touchX, touchY, pointer);
		return false;
	}
	@Override
	public boolean onRelease(float touchX, float touchY, int pointer)
	{
		screen.handleRelease(touchX, touchY, pointer);
		return false;
	}
	@Override
	public void onTouchDown(float touchX, float touchY, int pointer)
	{
		screen.handleTouchDown(touchX, touchY, pointer);
	}
	
	@Override
	public void renderScene(DrawContext dc)
	{
		// State is advanced before drawing so each frame shows the updated screen; resetTransform
		// clears any transform left from the previous pass.
		screen.update();
		dc.begin();
		dc.resetTransform();
		screen.render(dc);
		dc.end();
	}
	
	@Override
	public void onKeyDown(int key)
	{
		// Keys go straight to the screen's current layer, not through JungleScreen itself.
		screen.currentLayer.keyDown(key);
	}

	@Override
	public void onKeyUp(int key)
	{
		screen.currentLayer.keyUp(key);
	}

	@Override
	public void onKeyTyped(char key)
	{
		// The layer sees the character before GameLoop's own handling runs.
		screen.currentLayer.keyTyped(key);
		super.onKeyTyped(key);
	}

	@Override
	public void onPointerDrag(float touchX, float touchY, int pointer)
	{
		screen.handlePointerDrag(touchX, touchY, pointer);
	}
	@Override
	public void onPointerUp(float touchX, float touchY, int pointer)
	{
		screen.handlePointerUp(touchX, touchY, pointer);
	}
	@Override
	public void onLoad()
	{
		Gdx.input.setCatchBackKey(true);
		// Hard mode swaps width and height for a portrait layout; viewport and design size are
		// always set to the same pair.
		if(GameSession.hardMode)
		{
			GameSettings.setViewportSize(480, 800);
			GameSettings.setDesignSize(480, 800);
		}
		else
		{
			GameSettings.setViewportSize(800, 480);
			GameSettings.setDesignSize(800, 480);
		}
		GameSettings.autoScale = true;
		GameSettings.autoCenter = true;
		DrawContext.smoothing = true;
		setFps(40);
    GameSettings.setTickRate(50);
		// JungleScreen.onCreate sets this back to false.
		setFollowCamera(true);
	}

	@Override
	public void onSceneDrawn(DrawContext dc)
	{
		// A separate begin/end pass, so the overlay is drawn after the whole scene.
		dc.begin();
		dc.resetTransform();
		screen.renderOverlay(dc);
		dc.end();
	}
  
	@Override
	public void pause()
	{
    
	}

	@Override
	public void resume()
	{
    
	}

	@Override
	public void dispose()
	{
    
	}
}
