/*
 * A single accelerometer listener, shared by all callers and made from the application context.
 * start clears the baseline and registers; each reading is compared per axis with the one before,
 * and a jump marks movement and records its time. The first calm reading more than REST_DELAY
 * after the last jump fires Callback.onRestart, unless lockFocus has been called. stop
 * unregisters, while the lock flag and the callback survive a stop and restart.
 */
package com.elvator.dmvoice.ocr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer while the camera preview runs and tells the callback when the phone
 * has been moved and has come to rest again, so that the camera can focus anew on what it now
 * points at. While the focus is locked (a focus or a picture is under way) no rest is reported.
 */
public class MotionDetector implements SensorEventListener {

    /**
     * Told when the phone has come to rest after a movement.
     */
    public interface Callback {
        void onRestart();
    }

    /** A change of more than this (m/s^2) on any axis between two readings counts as movement. */
    private static final float MOVE_THRESHOLD = 1.4f;

    /** The phone counts as at rest once no movement was seen for this long (ms). */
    private static final long REST_DELAY = 500;

    private static final int STATUS_NONE = 0;
    private static final int STATUS_STATIC = 1;
    private static final int STATUS_MOVE = 2;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static MotionDetector instance;

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private Callback callback;
    private boolean started;
    private int status = STATUS_NONE;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastMoveTime;
    private boolean focusLocked;

    private MotionDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Stays null when there is no sensor service or no accelerometer, which turns start into a
        // no-op.
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static synchronized MotionDetector getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding an activity alive.
            instance = new MotionDetector(context.getApplicationContext());
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts listening; a phone without an accelerometer reports nothing.
     */
    public void start() {
        if (started || sensor == null) {
            return;
        }
        // Clears the old baseline, so the first reading after a restart only sets the rest
        // position and never counts as movement.
        reset();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        started = true;
    }

    public void stop() {
        if (!started) {
            return;
        }
        sensorManager.unregisterListener(this, sensor);
        started = false;
    }

    /**
     * Forgets the last reading, so the next one is taken as the new position of rest.
     */
    public void reset() {
        status = STATUS_NONE;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        lastMoveTime = 0;
    }

    public void lockFocus() {
        focusLocked = true;
    }

    public void unlockFocus() {
        focusLocked = false;
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = SystemClock.elapsedRealtime();

        // The first reading since reset only records the baseline below.
        if (status == STATUS_NONE) {
            status = STATUS_STATIC;
        } else if (Math.abs(lastX - x) > MOVE_THRESHOLD || Math.abs(lastY - y) > MOVE_THRESHOLD
                || Math.abs(lastZ - z) > MOVE_THRESHOLD) {
            // Example: lastX 0.2 and x 1.8 differ by 1.6, which is above 1.4, so this counts as
            // movement and restarts the rest timer.
            status = STATUS_MOVE;
            lastMoveTime = now;
        } else if (status == STATUS_MOVE && now - lastMoveTime > REST_DELAY) {
            // Moved, and still for long enough: the camera may focus on the new scene.
            status = STATUS_STATIC;
            // The state returns to static even while the focus is locked, so a movement made
            // during a focus or a picture is dropped rather than reported later.
            if (!isFocusLocked() && callback != null) {
                callback.onRestart();
            }
        }

        // Each reading is compared with the previous one, not with the rest position, so a slow
        // drift of under 1.4 per reading never counts as movement.
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
