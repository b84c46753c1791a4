/*
 * Static settings shared across the SDK, including the wallpaper directory and the online-download
 * switch that PushManager sets.
 */
package com.pribenia.commsdk.util;

import android.os.Environment;

public class AppConfig {
    public static float ratio = 0.0f;
    public static final String wallpaperDir = Environment.getExternalStorageDirectory()+"/wallpaperMarket_WSCL/";
    public static boolean onlineDownloadEnabled = false;
}
