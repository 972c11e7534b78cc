package com.google.android.marvin.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports whether something is close to the proximity sensor (the phone held to the ear, or the
 * screen covered). Changes are reported to the listener only between start and stop.
 */
public class ProximitySensor {

    private final SensorManager mSensorManager;
    private final Sensor mProxSensor;
    private final float mFarValue;

    private ProximityChangeListener mCallback;
    private boolean mIsActive = false;

    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Not used.
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A value below the far value (the sensor's maximum range) means close.
            final boolean close = event.values[0] < mFarValue;
            final ProximityChangeListener callback = mCallback;
            if (callback != null) {
                callback.onProximityChanged(close);
            }
        }
    };

    public ProximitySensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mProxSensor = (mSensorManager != null) ? mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        mFarValue = (mProxSensor != null) ? mProxSensor.getMaximumRange() : 0;
    }

    public void setProximityChangeListener(ProximityChangeListener listener) {
        mCallback = listener;
    }

    /**
     * Starts listening. Does nothing on a device without the sensor.
     */
    public void start() {
        if (mIsActive || mProxSensor == null) {
            return;
        }
        mSensorManager.registerListener(mListener, mProxSensor, SensorManager.SENSOR_DELAY_UI);
        mIsActive = true;
    }

    public void stop() {
        if (!mIsActive) {
            return;
        }
        mSensorManager.unregisterListener(mListener);
        mIsActive = false;
    }

    public interface ProximityChangeListener {
        void onProximityChanged(boolean close);
    }
}
