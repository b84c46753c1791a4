/*
 * Wraps one private SharedPreferences file in a process-wide singleton built on the application
 * context. The push message is stored as a JSON string and parsed again on every read, so
 * getPushMessage and getPushModelList return new objects each time. Every write uses apply, which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.pribenia.commsdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParseException;
import com.pribenia.commsdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's stored state: the last push message, the promoted apps found installed, and the
 * rotation positions of the banners, dialogs and float view.
 */
public class CommonPre {
    private static CommonPre instance;
    private SharedPreferences prefs;

    private CommonPre(Context context) {
        prefs = context.getSharedPreferences("commsdk", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads asking at the same time cannot build two instances. Later
     * calls ignore their context.
     */
    public static synchronized CommonPre getInstance(Context context) {
        if (instance == null) {
            instance = new CommonPre(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True only the first time it is asked.
     */
    public boolean isFirstRun() {
        // The flag reads true while unset. The first call stores false, so every later call, in
        // this run or a later one, gets false.
        boolean first = prefs.getBoolean("firstRun", true);
        if (first) {
            prefs.edit().putBoolean("firstRun", false).apply();
        }
        return first;
    }

    public void savePushDate(String key, int day) {
        prefs.edit().putInt(key, day).apply();
    }

    public void savePushMsg(String msg) {
        prefs.edit().putString("pushMsg", msg).apply();
    }

    public void saveMsgUpdate(boolean updated) {
        prefs.edit().putBoolean("msgUpdate", updated).apply();
    }

    /**
     * The stored message, or an empty one when nothing (readable) is stored.
     */
    public ApplicationMsg getPushMessage() {
        ApplicationMsg msg = null;
        // A parse error is only logged and treated like nothing stored, so callers get an empty
        // message with empty lists instead of null.
        try {
            msg = (ApplicationMsg) CommonUtil.fromJson(prefs.getString("pushMsg", ""), ApplicationMsg.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return msg != null ? msg : new ApplicationMsg();
    }

    /**
     * A fresh copy of the promoted apps, which callers may reorder.
     */
    public List<PushModel> getPushModelList() {
        return new ArrayList<PushModel>(getPushMessage().getWallpaperModelList());
    }

    public List<String> getInstalledList() {
        // A stored set has no defined order, so the list order is arbitrary, but it holds no
        // duplicates.
        return new ArrayList<String>(prefs.getStringSet("installed", new HashSet<String>()));
    }

    public void saveIntoInstalledList(String packageName) {
        // A new HashSet is built instead of changing the set from getStringSet, because
        // SharedPreferences forbids modifying the instance it returns. Adding a name that is
        // already present leaves the stored set as it was.
        Set<String> installed = new HashSet<String>(getInstalledList());
        installed.add(packageName);
        prefs.edit().putStringSet("installed", installed).apply();
    }

    public int getBannerPosition() {
        // The three positions each read 0 until saved, and are stored exactly as given, with no
        // bound checked here.
        return prefs.getInt("bannerPosition", 0);
    }

    public void saveBannerPositon(int position) {
        prefs.edit().putInt("bannerPosition", position).apply();
    }

    public int getExitFullPosition() {
        return prefs.getInt("exitFullPosition", 0);
    }

    public void saveExitFullPosition(int position) {
        prefs.edit().putInt("exitFullPosition", position).apply();
    }

    public int getFloatPosition() {
        return prefs.getInt("floatPosition", 0);
    }

    public void saveFloatPositon(int position) {
        prefs.edit().putInt("floatPosition", position).apply();
    }
}
