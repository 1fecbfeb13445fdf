/*
 * Checks that equal arguments give equal objects and hash codes. A null overlay on either side, or
 * rotY 0.9 against 0.8, breaks equality.
 */
package app.figure;

import static org.junit.Assert.*;

import org.junit.Test;

public class FigureDetailsTest {
    private static FigureDetails fig(Integer overlay, float rotY) {
        return new FigureDetails(1, 2, overlay, 0.5, -0.25, 1.5f, 0.5f, rotY);
    }

    @Test
    public void equalityCoversAllFields() {
        FigureDetails f = fig(3, 0.8f);
        assertEquals(f, fig(3, 0.8f));
        assertEquals(f.hashCode(), fig(3, 0.8f).hashCode());
        assertNotEquals(f, fig(null, 0.8f));
        assertNotEquals(fig(null, 0.8f), f);
        assertNotEquals(f, fig(3, 0.9f));
    }
}
