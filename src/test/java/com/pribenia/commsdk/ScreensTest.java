/*
 * Drives the SDK's screens against the local server from PushServerRule. These are the start
 * screen that shows a pushed picture before launching the game, the list of promoted apps, the end
 * dialog, and the APK download path used when no market app is installed. Most tests call
 * rule.fetch first so that a list and pictures are stored; without it, the screens have nothing to
 * promote. Each click queues a started activity, which the helpers read back, and idle moves the
 * clock so that timers and animations fire.
 */
package com.pribenia.commsdk;

import static com.pribenia.commsdk.PushServerRule.PKG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.ui.CommonExampleEndActivity;
import com.pribenia.commsdk.ui.CommonListActivity;
import com.pribenia.commsdk.ui.CommonStartActivity;
import com.pribenia.commsdk.util.AppConfig;
import com.pribenia.marble.jungle.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The start screen, the "more apps" list, the end dialog and APK downloads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public PushServerRule rule = new PushServerRule();

    static String market(String app) {
        return "market://details?id=" + PKG + app;
    }

    /**
     * Pops the next activity the screen started and returns its data URI. The queue is consumed,
     * so each click must be read once and in order.
     */
    static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Moves the clock on in frame-sized steps, so that frames and animations run on the way. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, ms - t)));
        }
    }

    private ActivityController<CommonStartActivity> start() {
        ActivityController<CommonStartActivity> controller = Robolectric.buildActivity(CommonStartActivity.class).setup();
        // Each start screen starts the prefetch service again. It must be run here, or it would be
        // left for the next runPrefetch to find.
        rule.runPrefetch(); // the fetch every start makes
        return controller;
    }

    private void assertGameStarted(ActivityController<CommonStartActivity> controller) {
        // Destroying the start screen must launch the game with an intent naming JungleActivity
        // that carries the launcher category.
        controller.destroy();
        Intent game = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.pribenia.marble.jungle.JungleActivity", game.getComponent().getClassName());
        assertTrue(game.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void startScreenWithoutAPictureGoesStraightToTheGame() {
        // Without a prior fetch there is no full-screen picture, so the screen finishes during
        // setup.
        ActivityController<CommonStartActivity> controller = start();
        assertTrue(controller.get().isFinishing());
        assertGameStarted(controller);
    }

    @Test
    public void startScreenShowsThePictureLinksToTheMarketAndClosesAfterFiveSeconds() {
        // This fetch stores the picture that the start screen then shows as its background.
        rule.fetch();
        ActivityController<CommonStartActivity> controller = start();
        CommonStartActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.mainlay).getBackground() instanceof BitmapDrawable);
        // The background and both buttons all open the market page of Block Puzzle, the first
        // entry of the full-screen list.
        for (int id : new int[] {R.id.mainlay, R.id.googleplay, R.id.free}) {
            activity.findViewById(id).performClick();
            assertEquals(market("puzzle"), opened(activity));
        }
        idle(5000);
        assertFalse(activity.isFinishing()); // tapped: the timer leaves it open
        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        assertGameStarted(controller);

        // A second start with no taps closes itself once five seconds have passed.
        ActivityController<CommonStartActivity> untouched = start();
        assertFalse(untouched.get().isFinishing());
        idle(5000);
        assertTrue(untouched.get().isFinishing());
    }

    @Test
    public void listHidesInstalledAppsPutsTopFirstAndOpensTheMarket() {
        // Cards is installed before the fetch and so is recorded and hidden. The market app comes
        // after the fetch, so taps open market links instead of downloading.
        rule.install(PKG + "cards");
        rule.fetch();
        rule.install("com.android.vending");
        CommonListActivity activity = Robolectric.buildActivity(CommonListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.wallpaperlistview);
        shadowOf(list).populateItems();
        // One of the four entries is installed, which leaves three rows.
        assertEquals(3, list.getCount());
        String[] names = {"Block Puzzle", "Card Camp", "Kart Racer", "Tiny Garden"};
        // The index puts Block Puzzle, the top entry, in row 0 and then skips Card Camp: row 1
        // reads names[2], Kart Racer, and row 2 reads names[3], Tiny Garden.
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i == 0 ? 0 : i + 1], ((TextView) list.getChildAt(i).findViewById(R.id.tvWallpaperName)).getText());
        }
        View icon = list.getChildAt(0).findViewById(R.id.tvWallpaperIcon);
        // Icons load in the background, so the test polls until the first row's background is a
        // bitmap.
        PushServerRule.await(() -> icon.getBackground() instanceof BitmapDrawable);
        shadowOf(list).performItemClick(1);
        assertEquals(market("racer"), opened(activity));
    }

    @Test
    public void withoutAMarketAppTheListDownloadsTheApkThenOffersToInstallIt() throws Exception {
        rule.fetch();
        // No market app is installed here, so tapping a row starts a download instead of opening a
        // link.
        CommonListActivity activity = Robolectric.buildActivity(CommonListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.wallpaperlistview);
        File apk = new File(AppConfig.wallpaperDir, PKG + "puzzle.apk");
        shadowOf(list).performItemClick(0);
        // The download enters progressMap at once and leaves it when done, so an empty map after
        // await means it has finished.
        assertEquals(1, DownloadService.progressMap.size());
        PushServerRule.await(() -> DownloadService.progressMap.isEmpty());
        byte[] served = Files.readAllBytes(new File("stubs/pushserver/files/" + apk.getName()).toPath());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // With the APK already on storage, a second tap shows a dialog instead of downloading
        // again.
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Install
        idle(0);
        // The install intent carries the APK MIME type and a data URI ending in the file name.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith(apk.getName()));
        assertFalse(dialog.isShowing());
        // Overwriting the file with three bytes makes the new download visible: the await holds
        // until the file is longer than three bytes and no download is in progress.
        Files.write(apk.toPath(), new byte[3]);
        shadowOf(list).performItemClick(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // again
        idle(0);
        PushServerRule.await(() -> apk.length() > 3 && DownloadService.progressMap.isEmpty());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // With storage removed, a tap shows a toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(list).performItemClick(1);
        assertEquals("No storage card found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndLinksOpenInANewTaskOutsideActivities() {
        // The URL names a file the server does not serve, so this download fails.
        PushModel missing = new Gson().fromJson("{'wallpaperPackageName':'x.y','wallpaperServerDownloadURL':'http://127.0.0.1:"
                + rule.server.getPort() + "/files/none.apk'}", PushModel.class);
        // The failed download must still leave progressMap, and neither the APK nor its .tmp file
        // may remain.
        DownloadService.startDownload(7, missing);
        PushServerRule.await(() -> DownloadService.progressMap.isEmpty());
        assertFalse(new File(AppConfig.wallpaperDir, "x.y.apk").exists());
        assertFalse(new File(AppConfig.wallpaperDir, "x.y.apk.tmp").exists());

        // openUrl gets the application context, not an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        DownloadService.openUrl(rule.app, market("racer"));
        Intent view = shadowOf(rule.app).getNextStartedActivity();
        assertEquals(market("racer"), view.getDataString());
        assertNotEquals(0, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void backOnAnEndActivityShowsThreePromotionsTopFirst() {
        // Before any fetch there is nothing to promote, so back finishes the activity at once and
        // shows no dialog.
        CommonExampleEndActivity empty = Robolectric.buildActivity(CommonExampleEndActivity.class).setup().get();
        empty.onBackPressed();
        assertTrue(empty.isFinishing()); // nothing to promote
        assertNull(ShadowDialog.getLatestDialog());

        rule.fetch();
        // The market app is installed after the fetch, so it is not recorded, and links then open
        // market pages.
        rule.install("com.android.vending");
        CommonExampleEndActivity activity = Robolectric.buildActivity(CommonExampleEndActivity.class).setup().get();
        activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int[] names = {R.id.tv_name1, R.id.tv_name2, R.id.tv_name3};
        // The top entry, Block Puzzle, comes first, and Card Camp and Kart Racer follow in stored
        // order.
        String[] expected = {"Block Puzzle", "Card Camp", "Kart Racer"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], ((TextView) dialog.findViewById(names[i])).getText());
        }
        dialog.findViewById(R.id.iv_download2).performClick();
        assertEquals(market("racer"), opened(activity));
        // More opens the list screen and no only closes the dialog, while yes on a fresh dialog
        // finishes the activity.
        dialog.findViewById(R.id.more).performClick();
        assertEquals(CommonListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEndDialogShowsThreeOfFourTopPromotions() {
        rule.fetch();
        // The replace depends on the stored JSON spelling isTop with exactly this spacing. With
        // all four entries marked top, the top-first ordering changes nothing, so the first three
        // appear in stored order.
        rule.editStored("\"isTop\": false", "\"isTop\": true");
        CommonExampleEndActivity activity = Robolectric.buildActivity(CommonExampleEndActivity.class).setup().get();
        activity.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        int[] names = {R.id.tv_name1, R.id.tv_name2, R.id.tv_name3};
        String[] expected = {"Card Camp", "Block Puzzle", "Kart Racer"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], ((TextView) dialog.findViewById(names[i])).getText());
        }
    }
}
