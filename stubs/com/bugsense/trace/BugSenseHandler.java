// Stand-in for the crash-report service, which can't be reached: it only logs what it is given.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
    private static final String TAG = "BugSenseHandler";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started for " + context.getClass().getName() + " with key " + apiKey);
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "session closed for " + context.getClass().getName());
    }
}
