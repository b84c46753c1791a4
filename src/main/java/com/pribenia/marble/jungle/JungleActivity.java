/*
 * Hosts the libGDX game in a RelativeLayout with a banner view on top, and answers the game's
 * PlatformBridge calls. The banner is made by init, which runs inside JungleGame's constructor, so
 * it exists before onCreate adds it to the layout. Calls that show something are wrapped in
 * runOnUiThread. Results that change game state are wrapped in postRunnable, so they run on the
 * render thread between frames. A purchase goes from buy through the Billing listener back to
 * purchased.
 */
package com.pribenia.marble.jungle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bravalix.jungle.util.JgAndroidApplication;
import com.bravalix.marble.jungle.JungleGame;
import com.bravalix.marble.jungle.LevelData;
import com.bravalix.marble.jungle.PlatformBridge;
import com.bravalix.marble.jungle.Screen;
import com.bravalix.marble.jungle.dialog.ConfirmDialog;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.ui.CommonListActivity;
import com.pribenia.commsdk.ui.ExitFullDialog;
import com.pribenia.commsdk.ui.FullScreenAdDialog;
import com.pribenia.commsdk.ui.SingleBannerView;
import com.pribenia.commsdk.ui.SplashBannerDialog;
import com.pribenia.services.Billing;
import com.pribenia.services.GameService;
import com.umeng.analytics.MobclickAgent;

/**
 * The phone game, started by CommonStartActivity (meta-data RU_MAIN): the game's libGDX view with
 * the promotion SDK's banner over it, and the game's PlatformBridge. Bridge calls arrive on the GL
 * thread, so those that touch views run on the UI thread; answers that change the game (a confirm
 * dialog's buttons, a paid purchase) go back to the GL thread. The store and the game service are
 * stand-ins (README).
 */
public class JungleActivity extends JgAndroidApplication implements PlatformBridge, Billing.Listener
{
	/**
	 * Both live as long as the activity. billing reports back to this activity through purchased.
	 */
	public final Billing billing = new Billing();
	public final GameService gameService = new GameService();
	/**
	 * Set by init before onCreate reads it, and afterwards only touched on the UI thread.
	 */
	private View banner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		// The JungleGame constructor calls init here, so banner is set before the next line uses
		// it. The game view is added first so that the banner, added later, draws over it.
		layout.addView(initializeForView(new JungleGame(this), new AndroidApplicationConfiguration()));
		layout.addView(banner);
		setContentView(layout);
	}

	/** Runs in JungleGame's constructor, before libGDX is set up: the banner, hidden until asked for. */
	public void init()
	{
		banner = new SingleBannerView(this, 6).getView();
		banner.setVisibility(View.GONE);
	}

	private String marketLink()
	{
		return "market://details?id=" + getPackageName();
	}

	/** The exit dialog with a promotion: yes ends the app, no goes back to the game. */
	@Override
	public void showExitDialog(Activity activity)
	{
		ExitFullDialog dialog = new ExitFullDialog(activity, null, true);
		dialog.setListener(new ExitFullDialog.ExitFullListener()
		{
			public void exitFull()
			{
				// libGDX's exit, which shuts the game loop down and finishes this activity.
				exit();
			}

			// Leaves the game running as it was.
			public void dismissFull()
			{
			}
		});
		dialog.show();
	}

	public void exitGame()
	{
		// Bridge calls come from the GL thread, and dialogs may only be shown from the UI thread.
		runOnUiThread(() -> showExitDialog(this));
	}

	public void showPromoteDialog()
	{
		runOnUiThread(() -> new SplashBannerDialog(this, null, true).show());
	}

	public void showInterstitialAd()
	{
		runOnUiThread(() -> new FullScreenAdDialog(this, null, true).show());
	}

	public void showBannerAd(boolean show)
	{
		// GONE rather than INVISIBLE, so a hidden banner takes no room in the layout.
		runOnUiThread(() -> banner.setVisibility(show ? View.VISIBLE : View.GONE));
	}

	public void showDetails()
	{
		runOnUiThread(() -> startActivity(new Intent(this, CommonListActivity.class)));
	}

	public void showRate()
	{
		runOnUiThread(() -> DownloadService.openUrl(this, marketLink()));
	}

	public void shareGame()
	{
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + marketLink());
		// A null chooser title leaves the system's default title.
		runOnUiThread(() -> startActivity(Intent.createChooser(send, null)));
	}

	/** An analytics event: {event id, label}. */
	public void notifyEvents(String[] msgs)
	{
		// Runs on the calling thread. msgs needs at least two entries, or the indexing throws.
		MobclickAgent.onEvent(this, msgs[0], msgs[1]);
	}

	public void showToast(String text)
	{
		runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
	}

	/** params: title, message, yes and no texts. A dismissed dialog counts as no. */
	public void showConfirmDialog(String[] params, ConfirmDialog dlg)
	{
		// Every answer is posted back to the GL thread, so ConfirmDialog's code runs between
		// frames rather than on the UI thread. A null title, as showEnterShopDialog passes, shows
		// no title.
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(params[0]).setMessage(params[1])
				.setPositiveButton(params[2], (d, which) -> postRunnable(dlg::onYes))
				.setNegativeButton(params[3], (d, which) -> postRunnable(dlg::onNo))
				.setOnCancelListener(d -> postRunnable(dlg::onNo)).show());
	}

	/** Not enough coins in the shop: yes opens the coin packs, as the shop's own button does. */
	public void showEnterShopDialog(String text)
	{
		// With a null title the dialog shows only the message and the localized yes and no texts.
		showConfirmDialog(new String[] {null, text, getString(R.string.sdk_yes), getString(R.string.sdk_no)},
				new ConfirmDialog()
				{
					public void onYes()
					{
						// Runs on the GL thread through showConfirmDialog's postRunnable, so the
						// screen change does not happen in the middle of a frame.
						Screen.instance.nextScreen = 6;
						Screen.instance.setScreen(6);
					}
				});
	}

	public void buy(int id)
	{
		// The store's UI needs the UI thread. This activity is the listener that receives
		// purchased.
		runOnUiThread(() -> billing.purchase(id, this));
	}

	/** The store's answer to buy(id): a paid purchase credits the product's coins and saves. */
	public void purchased(int id, boolean paid)
	{
		// A result with paid false changes nothing.
		if (!paid) return;
		// Coins are added and saved on the GL thread, so the change lands between frames. id
		// indexes LevelData.productCoins, so it must be a valid product index.
		postRunnable(() -> {
			Screen.instance.coins.add(LevelData.productCoins[id]);
			Screen.instance.saveGame();
		});
	}

	public void submitScore(int score)
	{
		// Passed on directly, on the calling thread.
		gameService.submitScore(score);
	}

	/** The phone shows no logo of its own: the start screen (CommonStartActivity) is over by now. */
	public void hideLogo()
	{
	}

	/** The promotions are fetched by the start screen, so there is nothing to start later. */
	public void laterInit()
	{
	}

	/** The promotions come from the SDK's own list: there are no ad requests to switch. */
	public void setEnableAdRequest(boolean enable)
	{
	}
}
