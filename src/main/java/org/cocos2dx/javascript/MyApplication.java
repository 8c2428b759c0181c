package org.cocos2dx.javascript;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

public class MyApplication extends Application {
    // Written by AppLifecycleObserver: true while the app is started.
    public static boolean isForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // ProcessLifecycleOwner reports stop with a short delay, so isForeground turns false a
        // moment after the last activity stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }
}
