package com.belvilor.android.framework.lib;

/**
 * A callback pair: onResultInBackground has an empty default, and subclasses must implement
 * onComplete.
 */
public abstract class RequestListener {

    public void onResultInBackground(int code, String msg) { }

    public abstract void onComplete(int code, String msg);

}
