/*
 * Turns accelerometer and magnetometer readings into tilt. Each event stores a copy of its own
 * sensor's values. Once both are present they build a rotation matrix, from which getOrientation
 * fills azimuth, pitch and roll. Azimuth is dropped; pitch and roll go to every listener as
 * Android gives them.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import kotlin.Pair;

/**
 * Computes pitch and roll from the accelerometer (primary) and the magnetic field (secondary)
 * once both have been read, and hands them in radians to every listener.
 */
public final class OrientationSensor extends SensorDetector<TiltListener> {
    private float[] gravity;
    private float[] geomagnetic;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public OrientationSensor(Context context) {
        super(context, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // A copy keeps the stored reading fixed even if the event's array changes later.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // Until both sensors have reported, or when getRotationMatrix cannot build a matrix and
        // returns false, the event ends here without notifying anyone.
        if (gravity == null || geomagnetic == null
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotation, orientation);
        Pair<Double, Double> pitchRoll = new Pair<>((double) orientation[1], (double) orientation[2]);
        for (TiltListener listener : listeners) {
            listener.onTilt(pitchRoll);
        }
    }
}
