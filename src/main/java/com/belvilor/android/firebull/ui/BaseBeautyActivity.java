/*
 * Base for activities that apply beauty levels and stickers to live views, and that receive
 * rotation-vector sensor readings. onCreate looks up the sensor before the parent's onCreate runs.
 * onResume registers this activity as the sensor's listener at game rate and onPause unregisters
 * it, so readings arrive only while the activity is in the foreground. Subclasses supply
 * onSensorChanged and the abstract hooks for views, stickers, beauty settings and back handling.
 */
package com.belvilor.android.firebull.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvilor.android.firebull.live.model.BeautySticker;
import com.belvilor.android.firebull.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.firebull.ui.abs.BaseActivity;

public abstract class BaseBeautyActivity extends BaseActivity implements SensorEventListener {

    public SensorManager mSensorManager;
    public Sensor mRotation;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mRotation = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so the listener does not
        // stay registered while the activity is paused.
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        mSensorManager.registerListener(this, mRotation, SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public abstract void addView(AbsBaseLiveView view);

    public abstract void removeView(AbsBaseLiveView view);

    public abstract BeautySticker getSelectedSticker();

    public abstract boolean canBack();

    public abstract void switchBeauty(int beautyRG, int beautyLevel);

    public abstract void switchSticker(String stickerPath);

    public abstract boolean isNeedBeauty();
}
