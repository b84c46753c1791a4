/*
 * Tests JungleActivity as the bridge between the game and Android. Each test calls a bridge method
 * from a separate thread, as the GL thread would, then idles the main looper so that the
 * activity's UI work runs. It then checks dialogs, started intents, toasts or logs. Answers meant
 * for the game are queued in the activity's runnables and run only when runPosted drains them,
 * which shows they reach the GL thread and not the UI thread. setUp builds a fresh activity for
 * each test.
 */
package com.pribenia.marble.jungle;

import static com.pribenia.commsdk.PushServerRule.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.bravalix.marble.jungle.JungleGame;
import com.bravalix.marble.jungle.LevelData;
import com.bravalix.marble.jungle.Screen;
import com.bravalix.marble.jungle.dialog.ConfirmDialog;
import com.bravalix.marble.jungle.text.Texts;
import com.pribenia.commsdk.PushServerRule;
import com.pribenia.commsdk.ui.CommonListActivity;
import com.pribenia.commsdk.ui.CommonStartActivity;
import com.pribenia.commsdk.ui.ExitFullDialog;
import com.pribenia.commsdk.ui.FullScreenAdDialog;
import com.pribenia.commsdk.ui.SplashBannerDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The phone app: its start from the start screen, and each PlatformBridge call as the game makes it. */
@RunWith(RobolectricTestRunner.class)
public class JungleActivityTest {
    @Rule
    public PushServerRule rule = new PushServerRule();
    private JungleActivity game;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so each test starts with the game view in place.
        game = Robolectric.buildActivity(JungleActivity.class).setup().get();
    }

    /** A bridge call as the game makes it, on its GL thread; then the UI thread runs what it was handed. */
    private void onGl(Runnable call) throws InterruptedException {
        // Joining before idling makes sure everything the call posted is queued before the looper
        // runs.
        Thread gl = new Thread(call);
        gl.start();
        gl.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the bridge handed back to the GL thread (no surface comes, so libGDX runs none). */
    private void runPosted() {
        // Copies the list before clearing it, so a runnable that posts again lands in the emptied
        // list for a later call and is neither run in this loop nor lost.
        Array<Runnable> posted = new Array<>(game.getRunnables());
        game.getRunnables().clear();
        for (Runnable r : posted) r.run();
    }

    /** The menu (it holds the coins and saves them), on a GL that draws nothing. */
    private Screen menu() {
        // Both GL fields are set before the Screen is built. Every call builds a new Screen, which
        // the store test uses to read coins back as they were saved.
        Gdx.gl = Gdx.gl20 = ShadowAndroidGraphics.gl();
        return new Screen(null);
    }

    @Test
    public void theStartScreenStartsTheGameUnderAHiddenBannerThatTheGameShowsAndHides() throws Exception {
        rule.fetch();
        ActivityController<CommonStartActivity> start = Robolectric.buildActivity(CommonStartActivity.class).setup();
        rule.runPrefetch();
        start.get().findViewById(R.id.exit).performClick();
        start.destroy();
        // The game is built from the intent the start screen launched, as on a real launch.
        game = Robolectric.buildActivity(JungleActivity.class, shadowOf(start.get()).getNextStartedActivity()).setup().get();
        assertSame(game, Gdx.app);
        assertSame(game, JungleGame.instance2.platform);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                game.getPackageManager().getActivityInfo(game.getComponentName(), 0).screenOrientation);
        // The first child of the content view is the layout that holds the GL view and then the
        // banner, in that order.
        ViewGroup layout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
        View banner = layout.getChildAt(1);
        // Card Camp is the first entry of the fetched list.
        assertEquals("Card Camp", ((TextView) banner.findViewById(R.id.title)).getText());
        assertEquals(View.GONE, banner.getVisibility());
        // The visibility change shows only after onGl has idled the looper.
        onGl(() -> game.showBannerAd(true));
        assertEquals(View.VISIBLE, banner.getVisibility());
        onGl(() -> game.showBannerAd(false));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void exitAsksWithAPromotionAndOnlyYesEndsTheApp() throws Exception {
        // No closes the exit dialog and leaves the process alive, while yes kills it.
        onGl(game::exitGame);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitFullDialog && dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        onGl(game::exitGame);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void promotionsShowOverTheGame() throws Exception {
        onGl(game::showPromoteDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashBannerDialog && ShadowDialog.getLatestDialog().isShowing());
        onGl(game::showInterstitialAd);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenAdDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreGamesRatingAndSharingOpenTheirScreens() throws Exception {
        onGl(game::showDetails);
        assertEquals(CommonListActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Rating and sharing both use the app's own market page, built from its package name.
        String market = "market://details?id=com.pribenia.marble.jungle";
        onGl(game::showRate);
        Intent rate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(market, rate.getDataString());
        onGl(game::shareGame);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Jungle Marbles " + market, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toastsEventsAndScoresReachThePhone() throws Exception {
        onGl(() -> game.showToast("There is nobody else."));
        assertEquals("There is nobody else.", ShadowToast.getTextOfLatestToast());
        // The event name and its parameter are logged under the MobclickAgent tag, joined by
        // spaces.
        onGl(() -> game.notifyEvents(new String[] {"fail_level", "level = 07"}));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals("event fail_level level = 07", events.get(events.size() - 1).msg);
        onGl(() -> game.submitScore(1200));
        assertEquals(List.of(1200), game.gameService.scores);
    }

    @Test
    public void confirmDialogAnswersOnceOnTheGlThreadAndCancelIsNo() throws Exception {
        StringBuilder answers = new StringBuilder();
        // Each answer is appended, so the final string shows their order and that none ran twice.
        ConfirmDialog answer = new ConfirmDialog() {
            public void onYes() {
                answers.append("yes ");
            }

            public void onNo() {
                answers.append("no ");
            }
        };
        String[] params = {"Confirm", "The game is not finished, do you still want to quit?", "Yes", "No"};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        // Positive and then negative, each checked for its label: params[2] for positive and
        // params[3] for negative.
        for (int button : buttons) {
            onGl(() -> game.showConfirmDialog(params, answer));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(params[0], shadowOf(dialog).getTitle());
            assertEquals(params[1], shadowOf(dialog).getMessage());
            assertEquals(params[button == DialogInterface.BUTTON_POSITIVE ? 2 : 3], dialog.getButton(button).getText());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        onGl(() -> game.showConfirmDialog(params, answer));
        // Cancelling the dialog counts as no.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", answers.toString()); // not yet: the answers go to the GL thread
        runPosted();
        // The three answers, yes, no and no, run only when runPosted executes them.
        assertEquals("yes no no ", answers.toString());
    }

    @Test
    public void notEnoughCoinsOffersTheCoinPacks() throws Exception {
        // Negative leaves the screen id at 3, while positive moves it to 6, which also remains as
        // nextScreen afterwards.
        Screen menu = menu();
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            menu.setScreen(3); // the shop
            onGl(() -> game.showEnterShopDialog(Texts.shopDialogMessage));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(Texts.shopDialogMessage, shadowOf(dialog).getMessage());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            runPosted();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 6 : 3, menu.screenId);
        }
        assertEquals(6, menu.nextScreen);
    }

    @Test
    public void theStoreAnswersUnpaidAndOnlyAPaidAnswerCreditsAndSavesCoins() throws Exception {
        Screen menu = menu();
        menu.coins.set(100);
        // Product 2 is bought while the billing does not answer paid, so coins stay at 100.
        onGl(() -> game.buy(2));
        runPosted();
        assertEquals(100, menu.coins.get());
        // After answerPaid(true) the next purchase succeeds, but its productCoins[2] credit
        // appears only after runPosted.
        game.billing.answerPaid(true);
        onGl(() -> game.buy(2));
        assertEquals(100, menu.coins.get()); // credited on the GL thread
        runPosted();
        assertEquals(100 + LevelData.productCoins[2], menu.coins.get());
        assertEquals(100 + LevelData.productCoins[2], menu().coins.get()); // as saved
    }

    @Test
    public void packageChecksSeeLaunchersAndInstalledPackages() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG + "cards";
        // getVersionCode reads back this 7 for the installed package and gives 0 for one not
        // installed.
        info.versionCode = 7;
        shadowOf(game.getPackageManager()).installPackage(info);
        // The cases show that the launcher entry decides checkPackage: the app's own package
        // passes with an empty class name, an unknown package passes with this app's
        // CommonStartActivity class, and an installed package with no launcher entry fails.
        assertTrue(game.checkPackage("com.pribenia.marble.jungle", ""));
        assertTrue(game.checkPackage("x.y", CommonStartActivity.class.getName()));
        assertFalse(game.checkPackage(PKG + "cards", "x.y.Main")); // installed, but no launcher entry
        assertTrue(game.checkInstalledPackage(PKG + "cards"));
        assertFalse(game.checkInstalledPackage(PKG + "puzzle"));
        assertEquals(7, game.getVersionCode(PKG + "cards"));
        assertEquals(0, game.getVersionCode(PKG + "puzzle"));
    }
}
