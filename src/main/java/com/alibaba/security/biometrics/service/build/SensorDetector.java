/*
 * Watches the phone's accelerometer, gyroscope and light sensor while detection runs. start gets
 * the SensorManager and registers one listener per sensor, and stop unregisters and clears them.
 * Readings are passed to handleEvent through the static helpers. handleEvent stores a timestamped
 * x|y|z string in the context's record data and works out two tilt angles. From these it sets the
 * shared angle-OK flag in ABDetectContext and sends throttled 11001 events.
 */
package com.alibaba.security.biometrics.service.build;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.alibaba.security.biometrics.service.model.ABDetectContext;
import com.alibaba.security.common.log.Logger;

import java.math.BigDecimal;

/*******************************************************************************************************************
 *　　　　　　　　　 　　　　传感器检测
 ******************************************************************************************************************/
public class SensorDetector {
    public static final String TAG = "ABSensorManager";
    public SensorManager sensorManager;
    public SensorEventListener accelListener;
    public SensorEventListener gyroListener;
    public SensorEventListener lightListener;
    public Sensor accelSensor;
    public Sensor gyroSensor;
    public Sensor lightSensor;
    public long startTime;
    public Context context;
    public StateMachine stateMachine;
    public String stateText;
    /**
     * Starts true, so the angle check counts as passed until a reading says otherwise.
     */
    public boolean angelOk = true;


    public SensorDetector(Context context, StateMachine stateMachine) {

        accelListener = new AccelListener(this);

        // The gyroscope listener is an ErrorReporter instance built with this detector.
        gyroListener = new ErrorReporter(this);

        lightListener = new LightListener(this);

        this.context = context;

        this.stateMachine = stateMachine;

        // Origin for the elapsed milliseconds that prefix each recorded reading.
        startTime = System.currentTimeMillis();
    }

    /**
     * These static helpers give other classes access to this detector's fields, its formatting and
     * its event handling.
     */
    public static StateMachine getStateMachine(SensorDetector detector) {
        return detector.stateMachine;
    }

    public static long getStartTime(SensorDetector detector) {
        return detector.startTime;
    }

    public static String getStateText(SensorDetector detector) {
        return detector.stateText;
    }

    public static void dispatchEvent(SensorDetector detector, SensorEvent event) {
        detector.handleEvent(event);
    }

    /**
     * The finally block clears the manager and all three listeners even when unregistering throws.
     */
    public void stop() {

        try {
            if (sensorManager != null) {
                this.sensorManager.unregisterListener(this.accelListener);
                this.sensorManager.unregisterListener(this.gyroListener);
                this.sensorManager.unregisterListener(this.lightListener);
            }
        } catch (Throwable t) {
            Logger.error(TAG, t);
        } finally {
            this.sensorManager = null;
            this.accelListener = null;
            this.gyroListener = null;
            this.lightListener = null;
        }
    }

    public static String setStateText(SensorDetector detector, String stateText) {
        detector.stateText = stateText;
        return stateText;
    }

    public static String format(SensorDetector detector, float value) {
        return detector.formatValue(value);
    }

    public void start() {
        try {
            // getDefaultSensor returns null on devices without that sensor type, and any exception
            // here is only logged.
            sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

            if (this.sensorManager != null) {
                this.accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                this.gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                this.lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }

            // If the accelerometer cannot be registered, the angle check is treated as passed and
            // the context is told so, so detection is not blocked.
            if (!sensorManager.registerListener(accelListener, this.accelSensor,
                    SensorManager.SENSOR_DELAY_GAME)) {
                angelOk = true;
                ABDetectContext.getInstance().setAngelOK(this.angelOk);
            }

            sensorManager.registerListener(this.gyroListener, this.gyroSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

            sensorManager.registerListener(this.lightListener, this.lightSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Throwable e) {
            Logger.error(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * Expects at least three values, otherwise the array access throws into the catch below. The
     * record entry "gra" looks like "1200:0.12|9.81|0.5", the elapsed time followed by the rounded
     * x, y and z.
     */
    private void handleEvent(SensorEvent event) {
        try {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long t = System.currentTimeMillis() - startTime;
            String val = t + ":" + this.formatValue(x) + "|" + this.formatValue(y) + "|"
                    + this.formatValue(z);
            ABDetectContext.getInstance().getRecordData().putString("gra", val);

            // Both angles must lie within 35 degrees of the y axis. For example, y=9.8 and z=1
            // gives about 5.8 degrees, which passes, while z=-1 gives about 354.2 degrees, which
            // also passes.
            double a1 = this.calculateAngle(y, z);
            double a2 = this.calculateAngle(y, x);

            if (this.isAngleOk(a1) && this.isAngleOk(a2)) {
                angelOk = true;
            } else {
                angelOk = false;
            }
            ABDetectContext.getInstance().setAngelOK(this.angelOk);

            long currentTime = System.currentTimeMillis();
            // Throttled through EventReporter's shared last-report time. A reading is sent only
            // when the interval is positive and at least that long has passed since the last
            // report.
            if ((EventReporter.getInstance().getInterval() > 0) &&
                    (currentTime - EventReporter.getInstance().getLastReportTime() >= EventReporter.getInstance().getInterval())) {
                EventReporter.getInstance().setLastReportTime(currentTime);
                Bundle params = new Bundle();
                params.putString("acc_data", val);
                EventReporter.getInstance().report("11001", params);
            }
        } catch (Throwable throwable) {
            // A failure before the flag update leaves the previous angle-OK value in the context.
            EventReporter.getInstance().reportError(throwable);
        }
    }

    /**
     * Gives the direction of (a, b) measured from the a axis, from 0 to 360 degrees, using acos
     * and mirroring when b is negative. If both inputs are 0, h is 0 and the result is NaN, which
     * fails isAngleOk.
     */
    private double calculateAngle(float a, float b) {
        double h = Math.sqrt(a * a + b * b);
        double p = Math.acos(a / h);
        if (b < 0) {
            p = 2 * Math.PI - p;
        }

        return 360 * p / (2 * Math.PI);
    }

    /**
     * Values closer to 0 than 0.00005 print as "0". Other values are rounded half up to two
     * decimals, so 9.806 gives "9.81". NaN or infinity makes BigDecimal throw, so the plain string
     * form is returned instead.
     */
    private String formatValue(float x) {
        if (x < 0.00005 && x > (-0.00005)) {
            return "0";
        }

        try {
            BigDecimal decimal = new BigDecimal(x);
            return Float.toString(decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        } catch (Throwable throwable) {
            // fall back to the plain string form below
        }

        return x + "";
    }

    /**
     * Both bounds are strict, so an angle of exactly 0 or 35 fails, while 1 or 359 passes.
     */
    private boolean isAngleOk(double angle) {
        return (angle < 360 && angle > 325) || (angle < 35 && angle > 0);
    }
}
