/*
 * Draws a bobblehead onto a Canvas: background, body, the head rotated about its pivot, then the
 * optional overlay. Tilt callbacks turn device roll into a whole-degree target, and shakes add
 * swing energy. Each draw call moves the head angle one step, either swinging between ±23 degrees
 * while energy lasts or stepping toward the roll target through computeSettleAngle. shouldRedraw
 * reports whether another frame would change anything and runs the idle check that enables wobble.
 * Scale, position and tuning values come from GameState's static fields.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.figure.FigureDetails;
import app.sensor.ShakeListener;
import app.sensor.TiltListener;
import app.state.GameState;

import kotlin.Pair;

import kotlin.random.Random;
import kotlin.random.RandomKt;

import kotlin.ranges.IntRange;

import java.util.NoSuchElementException;

import static java.lang.Math.min;
import static java.lang.Math.rint;
import static java.lang.Math.sin;

public final class FigureRenderer implements TiltListener, ShakeListener {

    public Bitmap background;
    public Bitmap scaledHead;
    public Bitmap scaledOverlay;
    public Bitmap scaledBody;
    public Bitmap bodyBitmap;
    public Bitmap headBitmap;
    public Bitmap overlayBitmap;
    public FigureDetails figure;

    public boolean flipped;
    public boolean swingLeft;
    public float tiltEnergy;
    public double tiltAngle;
    public double pitch;
    public double roll;
    public float currentScale;
    public long lastSettleTime;
    public double previousRoll;
    public boolean settled;
    public float targetScale;
    public Bitmap cachedBitmap;

    public FigureRenderer(@NonNull Bitmap backgroundBitmap, @NonNull Bitmap head, @NonNull Bitmap body, @Nullable Bitmap overlay, @NonNull FigureDetails selectedFigure) {
        this.background = backgroundBitmap;
        this.bodyBitmap = body;
        this.headBitmap = head;
        this.overlayBitmap = overlay;
        this.figure = selectedFigure;
        this.swingLeft = true;

        this.scaledBody = body;
        this.scaledOverlay = overlay;
        this.scaledHead = head;
    }

    @Override
    public void onTilt(@NonNull Pair<Double, Double> pitchRollRad) {
        double pitchRad = pitchRollRad.getFirst();
        double rollRad = pitchRollRad.getSecond();

        double factor = 10;
        Double pitchDeg = sin(pitchRad) * factor;
        float maxDeg = 23 * 2;
        double rollDeg = sin(rollRad) * maxDeg;

        pitch = (pitch + pitchDeg) / 2;
        roll = rollDeg / 2;

        // Roll ends up as sin(roll) times 23, rounded to whole degrees so computeSettleAngle can
        // compare it exactly; a 30 degree roll gives 11.5, which rounds half to even to 12.
        roll = rint(roll);
    }

    public boolean shouldRedraw() {
        boolean needUpdate = false;
        double settleAngle = computeSettleAngle();
        // The next settle step equals the current angle only once the angle has reached
        // rint(roll).
        if (tiltAngle != settleAngle) {
            needUpdate = true;
        } else if (currentScale != targetScale) {
            // Scale changed
            needUpdate = true;
        }

        long currentTimeMillis = System.currentTimeMillis();
        double tiltDelta = Math.abs(previousRoll - roll);
        if (tiltDelta > 2) {
            settled = false;
        }

        // Check if we have been idle for n seconds
        if (currentTimeMillis - lastSettleTime > GameState.idleTimeoutSec * 1_000) {
            lastSettleTime = currentTimeMillis;
            settled = Math.abs(previousRoll - roll) < 2;
            previousRoll = roll;
        }

        return needUpdate || tiltEnergy > 0 || canWobble();
    }

    public void draw(@NonNull Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);

        targetScale = figure.defaultScale * GameState.scaleFactor;
        if (GameState.scaleChanged || currentScale != targetScale) {
            // Scale moves 0.1 per frame from 0 and snaps to the target once within 0.1; every step
            // rescales all bitmaps from the unscaled originals.
            currentScale = (currentScale < targetScale ? currentScale + 0.1f : currentScale - 0.1f);
            if (currentScale == targetScale || Math.abs(currentScale - targetScale) < 0.1) {
                currentScale = targetScale;
                GameState.scaleChanged = false;
            }

            scaledBody = BitmapScaler.scale(bodyBitmap, currentScale);
            scaledHead = BitmapScaler.scale(headBitmap, currentScale);
            scaledOverlay = overlayBitmap != null ? BitmapScaler.scale(overlayBitmap, currentScale) : null;
        }

        Bitmap body = scaledBody;
        int combinedWidth = body.getWidth();
        int combinedHeight = scaledHead.getHeight() + body.getHeight();
        // With a 200x300 body, a 100 px tall head and center (500, 800), the body's top-left is
        // (400, 700), leaving room for the head above.
        float x = GameState.headPosX - (float) (combinedWidth / 2);
        float y = GameState.headPosY - (float) (combinedHeight / 2) + scaledHead.getHeight();

        canvas.drawBitmap(body, x, y, null);

        Bitmap head = scaledHead;
        if (cachedBitmap == null) {
            cachedBitmap = head;
        }

        /** Head swing **/
        double rollTarget = rint(roll);
        // Each frame the angle moves by the energy, or by tiltBoost during idle wobble, and
        // reverses at ±23, losing shakeStep energy per reversal. With energy 5 from 0 it runs 5,
        // 10, …, 25, flips with energy 3, runs 22, 19, … down past zero to -23, then flips with
        // energy 1.
        if (tiltEnergy > 0 || canWobble()) {
            double delta = 0;
            if (canWobble()) {
                tiltEnergy = 0;
                // Idle wobble uses the configured boost instead of shake energy
                delta = GameState.tiltBoost;
            }

            // flipped means moving down on the positive side and swingLeft means moving up on the
            // negative side; both change together at each reversal, so direction carries across
            // zero.
            if (tiltAngle >= 0) {
                if (flipped) {
                    rollTarget = tiltAngle - tiltEnergy - delta;
                } else {
                    rollTarget = tiltAngle + tiltEnergy + delta;
                }

                if (rollTarget >= 23) {
                    flipped = true;
                    swingLeft = false;
                    tiltEnergy -= GameState.shakeStep;
                }
            } else if (tiltAngle < 0) {
                if (swingLeft) {
                    rollTarget = tiltAngle + tiltEnergy + delta;
                } else {
                    rollTarget = tiltAngle - tiltEnergy - delta;
                }

                if (Math.abs(rollTarget) >= 23) {
                    swingLeft = true;
                    flipped = false;
                    tiltEnergy -= GameState.shakeStep;
                }
            }
        } else {
            rollTarget = computeSettleAngle();
        }
        tiltAngle = rollTarget;
        double headBobble = 0;
        if (tiltEnergy > 1) {
            IntRange range = new IntRange(-GameState.wobbleRange, GameState.wobbleRange);
            try {
                headBobble = RandomKt.nextInt(Random.Default, range);
            } catch (IllegalArgumentException e) {
                throw new NoSuchElementException(e.getMessage());
            }
        }

        /**
         * Move the rotation pivot of the head to the origin, rotate,
         * then move it back into its position on the body.
         */
        FigureDetails fig = figure;
        double deltaX = fig.headPosXOffset;
        double deltaY = fig.headPosYOffset;
        float headLeftX = x + (float) deltaX * body.getWidth() - scaledHead.getWidth() / 2;
        float headLeftY = y + (float) deltaY * body.getHeight();
        Matrix matrix = new Matrix();
        // Moving the pivot to the origin before rotating keeps the head turning about its pivot
        // rather than its top-left corner.
        matrix.postTranslate( -fig.headRotationX * scaledHead.getWidth(), -fig.headRotationY * scaledHead.getHeight());
        matrix.postRotate((float) rollTarget);
        matrix.postTranslate( fig.headRotationX * scaledHead.getWidth() + headLeftX, fig.headRotationY * scaledHead.getHeight() + (float) (headLeftY + headBobble));

        canvas.drawBitmap(head, matrix, null);

        if (scaledOverlay != null) {
            canvas.drawBitmap(scaledOverlay, x, y, null);
        }
    }

    /**
     * Requires shouldRedraw to have marked the figure settled; a tiltBoost of 0 disables wobble.
     */
    public boolean canWobble() {
        double tiltBoost = GameState.tiltBoost;
        return settled && tiltBoost > 0;
    }

    /**
     * Returns the next angle toward rint(roll), at most 2 degrees away; on the same side of zero a
     * positive diff means moving toward zero. Angle 10 with target 3 gives 8, angle 4 gives 3, and
     * a target of 0 matches no branch, so the angle goes straight to 0.
     */
    public double computeSettleAngle() {
        double rollTargetTemp = rint(roll);

        double diff = Math.abs(tiltAngle) - Math.abs(rollTargetTemp);
        int movement = 2;
        if ((diff != 0 || tiltAngle == rollTargetTemp) && Math.abs(diff) < 2) {
            movement = (int) Math.abs(diff);
        }

        // From 0 it steps by 1 toward a nonzero target, upward unless the target is negative.
        if (tiltAngle == 0 && rollTargetTemp != 0) {
            movement = 1;
            if (rollTargetTemp < 0) {
                rollTargetTemp = tiltAngle - movement;
            } else {
                rollTargetTemp = tiltAngle + movement;
            }
        } else if (tiltAngle < 0 && rollTargetTemp < 0) {
            if (diff > 0) {
                rollTargetTemp = tiltAngle + movement;
            } else if (diff < 0) {
                rollTargetTemp = tiltAngle - movement;
            }
        } else if (tiltAngle < 0 && rollTargetTemp > 0) {
            rollTargetTemp = tiltAngle + movement;
        } else if (tiltAngle > 0 && rollTargetTemp < 0) {
            rollTargetTemp = tiltAngle - movement;
        } else if (tiltAngle > 0 && rollTargetTemp > 0) {
            if (diff > 0) {
                rollTargetTemp = tiltAngle - movement;
            } else if (diff < 0) {
                rollTargetTemp = tiltAngle + movement;
            }
        }

        return rollTargetTemp;
    }

    @Override
    public void onShake(float energy) {
        // Energy is divided by 100, added to what remains, capped at 23 and rounded: 450 from rest
        // gives rint(4.5) = 4.
        float e = energy / 100;
        float maxDeg = 23;
        tiltEnergy = (float) rint(min(tiltEnergy + e, maxDeg));
        settled = false;
    }

    public final void setBackground(@NonNull Bitmap background) {
        this.background = background;
    }

    /**
     * New body or head bitmaps appear only after draw rescales, which happens while the scale
     * animates or GameState.scaleChanged is set.
     */
    public final void setBodyBitmap(@NonNull Bitmap bodyBitmap) {
        this.bodyBitmap = bodyBitmap;
    }

    public final void setHeadBitmap(@NonNull Bitmap headBitmap) {
        this.headBitmap = headBitmap;
    }

    public final void setFigure(@NonNull FigureDetails figure) {
        this.figure = figure;
    }
}
