/*
 * Looks up the default sensor of each requested type once, at construction, and holds the listener
 * list that subclasses walk when an event arrives. stop removes this listener from every sensor in
 * one call. Accuracy changes are ignored, so subclasses only implement onSensorChanged.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Members shared by the detectors. The caller registers this listener with sensorManager for
 * each sensor that is not null; a sensor the device lacks stays null.
 */
public abstract class SensorDetector<L> implements SensorEventListener {
    public final List<L> listeners = new ArrayList<>();
    public final SensorManager sensorManager;
    public final Sensor primarySensor;
    public final Sensor secondarySensor;

    protected SensorDetector(Context context, int primaryType, int secondaryType) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        primarySensor = sensorManager.getDefaultSensor(primaryType);
        secondarySensor = sensorManager.getDefaultSensor(secondaryType);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
