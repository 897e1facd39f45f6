/*
 * Holds the settings and state of one exposure test and sends registration and checks to
 * ExposureHelper, passing itself so the helper gets the thresholds, focus flag and delay. The
 * owner creates it with a listener, registers a view, and reacts in onExposureCheck. The nested
 * pre-draw listener calls onExposureCheck before each draw. The defaults are a 50 by 50 minimum, a
 * delay of 100, and focus checking turned on by the constructor.
 */
package cn.ixdania.admobgensdk.ad.exposure;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.ixdania.admobgensdk.biz.loader.exposure.ExposureHelper;

public class ExposureCheck {

    public Rect rect = new Rect();
    public int minWidth = 50;
    public int minHeight = 50;
    /**
     * This class never writes preTime, rect or exposured apart from their initial values; it only
     * exposes them through accessors.
     */
    public long preTime;
    public long delayTime = DELAY_TIME;
    public boolean checkFocus;
    public boolean exposured;

    public static final long DELAY_TIME = 100;

    public ExposureCheckListener checkListener;

    public ExposureCheck(ExposureCheckListener checkListener) {
        this(50, 50, checkListener);
    }

    public ExposureCheck(int minWidth, int minHeight, ExposureCheckListener checkListener) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.checkListener = checkListener;
        this.checkFocus = true;
    }

    public void addViewChangedListener(View view) {
        ExposureHelper.register(view, this);
    }

    public void removeViewChangedListener(View view) {
        ExposureHelper.unregister(view, this);
    }

    public boolean checkExposure(View view) {
        // The delay passed is the instance field, so setDelayTime changes what the helper receives
        // on every later check.
        return ExposureHelper.check(view, this, isCheckFouces(), delayTime);
    }

    public void setCheckListener(ExposureCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public ExposureCheckListener getCheckListener() {
        return this.checkListener;
    }

    public Rect getRect() {
        return rect;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    public long getPreTime() {
        return preTime;
    }

    public boolean isCheckFouces() {
        return checkFocus;
    }

    public void setCheckFouces(boolean focus) {
        this.checkFocus = focus;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setExposured(boolean exposured) {
        this.exposured = exposured;
    }

    public boolean isExposured() {
        return exposured;
    }

    abstract public static class ExposureCheckListener implements ViewTreeObserver.OnPreDrawListener {

        // 每次绘制前检查曝光
        @Override
        public final boolean onPreDraw() {
            // Returning true lets the pending draw go ahead, so the check never cancels a frame.
            onExposureCheck();
            return true;
        }

        public abstract void onExposureCheck();
    }
}
