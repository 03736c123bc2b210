/*
 * Stand-in for the Flurry analytics SDK, which is not rebuilt: it takes the calls the app makes
 * and sends nothing anywhere. Events go to the log when logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String event) {
        if (logEnabled) {
            Log.i(TAG, event);
        }
    }
}
