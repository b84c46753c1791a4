/*
 * Tests the exit, exit-full, splash and full-screen dialogs on a fresh Activity after fetching the
 * served list. The class itself is the listener for the dialogs and records each callback in
 * calls; assertClosesOn clicks a button, checks that the dialog closed with the expected calls,
 * then clears the record. Each showing advances a stored position, so within a test the first
 * dialog offers cards and the next one puzzle.
 */
package com.pribenia.commsdk;

import static com.pribenia.commsdk.ScreensTest.idle;
import static com.pribenia.commsdk.ScreensTest.market;
import static com.pribenia.commsdk.ScreensTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.ui.CommonListActivity;
import com.pribenia.commsdk.ui.ExitDialog;
import com.pribenia.commsdk.ui.ExitFullDialog;
import com.pribenia.commsdk.ui.FullScreenAdDialog;
import com.pribenia.commsdk.ui.SplashBannerDialog;
import com.pribenia.marble.jungle.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The exit, splash and full-screen promotion dialogs, rotating through the served list. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest implements ExitDialog.ExitCallback, ExitFullDialog.ExitFullListener, SplashBannerDialog.FullSplashListener {
    @Rule
    public PushServerRule rule = new PushServerRule();
    private Activity host;
    /**
     * Callback names, each followed by a space, in the order they came; compared whole and reset
     * by assertClosesOn.
     */
    private String calls = "";

    @Override
    public void exitFull() {
        calls += "exit ";
    }

    @Override
    public void dismissFull() {
        calls += "dismiss ";
    }

    @Before
    public void setUp() {
        rule.fetch();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows the dialog and confirms it is up, then returns it so a call can chain on.
     */
    private <D extends Dialog> D shown(D dialog) {
        dialog.show();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void assertClosesOn(Dialog dialog, int button, String calls) {
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(calls, this.calls);
        this.calls = "";
    }

    /** Takes Card Camp's banner image, the first app's, out of the stored list. */
    private void dropFirstBanner() {
        // The match includes the quotes and the server's port, so exactly that quoted value
        // becomes an empty one and the dialogs must pass on to the second app.
        rule.editStored("\"http://127.0.0.1:" + rule.server.getPort() + "/files/banner_cards.png\"", "\"\"");
    }

    @Test
    public void exitDialogReportsYesAndNo() {
        ExitDialog dialog = shown(new ExitDialog(host, null, true));
        dialog.setCallback(this);
        // Yes reports exitFull and no reports dismissFull.
        assertClosesOn(dialog, R.id.yes, "exit ");
        dialog = shown(new ExitDialog(host, null, true));
        dialog.setCallback(this);
        assertClosesOn(dialog, R.id.no, "dismiss ");
    }

    @Test
    public void exitFullDialogShowsTheNextBannerLinksToItAndOffersMore() {
        ExitFullDialog dialog = shown(new ExitFullDialog(host, null, true));
        dialog.setListener(this);
        View image = dialog.findViewById(R.id.img);
        PushServerRule.await(() -> image.getBackground() instanceof BitmapDrawable);
        BitmapDrawable banner = (BitmapDrawable) image.getBackground();
        assertEquals(400, banner.getBitmap().getWidth()); // the 240x400 banner turned for landscape
        dialog.findViewById(R.id.fullbanner).performClick();
        assertEquals(market("cards"), opened(host));
        // Opening the first app has moved the stored exit-full position to 1.
        assertEquals(1, CommonPre.getInstance(host).getExitFullPosition());
        // More closes the dialog without a callback and starts the list activity.
        assertClosesOn(dialog, R.id.more, "");
        assertEquals(CommonListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The next one shows the next app, through the market app when there is one.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.name = "Store";
        market.activityInfo.applicationInfo = new ApplicationInfo();
        market.activityInfo.packageName = market.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Giving the package manager an activity for market search intents makes it a market app,
        // whose package the next link must target.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=dummy")), market);
        dialog = shown(new ExitFullDialog(host, null, false));
        dialog.setListener(this);
        dialog.findViewById(R.id.fullbanner).performClick();
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(market("puzzle"), link.getDataString());
        assertEquals("com.android.vending", link.getComponent().getPackageName());
        assertClosesOn(dialog, R.id.yes, "exit ");
        dialog = shown(new ExitFullDialog(host, null, false));
        dialog.setListener(this);
        assertClosesOn(dialog, R.id.no, "dismiss ");
    }

    @Test
    public void exitFullDialogSkipsAnAppWithoutABanner() {
        dropFirstBanner();
        shown(new ExitFullDialog(host, null, false)).findViewById(R.id.fullbanner).performClick();
        assertEquals(market("puzzle"), opened(host));
    }

    @Test
    public void splashClosesItselfAfterFiveSecondsOrOnClose() {
        SplashBannerDialog dialog = shown(new SplashBannerDialog(host, null, false));
        dialog.findViewById(R.id.fullimg).performClick();
        assertEquals(market("cards"), opened(host));
        // Still showing at 4.9 s, closed by itself at 5 s.
        idle(4900);
        assertTrue(dialog.isShowing());
        idle(100);
        assertFalse(dialog.isShowing());

        dialog = shown(new SplashBannerDialog(host, null, false));
        dialog.setListener(this);
        dialog.findViewById(R.id.fullimg).performClick();
        assertEquals(market("puzzle"), opened(host));
        assertClosesOn(dialog, R.id.close, "dismiss ");
    }

    @Test
    public void splashSkipsAnAppWithoutABanner() {
        dropFirstBanner();
        shown(new SplashBannerDialog(host, null, false)).findViewById(R.id.fullimg).performClick();
        assertEquals(market("puzzle"), opened(host));
    }

    @Test
    public void fullScreenAdFlipsOutBeforeClosing() {
        FullScreenAdDialog dialog = shown(new FullScreenAdDialog(host, null, true));
        View container = dialog.findViewById(R.id.gamead);
        assertTrue(container.getAnimation() != null);
        dialog.findViewById(R.id.adimg).performClick();
        assertEquals(market("cards"), opened(host));
        dialog.findViewById(R.id.close).performClick();
        // Close starts the flip-out instead of dismissing at once; the dialog is gone only after
        // 600 ms.
        assertTrue(dialog.isShowing());
        idle(600);
        assertFalse(dialog.isShowing());

        dialog = shown(new FullScreenAdDialog(host, null, true));
        dialog.findViewById(R.id.adimg).performClick();
        assertEquals(market("puzzle"), opened(host));
        // Back closes it the same way, after the same 600 ms.
        dialog.onBackPressed();
        idle(600);
        assertFalse(dialog.isShowing());
    }
}
