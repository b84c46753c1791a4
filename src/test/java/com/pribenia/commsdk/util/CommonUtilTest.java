/*
 * Checks CommonUtil's recursive file search and rename in the wallpaper directory, and
 * ResourceUtil's meta-data lookup with its default string.
 */
package com.pribenia.commsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void downloadedApkIsFoundInSubfoldersAndRenamedOnce() throws Exception {
		File sub = new File(AppConfig.wallpaperDir, "sub");
		sub.mkdirs();
		assertTrue(new File(AppConfig.wallpaperDir, "a.tmp").createNewFile());
		assertTrue(new File(sub, "b.apk").createNewFile());

		// findFileRecursive finds b.apk one folder down and returns false for a name found
		// nowhere.
		assertTrue(CommonUtil.findFileRecursive(AppConfig.wallpaperDir, "b.apk"));
		assertFalse(CommonUtil.findFileRecursive(AppConfig.wallpaperDir, "c.apk"));

		// renameFile takes bare names and resolves them in the wallpaper directory, where a.tmp
		// was created. The second call fails because a.tmp no longer exists.
		assertTrue(CommonUtil.renameFile("a.tmp", "a.apk"));
		assertTrue(CommonUtil.findFileRecursive(AppConfig.wallpaperDir, "a.apk"));
		assertFalse(CommonUtil.renameFile("a.tmp", "a.apk"));
	}

	@Test
	public void metaDataFallsBackToTheDefaultWhenTheKeyOrTheBundleIsMissing() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// RU_APP is present in the meta-data and RU_NONE is not, so RU_NONE gets the default
		// string.
		assertEquals("jungle_marbles", ResourceUtil.getMetaDataString(app, "RU_APP"));
		assertEquals("Galaxy Font", ResourceUtil.getMetaDataString(app, "RU_NONE"));
		// With the meta-data bundle null, even a key that exists falls back to the default.
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		assertEquals("Galaxy Font", ResourceUtil.getMetaDataString(app, "RU_APP"));
	}
}
