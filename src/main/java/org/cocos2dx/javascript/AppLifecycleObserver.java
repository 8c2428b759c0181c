package org.cocos2dx.javascript;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Only the two callbacks that write MyApplication.isForeground carry behaviour; the other four
 * forward to the interface's own default bodies in DefaultLifecycleObserver.
 */
class AppLifecycleObserver implements DefaultLifecycleObserver {
    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        MyApplication.isForeground = false;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        MyApplication.isForeground = true;
    }
}
