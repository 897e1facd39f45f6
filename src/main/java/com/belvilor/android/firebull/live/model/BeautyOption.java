/*
 * Holds one selectable option as a pair of int ids, one used when unselected and one when
 * selected, plus a name and a progress value. Fields are public and each also has a plain getter
 * and setter, so callers can read or write either way.
 */
package com.belvilor.android.firebull.live.model;

import java.io.Serializable;

public class BeautyOption implements Serializable {

    public int mUnSelResId;
    public int mSelResId;
    public String mOptionName;
    /**
     * Left out of the constructor, so it reads 0 until setProgress runs.
     */
    public int mProgress;

    public BeautyOption(int normalId, int selId, String optionName) {
        this.mUnSelResId = normalId;
        this.mSelResId = selId;
        this.mOptionName = optionName;
    }

    public String getOptionName() {
        return mOptionName;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getSelResId() {
        return mSelResId;
    }

    public int getUnSelResId() {
        return mUnSelResId;
    }

    public void setOptionName(String optionName) {
        this.mOptionName = optionName;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public void setSelResId(int selResId) {
        this.mSelResId = selResId;
    }

    public void setUnSelResId(int unSelResId) {
        this.mUnSelResId = unSelResId;
    }


}
