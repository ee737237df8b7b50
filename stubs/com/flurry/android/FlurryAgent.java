// Stand-in for the analytics service, which can't be reached: it only logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getClass().getName() + " with key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session ended for " + context.getClass().getName());
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }
}
