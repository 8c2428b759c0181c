package org.cocos2dx.javascript;

import androidx.lifecycle.b_2;
import androidx.lifecycle.c_2;
import androidx.lifecycle.k;

/**
 * Only the two callbacks that write MyApplication.isForeground carry behaviour; the other four
 * forward to the interface's own default bodies in b_2.
 */
class AppLifecycleObserver implements c_2 {
    @Override
    public void a(k owner) {
        b_2.d(this, owner);
    }

    @Override
    public void b(k owner) {
        b_2.b(this, owner);
    }

    @Override
    public void c(k owner) {
        b_2.a(this, owner);
    }

    @Override
    public void e(k owner) {
        b_2.c(this, owner);
    }

    @Override
    public void f(k owner) {
        MyApplication.isForeground = false;
    }

    @Override
    public void g(k owner) {
        MyApplication.isForeground = true;
    }
}
