/*
 * Declares the calls the game makes into the host platform: scores, purchases, ads, dialogs,
 * sharing and setup. JungleGame calls init once while being constructed, and JungleScreen requests
 * the promote dialog at most once per screen.
 */
package com.bravalix.marble.jungle;

import com.bravalix.marble.jungle.dialog.ConfirmDialog;

public interface PlatformBridge
{
	public void submitScore(int score);
	public void showDetails();
	public void exitGame();
	public void shareGame();
	public void buy(int id);
	public void hideLogo();
	public void showToast(String string);
	public void showBannerAd(boolean bool);
	public void showInterstitialAd();
	public void setEnableAdRequest(boolean bool);
	public void showRate();
	public void showPromoteDialog();
	public void init();
	public void laterInit();
	public void showEnterShopDialog(String string);
	public void notifyEvents(String[] msgs);
	public void showConfirmDialog(String[] params, ConfirmDialog dlg);
}
