/*
 * Starts the game in an LWJGL3 window and serves as its platform bridge on the desktop. Every
 * bridge call goes through log, which appends the call to calls and prints it, so the order of
 * calls can be read back afterwards. buy answers itself at once with an unpaid purchase, and a
 * confirm dialog is answered no before showConfirmDialog returns.
 */
package com.bravalix.jungle.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.bravalix.marble.jungle.GameSession;
import com.bravalix.marble.jungle.JungleGame;
import com.bravalix.marble.jungle.LevelData;
import com.bravalix.marble.jungle.PlatformBridge;
import com.bravalix.marble.jungle.Screen;
import com.bravalix.marble.jungle.dialog.ConfirmDialog;

import java.util.Arrays;
import java.util.Vector;

/**
 * Desktop start: an 800x480 LWJGL3 window (480x800 in hard mode) on the game, with this class as
 * its PlatformBridge. Toasts and dialogs are logged (a confirm dialog nobody can answer counts as
 * no); ads, rating, sharing, the store and the game service are phone services, stood in for by a
 * log line. The store answers every buy unpaid: coins come only with purchased(id, true).
 */
public class DesktopLauncher implements PlatformBridge
{
	/** Every bridge call, as logged. */
	public final Vector<String> calls = new Vector<>();
	/**
	 * Null until the first showBannerAd, so that first call is always logged, whatever its value.
	 */
	private Boolean banner;

	public static void main(String[] args)
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Jungle Marbles");
		// hardMode is read only here at launch; changing it later does not resize the window.
		config.setWindowedMode(GameSession.hardMode ? 480 : 800, GameSession.hardMode ? 800 : 480);
		new Lwjgl3Application(new JungleGame(new DesktopLauncher()), config);
	}

	protected void log(String call)
	{
		calls.add(call);
		System.out.println("[desktop] " + call);
	}

	/** The store's answer to buy(id): a paid purchase credits the product's coins and saves. */
	public void purchased(int id, boolean paid)
	{
		log("purchase " + id + (paid ? " paid" : " not paid"));
		if (!paid) return;
		// Needs Screen.instance to exist, and id must index productCoins, or the array access
		// throws.
		Screen.instance.coins.add(LevelData.productCoins[id]);
		Screen.instance.saveGame();
	}

	public void buy(int id)
	{
		log("buy " + id);
		// The purchase is reported unpaid, so buy on its own never credits coins.
		purchased(id, false);
	}

	public void exitGame()
	{
		log("exit");
		Gdx.app.exit();
	}

	public void showToast(String text)
	{
		log("toast: " + text);
	}

	public void showConfirmDialog(String[] params, ConfirmDialog dlg)
	{
		log("confirm: " + Arrays.toString(params) + " -> no");
		// The callback runs synchronously, inside the caller's showConfirmDialog call.
		dlg.onNo();
	}

	public void showEnterShopDialog(String text)
	{
		log("shop dialog: " + text);
	}

	public void submitScore(int score)
	{
		log("score " + score);
	}

	public void notifyEvents(String[] msgs)
	{
		log("event " + Arrays.toString(msgs));
	}

	public void showDetails()
	{
		log("details");
	}

	public void shareGame()
	{
		log("share");
	}

	public void showRate()
	{
		log("rate");
	}

	public void hideLogo()
	{
		log("hide logo");
	}

	/** Logged when it changes (the shop asks again every frame). */
	public void showBannerAd(boolean show)
	{
		// Calls of true, true, false log only "banner true" and then "banner false".
		if (banner == null || banner != show) log("banner " + show);
		banner = show;
	}

	public void showInterstitialAd()
	{
		log("interstitial");
	}

	public void setEnableAdRequest(boolean enable)
	{
		log("ad requests " + enable);
	}

	public void showPromoteDialog()
	{
		log("promote");
	}

	public void init()
	{
		log("init");
	}

	public void laterInit()
	{
		log("later init");
	}
}
