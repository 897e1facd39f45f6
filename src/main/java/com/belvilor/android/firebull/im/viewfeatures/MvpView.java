package com.belvilor.android.firebull.im.viewfeatures;

/**
 * View的基类
 *
 */

public interface MvpView {
}
