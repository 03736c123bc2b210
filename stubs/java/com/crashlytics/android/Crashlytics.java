/*
 * Stand-in for the Crashlytics crash reporting SDK, which is not rebuilt: it takes the calls the
 * app makes and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }

    public static void setString(String key, String value) {
    }
}
