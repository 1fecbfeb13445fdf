/*
 * Immutable value describing one figure: drawable resource ids for head, body and an optional
 * overlay, a base scale, where the head sits on the body, and the pivot it turns around. Offsets
 * are fractions of the scaled body size and the pivot is a fraction of the scaled head size, so
 * one description fits any draw scale. equals and hashCode cover all eight fields and handle the
 * floating values by their bits, so the two stay consistent.
 */
package app.figure;

public final class FigureDetails {
    public final int headDrawable;
    public final int bodyDrawable;
    /**
     * Null when the figure has no overlay layer; equals and hashCode treat two nulls as equal.
     */
    public final Integer bodyOverlayDrawable;
    public final float defaultScale;
    /**
     * Fraction of the body width from the body's left edge to the head's center.
     */
    public final double headPosXOffset;
    /**
     * Fraction of the body height added to the body's top to place the head's top; negative values
     * lift the head above the body.
     */
    public final double headPosYOffset;
    /**
     * Rotation pivot as fractions of the head's width and height; 0.5 and 1 put it at the bottom
     * center.
     */
    public final float headRotationX;
    public final float headRotationY;

    public FigureDetails(int headDrawable, int bodyDrawable, Integer bodyOverlayDrawable, double headPosXOffset, double headPosYOffset, float defaultScale, float headRotationX, float headRotationY) {
        this.headDrawable = headDrawable;
        this.bodyDrawable = bodyDrawable;
        this.bodyOverlayDrawable = bodyOverlayDrawable;
        this.headPosXOffset = headPosXOffset;
        this.headPosYOffset = headPosYOffset;
        this.defaultScale = defaultScale;
        this.headRotationX = headRotationX;
        this.headRotationY = headRotationY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FigureDetails)) {
            return false;
        }
        FigureDetails other = (FigureDetails) o;
        // Double.compare and Float.compare make NaN equal to itself and 0.0 unequal to -0.0,
        // matching the bit-based hashing below.
        return headDrawable == other.headDrawable
                && bodyDrawable == other.bodyDrawable
                && (bodyOverlayDrawable == null ? other.bodyOverlayDrawable == null : bodyOverlayDrawable.equals(other.bodyOverlayDrawable))
                && Double.compare(headPosXOffset, other.headPosXOffset) == 0
                && Double.compare(headPosYOffset, other.headPosYOffset) == 0
                && Float.compare(defaultScale, other.defaultScale) == 0
                && Float.compare(headRotationX, other.headRotationX) == 0
                && Float.compare(headRotationY, other.headRotationY) == 0;
    }

    @Override
    public int hashCode() {
        int result = headDrawable * 31 + bodyDrawable;
        result = result * 31 + (bodyOverlayDrawable != null ? bodyOverlayDrawable.hashCode() : 0);
        long xBits = Double.doubleToLongBits(headPosXOffset);
        result = result * 31 + (int) (xBits ^ (xBits >>> 32));
        long yBits = Double.doubleToLongBits(headPosYOffset);
        result = result * 31 + (int) (yBits ^ (yBits >>> 32));
        result = result * 31 + Float.floatToIntBits(defaultScale);
        result = result * 31 + Float.floatToIntBits(headRotationX);
        result = result * 31 + Float.floatToIntBits(headRotationY);
        return result;
    }

    @Override
    public String toString() {
        return "FigureDetails(headDrawable=" + headDrawable
                + ", bodyDrawable=" + bodyDrawable
                + ", bodyOverlayDrawable=" + bodyOverlayDrawable
                + ", headPosXOffset=" + headPosXOffset
                + ", headPosYOffset=" + headPosYOffset
                + ", defaultScale=" + defaultScale
                + ", headRotationX=" + headRotationX
                + ", headRotationY=" + headRotationY + ")";
    }
}
