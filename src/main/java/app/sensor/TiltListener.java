/*
 * OrientationSensor calls this once both readings exist; first is pitch.
 */
package app.sensor;

import kotlin.Pair;

/**
 * Receives the phone's tilt as pitch and roll, both in radians.
 */
public interface TiltListener {
    void onTilt(Pair<Double, Double> pitchRollRad);
}
