/*
 * Defines the lifecycle hooks a live controller receives; onCreate takes the Context and the
 * ViewGroup that hosts the live view, and the rest take no arguments.
 */
package com.belvilor.android.firebull.live.control;

import android.content.Context;
import android.view.ViewGroup;

public interface LiveControlLifecycleCallbacks {

    /**
     * 绑定生命周期接口
     *
     * @param context
     * @param liveViewContainer
     */
    void onCreate(Context context, ViewGroup liveViewContainer);

    /**
     * 绑定生命周期接口
     */
    void onDestroy();

    /**
     * 绑定生命周期接口
     */
    void onPause();

    /**
     * 绑定生命周期接口
     */
    void onResume();
}
