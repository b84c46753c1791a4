// STAND-IN for the analytics SDK's MobclickAgent, which cannot be had here (README, "Stand-ins").
// It keeps the members the project calls, logs each call and event, and answers getConfigParams
// (the SDK's "online config") from a setting file.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MobclickAgent {
    static final String TAG = "MobclickAgent";
    /**
     * The setting file in the app's files directory; without it, the defaults shipped as
     * res/raw/online_config.properties.
     */
    public static final String CONFIG_FILE = "online_config.properties";

    /** Session end (onPause). */
    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    /** Session start (onResume). */
    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    /** Called from onCreate. */
    public static void c(Context context) {
        Log.d(TAG, "onCreate " + context.getClass().getName());
    }

    /** An event. */
    public static void onEvent(Context context, String eventId) {
        // Events are only logged here, while the SDK records them and sends them to its servers.
        Log.d(TAG, "event " + eventId);
    }

    /** An event with a label. */
    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    /** The online config parameter under key, or null when the setting has none. */
    public static String getConfigParams(Context context, String key) {
        // The file is read again on every call, while the SDK answers from online config it
        // fetched from its servers.
        Properties config = new Properties();
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        try {
            InputStream in = file.exists() ? new FileInputStream(file) : context.getResources().openRawResource(
                    context.getResources().getIdentifier("online_config", "raw", context.getPackageName()));
            try {
                config.load(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no online config: " + e);
        }
        String value = config.getProperty(key);
        Log.d(TAG, "getConfigParams " + key + " = " + value);
        return value;
    }
}
