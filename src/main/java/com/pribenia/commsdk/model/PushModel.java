/*
 * Holds one promoted app as read-only data. There are no setters, so the fields get values only
 * from the JSON reader or keep their empty defaults. DownloadService uses the server download URL
 * and names the saved file after the package.
 */
package com.pribenia.commsdk.model;

/**
 * One promoted app, as the push server sends it (filled by Gson from the field names). Strings
 * default to "" because callers compare and split them without null checks.
 */
public class PushModel {
    private String wallpaperName = "";
    private String wallpaperDesc = "";
    private String wallpaperIconURL = "";
    /**
     * Link opened on a click, usually market://details?id=...
     */
    private String wallpaperDownloadURL = "";
    /**
     * Also the base of the downloaded APK's file name, "package.apk".
     */
    private String wallpaperPackageName = "";
    /**
     * URL of the big banner image the full-screen dialogs show.
     */
    private String wallpaperApkName = "";
    /**
     * Direct APK URL, used when no market app is installed.
     */
    private String wallpaperServerDownloadURL = "";
    /**
     * URL of the picture the start screen shows, fetched beforehand by OnRunDownloadService.
     */
    private String wallpaperFullScreenShowPic = "";
    private boolean isTop;

    public String getWallpaperName() {
        return wallpaperName;
    }

    public String getWallpaperDesc() {
        return wallpaperDesc;
    }

    public String getWallpaperIconURL() {
        return wallpaperIconURL;
    }

    public String getWallpaperDownloadURL() {
        return wallpaperDownloadURL;
    }

    public String getWallpaperPackageName() {
        return wallpaperPackageName;
    }

    public String getWallpaperApkName() {
        return wallpaperApkName;
    }

    public String getWallpaperServerDownloadURL() {
        return wallpaperServerDownloadURL;
    }

    public String getWallpaperFullScreenShowPic() {
        return wallpaperFullScreenShowPic;
    }

    public boolean isTop() {
        return isTop;
    }
}
