/*
 * Builds one FigureRenderer over a 400x600 background and two 100-pixel parts. It then drives the
 * renderer's fields and handlers directly to pin the settle step, tilt filter, shake cap, scale
 * ramp and idle wobble.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.figure.FigureDetails;
import app.state.GameState;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class FigureRendererTest {
    private FigureRenderer renderer;

    @Before
    public void setUp() {
        // GameState is static and shared, so each value the renderer reads is reset before every
        // test.
        GameState.scaleFactor = 1;
        GameState.scaleChanged = false;
        GameState.tiltBoost = 0.5;
        GameState.shakeStep = 2;
        GameState.wobbleRange = 5;
        Bitmap part = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        renderer = new FigureRenderer(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888), part, part, null,
                new FigureDetails(1, 2, null, 0.5, -1, 0.6f, 0.5f, 1f));
    }

    private double settleFrom(double angle, double roll) {
        renderer.tiltAngle = angle;
        renderer.roll = roll;
        return renderer.computeSettleAngle();
    }

    @Test
    public void settleStepsTowardRollByAtMostTwo() {
        // Pairs are angle, roll and result: 10 toward 7 gives 8, from 0 the result is 1 or -1, and
        // roll 0.3 leaves 0.
        assertEquals(8, settleFrom(10, 7), 0);
        assertEquals(7, settleFrom(8, 7), 0);
        assertEquals(-1, settleFrom(0, -5), 0);
        assertEquals(1, settleFrom(0, 5), 0);
        assertEquals(-5, settleFrom(-3, -9), 0);
        assertEquals(0, settleFrom(0, 0.3), 0);
    }

    @Test
    public void tiltAveragesPitchAndRoundsRoll() {
        // Arcsines make the sines exact: 0.8 then 0.6 for pitch, 0.3 then -0.5 for roll; pitch 5
        // follows from the earlier 4.
        renderer.onTilt(new Pair<>(Math.asin(0.8), Math.asin(0.3)));
        assertEquals(4, renderer.pitch, 1e-9);
        assertEquals(7, renderer.roll, 0);
        renderer.onTilt(new Pair<>(Math.asin(0.6), Math.asin(-0.5)));
        assertEquals(5, renderer.pitch, 1e-9);
        assertEquals(-12, renderer.roll, 0);
    }

    @Test
    public void shakeAddsEnergyCappedAt23() {
        // settled starts true so the test can see onShake clear it; 500 gives 5 and 5000 is held
        // at 23.
        renderer.settled = true;
        renderer.onShake(500);
        assertEquals(5, renderer.tiltEnergy, 0);
        assertFalse(renderer.settled);
        renderer.onShake(5000);
        assertEquals(23, renderer.tiltEnergy, 0);
    }

    @Test
    public void scaleStepsByATenthAndSnaps() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        GameState.scaleFactor = 0.75f;
        // Draws give 0.1, 0.2, 0.3, then land on 0.6 from the details times 0.75, which is 0.45;
        // the 100-pixel head becomes 45 wide.
        for (int frame = 1; frame <= 3; frame++) {
            renderer.draw(canvas);
            assertEquals(frame / 10f, renderer.currentScale, 1e-5);
        }
        renderer.draw(canvas);
        assertEquals(0.6f * 0.75f, renderer.currentScale, 0);
        assertEquals(45, renderer.scaledHead.getWidth());
    }

    @Test
    public void idleWobbleUsesTheBoostAndDropsShakeEnergy() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        renderer.settled = true;
        // One draw of a settled figure drops energy 5 to 0 and moves the angle by the 0.5 boost.
        renderer.tiltEnergy = 5;
        renderer.draw(canvas);
        assertEquals(0, renderer.tiltEnergy, 0);
        assertEquals(0.5, renderer.tiltAngle, 0);
        GameState.tiltBoost = 0;
        assertFalse(renderer.canWobble());
    }
}
