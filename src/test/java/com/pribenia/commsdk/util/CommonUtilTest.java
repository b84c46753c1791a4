package com.pribenia.commsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void downloadedApkIsFoundInSubfoldersAndRenamedOnce() throws Exception {
		File sub = new File(AppConfig.wallpaperDir, "sub");
		sub.mkdirs();
		assertTrue(new File(AppConfig.wallpaperDir, "a.tmp").createNewFile());
		assertTrue(new File(sub, "b.apk").createNewFile());

		assertTrue(CommonUtil.findFileRecursive(AppConfig.wallpaperDir, "b.apk"));
		assertFalse(CommonUtil.findFileRecursive(AppConfig.wallpaperDir, "c.apk"));

		assertTrue(CommonUtil.renameFile("a.tmp", "a.apk"));
		assertTrue(CommonUtil.findFileRecursive(AppConfig.wallpaperDir, "a.apk"));
		assertFalse(CommonUtil.renameFile("a.tmp", "a.apk"));
	}

	@Test
	public void resourceIdsResolveByNameThroughTheAppR() {
		Context ctx = RuntimeEnvironment.getApplication();
		int id = ResourceUtil.getResourceId(ctx, "string", "wallpaperMarket_sdNoExsist");
		assertEquals(com.pribenia.marble.jungle.R.string.wallpaperMarket_sdNoExsist, id);
		assertEquals("No storage card found.", ctx.getString(id));
		assertEquals(0, ResourceUtil.getResourceId(ctx, "string", "no_such_name"));
	}
}
