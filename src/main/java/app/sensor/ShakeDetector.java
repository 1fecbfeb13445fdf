/*
 * Compares the length of each event's vector with the threshold. Accelerometer readings lose
 * standard gravity first, so a phone at rest, near 9.81, gives an excess near zero. They are
 * skipped whenever linear acceleration exists, so one device never reports a shake from both
 * sensors.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Reports a shake when the acceleration beyond gravity passes THRESHOLD (m/s²). The energy is
 * that excess squared, so a hard shake of 20 m/s² gives 400. Linear acceleration (primary) has
 * gravity removed already; the accelerometer (secondary) is used only on a device without it.
 */
public final class ShakeDetector extends SensorDetector<ShakeListener> {
    static final float THRESHOLD = 10f;

    public ShakeDetector(Context context) {
        super(context, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        double excess = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (primarySensor != null) {
                return;
            }
            excess -= SensorManager.GRAVITY_EARTH;
        }
        // Example: linear (20, 0, 15) has length 25, above 10, so energy is 625; (0.1, 0.2, 0)
        // stops here.
        if (excess <= THRESHOLD) {
            return;
        }
        float energy = (float) (excess * excess);
        for (ShakeListener listener : listeners) {
            listener.onShake(energy);
        }
    }
}
