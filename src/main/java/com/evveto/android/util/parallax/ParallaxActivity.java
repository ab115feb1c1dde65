package com.evveto.android.util.parallax;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * This convenience class is intended to be subclassed in place of
 * {@link android.support.v7.app.AppCompatActivity} in order to use parallax effects in an activity.
 * This class will automatically hook up with a {@link com.evveto.android.util.parallax.ParallaxRelativeLayout}
 * and forward accelerometer sensor events appropriately using the Sensor Manager.
 * <p>
 * Your activity must include a sub-class of {@link com.evveto.android.util.parallax.ParallaxRelativeLayout} and
 * it should call {@link #setParallaxRelativeLayout(com.evveto.android.util.parallax.ParallaxRelativeLayout)}
 * with that layout in order to properly handle sensor events.
 * <p>
 * You should not override {@link #onResume()}, {@link #onPause()}, and
 * {@link #onCreate(android.os.Bundle)}. If you must do so, please ensure those
 * methods all call their super counterparts.
 */
public class ParallaxActivity extends AppCompatActivity {
    private SensorManager mSensorManager;
    private Sensor mRotationSensor;

    private ParallaxRelativeLayout mParallaxRelativeLayout;

    /**
     * Sets the parallax layout that receives sensor events in this activity.
     *
     * @param parallaxLayout The parallax layout to be used.
     */
    protected void setParallaxRelativeLayout(ParallaxRelativeLayout parallaxLayout) {
        // Must be set before onResume runs, e.g. in the subclass's onCreate. Otherwise nothing is
        // registered until the next resume.
        mParallaxRelativeLayout = parallaxLayout;
    }

    /**
     * The sensor is looked up once. It is null on devices without an accelerometer.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Find the accelerometer sensor
        mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turn on the sensor
        if (mParallaxRelativeLayout != null) {
            // Registered on every resume and paired with unregistering in onPause, so events stop
            // while the activity is in the background.
            mSensorManager.registerListener(this.mParallaxRelativeLayout, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turn off the sensor
        if (mParallaxRelativeLayout != null) {
            // Unregisters whatever layout is current now, so a layout replaced after onResume
            // stays registered.
            mSensorManager.unregisterListener(mParallaxRelativeLayout, mRotationSensor);
        }
    }
}
