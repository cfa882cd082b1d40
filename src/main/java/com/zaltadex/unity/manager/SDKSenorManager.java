/*
 * Keeps a compass heading from the orientation sensor for callers to poll.
 * registerSensorEventListener(0) creates and registers a listener that updates currentDegree, and
 * unregisterSensorEventListener(0) removes it; other type values are ignored.
 * getCompassOrientation returns the last stored heading, which is 0 before the first event.
 */
package com.zaltadex.unity.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class SDKSenorManager {

    private SensorManager mSensorManager;
    private Sensor mCompassSensor;
    float[] mAccelerometerValues = new float[3];
    float[] mMagneticFieldValues = new float[3];

    private Sensor aCompassSensor;
    private Sensor compassSensor;
    private Context mContext;
    private float currentDegree = 0f;

    public SDKSenorManager(Context context) {
        mContext = context;
        initCompassSensor();
    }

    private void initCompassSensor() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no orientation sensor.
        compassSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * @param type 0 compass
     */
    public void registerSensorEventListener(int type) {
        // Only the most recently created listener is kept in the field, and unregister removes
        // only that one.
        if (type == 0) {
            mCompassSensorEventListener = new CompassSensorEventListener();
            mSensorManager.registerListener(mCompassSensorEventListener, compassSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterSensorEventListener(int type) {
        if (type == 0) {
            mSensorManager.unregisterListener(mCompassSensorEventListener);
        }
    }

    private CompassSensorEventListener mCompassSensorEventListener = null;

    class CompassSensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ORIENTATION: {
                    // For TYPE_ORIENTATION, values[0] is the azimuth in degrees.
                    float degree = event.values[0];
                    // Only take changes of more than one degree
                    if (Math.abs(currentDegree - degree) > 1) {
                        // With 10.0 stored, a reading of 10.8 is ignored and 11.5 replaces it; a
                        // wrap from 359.5 to 0.3 differs by 359.2 and is stored.
                        currentDegree = degree;
                    }
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }

    public float getCompassOrientation() {
        // Returns the absolute value of the last stored heading.
        float val = Math.abs(this.currentDegree);
        Log.d("debug", " degree == " + val);
        if (val < 0) {
            val = val + 360;
        }
        return val;
    }
}
