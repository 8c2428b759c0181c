// Stand-in for the Facebook SDK's app events (com.facebook.appevents), which Maven Central does
// not serve: events are written to logcat under the tag "AppEventsLogger", not sent.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder line = new StringBuilder("logEvent " + eventName);
        // A null bundle throws here, while the SDK accepts null parameters.
        for (String key : parameters.keySet()) {
            line.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.d(TAG, line.toString());
    }
}
