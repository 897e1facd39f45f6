/*
 * Subclasses must null-check getOwner, which returns null once the owner has been garbage
 * collected.
 */
package com.belvilor.android.firebull.components;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有Owner对象，避免Handler导致Owner无法回收
 */
public abstract class WeakHandler<T> extends Handler {

    public WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
