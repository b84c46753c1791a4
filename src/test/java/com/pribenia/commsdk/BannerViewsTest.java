/*
 * Tests the promotion views against PushServerRule's served list: rule.fetch() loads the list,
 * each view is built on a fresh Activity, and ScreensTest's helpers idle to move the clock, market
 * to form an app's expected link and opened to read the link the host last opened. Apps rotate
 * from one showing to the next, so tests meet them in list order, cards first and then puzzle.
 */
package com.pribenia.commsdk;

import static com.pribenia.commsdk.ScreensTest.idle;
import static com.pribenia.commsdk.ScreensTest.market;
import static com.pribenia.commsdk.ScreensTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenia.commsdk.ui.CommonFloatView;
import com.pribenia.commsdk.ui.MultiBannerView;
import com.pribenia.commsdk.ui.SingleBannerView;
import com.pribenia.marble.jungle.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The banners and the float view, laid over an app's screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerViewsTest {
    @Rule
    public PushServerRule rule = new PushServerRule();

    private Activity host() {
        // setup drives the activity through to resumed, so views can attach to it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void singleBannerShowsOneAppPerShowingAndOpensIt() {
        rule.fetch();
        Activity host = host();
        String[][] expected = {{"Card Camp", "Solitaire by the fire", "cards"}, {"Block Puzzle", "Fit the falling blocks", "puzzle"}};
        for (String[] app : expected) {
            // Each pass makes a new banner that still shows the next app, so the rotation is kept
            // outside the view.
            SingleBannerView banner = new SingleBannerView(host, 3);
            View view = banner.getView();
            RelativeLayout root = new RelativeLayout(host);
            root.addView(view);
            // Added to a RelativeLayout so that its layout rules apply: the banner aligns to the
            // parent's right edge.
            assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
            assertEquals(app[0], ((TextView) view.findViewById(R.id.title)).getText());
            assertEquals(app[1], ((TextView) view.findViewById(R.id.desc)).getText());
            View icon = view.findViewById(R.id.icon);
            // The icon loads in the background; await polls until a bitmap is set before clicking.
            PushServerRule.await(() -> icon.getBackground() instanceof BitmapDrawable);
            view.performClick();
            assertEquals(market(app[2]), opened(host));
        }
    }

    @Test
    public void multiBannerShowsFourAppsEachOpeningItsOwnLink() {
        rule.fetch();
        Activity host = host();
        View view = new MultiBannerView(host, 5).getView();
        // A set compares the four links in any order, and a repeated link would show up as a
        // missing app.
        Set<String> links = new HashSet<>();
        for (int id : new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4}) {
            View image = view.findViewById(id);
            PushServerRule.await(() -> image.getBackground() instanceof BitmapDrawable);
            image.performClick();
            links.add(opened(host));
        }
        assertEquals(new HashSet<>(Arrays.asList(market("cards"), market("puzzle"), market("racer"), market("garden"))), links);
    }

    @Test
    public void floatViewShakesCountsDownThenShowsAnAppUntilClosed() {
        assertEquals(View.GONE, new CommonFloatView(host(), null).getVisibility()); // nothing to promote

        rule.fetch();
        // With frames paused, the animations move only as idle advances the clock.
        ShadowChoreographer.setPaused(true); // frames come only as the test moves the clock
        Activity host = host();
        CommonFloatView view = new CommonFloatView(host, null);
        host.setContentView(view);
        TextView countdown = view.findViewById(R.id.tv);
        View image = view.findViewById(R.id.image);
        View ad = view.findViewById(R.id.adlayout);
        assertEquals(View.VISIBLE, view.getVisibility());
        // By 300 ms the shake has moved the ad sideways.
        idle(300);
        assertTrue(ad.getTranslationX() != 0); // shaking
        String shown = "";
        // The countdown is sampled every 50 ms for up to 8 s and each new digit is added once; the
        // loop ends when three digits have shown and the countdown is hidden.
        for (int t = 0; t < 8000 && !(shown.length() == 3 && countdown.getVisibility() == View.GONE); t += 50) {
            idle(50);
            if (countdown.getVisibility() == View.VISIBLE && !shown.endsWith(countdown.getText().toString())) {
                shown += countdown.getText();
            }
        }
        assertEquals("321", shown);
        assertEquals(View.GONE, countdown.getVisibility());
        idle(100); // a frame: until the icon is laid out, its load's answer waits behind the layout
        PushServerRule.await(() -> image.getBackground() instanceof BitmapDrawable);
        image.performClick();
        assertEquals(market("cards"), opened(host));

        // Closing shrinks the ad over time: after 500 ms it is still visible but squashed, and
        // after 1100 ms it is gone.
        view.findViewById(R.id.closelayout).performClick();
        idle(500);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getScaleY() < 1);
        idle(600);
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void floatViewOpensTheShownAppWhenTheNextHasNoMarketLink() {
        rule.fetch();
        // The puzzle app's market link is swapped for a plain download link; the click must still
        // open cards, the app on show.
        rule.editStored(market("puzzle"), "http://127.0.0.1/puzzle.apk");
        ShadowChoreographer.setPaused(true);
        Activity host = host();
        CommonFloatView view = new CommonFloatView(host, null);
        host.setContentView(view);
        idle(6000); // the shake, then 3-2-1
        view.findViewById(R.id.image).performClick();
        assertEquals(market("cards"), opened(host));
    }
}
