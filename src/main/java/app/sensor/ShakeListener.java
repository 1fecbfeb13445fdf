/*
 * ShakeDetector calls this for each event above its threshold.
 */
package app.sensor;

/**
 * Receives a shake with an energy that grows with how hard the phone was shaken.
 */
public interface ShakeListener {
    void onShake(float energy);
}
