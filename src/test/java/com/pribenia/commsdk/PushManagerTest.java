/*
 * Checks the SDK's push-list fetch from start to finish against a local HTTP server.
 * PushServerRule starts the server and resets the singletons. fetch() runs PushManager's
 * initialization and the prefetch service it starts. The assertions then read back what CommonPre
 * stored, which installed apps it recorded and which pictures landed in the image directory. The
 * three tests cover a first run, a fetch that fails before and after a good one, and ImageLoader's
 * path from network to cache with its default-drawable fallback.
 */
package com.pribenia.commsdk;

import static com.pribenia.commsdk.PushServerRule.PKG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pribenia.commsdk.model.ApplicationMsg;
import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.ImageFiles;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.util.AppConfig;
import com.pribenia.pushserver.PushServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    @Rule
    public PushServerRule rule = new PushServerRule();

    /**
     * Maps models to their display names, keeping their order, so a whole list can be compared
     * with one assertEquals.
     */
    static List<String> names(List<PushModel> models) {
        List<String> names = new ArrayList<>();
        for (PushModel m : models) {
            names.add(m.getWallpaperName());
        }
        return names;
    }

    /**
     * Reads the bytes the server serves for a file name from the directory it was started on, so
     * downloaded copies can be compared byte for byte. The path is relative to the test run's
     * working directory.
     */
    static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File("stubs/pushserver/files/" + name).toPath());
    }

    @Test
    public void firstRunStoresTheListMarksInstalledAppsAndFetchesThePictures() throws Exception {
        // Racer is installed before the first fetch so that it is recorded in the installed list.
        rule.install(PKG + "racer");
        rule.fetch();

        CommonPre pre = CommonPre.getInstance(rule.app);
        ApplicationMsg msg = pre.getPushMessage();
        // The full list keeps the server's order of four entries, while the full-screen list holds
        // only the two whose pictures the prefetch then stores.
        assertEquals(Arrays.asList("Card Camp", "Block Puzzle", "Kart Racer", "Tiny Garden"), names(msg.getWallpaperModelList()));
        assertEquals(Arrays.asList("Block Puzzle", "Kart Racer"), names(msg.getPushModelFullScreenShowPicList()));
        // Index 1 of the stored list is Block Puzzle, matching the order asserted above. Its
        // expected icon URL carries this run's port, which changes each run because the server
        // starts on port 0.
        PushModel puzzle = pre.getPushModelList().get(1);
        assertTrue(puzzle.isTop());
        assertEquals("http://127.0.0.1:" + rule.server.getPort() + "/files/icon_puzzle.png", puzzle.getWallpaperIconURL());
        assertEquals("market://details?id=" + PKG + "puzzle", puzzle.getWallpaperDownloadURL());
        assertEquals(Collections.singletonList(PKG + "racer"), pre.getInstalledList());
        for (String pic : new String[] {"pic_puzzle.png", "pic_racer.png"}) {
            assertArrayEquals(served(pic), Files.readAllBytes(new File(ImageFiles.getImageDirectory(rule.app) + pic).toPath()));
        }
        // The setting file written by pointAt has OpenDownOnServer=yes, and after the fetch online
        // downloads must be on and the wallpaper directory must exist.
        assertTrue(AppConfig.onlineDownloadEnabled);
        assertTrue(new File(AppConfig.wallpaperDir).isDirectory());

        // Only the first run records installed apps.
        rule.install(PKG + "garden");
        rule.fetch();
        assertEquals(Collections.singletonList(PKG + "racer"), pre.getInstalledList());
        // A truncated JSON value under pushMsg must read back as an empty model list, not throw.
        rule.app.getSharedPreferences("commsdk", 0).edit().putString("pushMsg", "{\"wallpaperModelList\": [").commit();
        assertEquals(0, pre.getPushModelList().size());
    }

    @Test
    public void anUnreachableServerLeavesEmptyListsOrKeepsTheLastOne() throws Exception {
        // With the server stopped before any fetch, every list reads as empty, the installed list
        // too.
        rule.server.stop();
        rule.fetch();
        CommonPre pre = CommonPre.getInstance(rule.app);
        assertEquals(0, pre.getPushMessage().getWallpaperModelList().size());
        assertEquals(0, pre.getPushMessage().getPushModelFullScreenShowPicList().size());
        assertEquals(0, pre.getPushModelList().size());
        assertEquals(0, pre.getInstalledList().size());

        // The new server gets a new port, so pointAt must rewrite the setting file that still
        // names the old one. The good fetch stores four models, and the failed fetch after it
        // keeps them.
        rule.server = new PushServer(0, new File("stubs/pushserver"));
        rule.pointAt(rule.server.getBaseUrl());
        rule.fetch();
        rule.server.stop();
        rule.fetch();
        assertEquals(4, pre.getPushModelList().size());
    }

    @Test
    public void imagesComeFromTheServerThenFromTheCache() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(rule.app);
        String url = "http://127.0.0.1:" + rule.server.getPort() + "/files/icon_cards.png";
        final Drawable[] loaded = new Drawable[1];
        // Nothing is cached on the first call, so it returns null and hands the drawable to the
        // callback later. await idles the main looper so that the callback can arrive.
        assertNull(loader.loadDrawableAsync(url, (d, u) -> loaded[0] = d));
        PushServerRule.await(() -> loaded[0] != null);
        assertEquals(48, ((BitmapDrawable) loaded[0]).getBitmap().getWidth());
        assertArrayEquals(served("icon_cards.png"), Files.readAllBytes(new File(ImageFiles.getImageDirectory(rule.app) + "icon_cards.png").toPath()));
        // Once the file is in the image directory, the same URL returns a drawable at once, so no
        // callback is needed.
        assertNotNull(loader.loadDrawableAsync(url, null));

        // With the server gone, loadDrawable still returns the cached icon. An uncached URL falls
        // back to the app's default drawable resource.
        rule.server.stop();
        assertEquals(48, ((BitmapDrawable) loader.loadDrawable(url)).getBitmap().getWidth());
        Drawable fallback = loader.loadDrawable(url.replace("cards", "missing"));
        assertEquals(com.pribenia.marble.jungle.R.drawable.app_default,
                org.robolectric.Shadows.shadowOf(fallback).getCreatedFromResId());
    }
}
