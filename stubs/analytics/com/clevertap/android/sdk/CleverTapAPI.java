/*
 * Stand-in for the CleverTap analytics SDK, which this build can't have: only the two members
 * that the app calls. It sends nothing anywhere; it logs each event it gets, with its properties.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CleverTapAPI {

    private static CleverTapAPI instance;

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        Log.i("CleverTap", eventName + " " + eventActions);
    }
}
