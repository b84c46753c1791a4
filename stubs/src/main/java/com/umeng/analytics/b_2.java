// STAND-IN for the analytics SDK's event entry point (README, "Stand-ins"): the members the
// project calls, under the names it calls them by; each event is logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class b_2 {

    /** An event. */
    public static void a(Context context, String eventId) {
        Log.d(MobclickAgent.TAG, "event " + eventId);
    }

    /** An event with a label. */
    public static void b(Context context, String eventId, String label) {
        Log.d(MobclickAgent.TAG, "event " + eventId + " " + label);
    }
}
