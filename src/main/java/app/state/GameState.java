/*
 * Process-wide settings held in static fields and read by the renderer every frame, plus a fixed
 * table of five figures keyed 0 to 4. The single instance carries no state of its own.
 */
package app.state;

import com.milatro.bobbleheads.R;

import app.figure.FigureDetails;

import java.util.HashMap;

public final class GameState {

    public static final GameState instance = new GameState();

    public static String customBackgroundPath = "";
    public static boolean dragging;
    public static boolean scaleChanged;
    public static float scaleFactor = 1;
    public static FigureDetails selectedFigure;
    public static int selectedIndex;
    public static float headPosX;
    public static float headPosY;
    /**
     * Swing energy removed at each ±23 degree reversal.
     */
    public static int shakeStep = 2;
    public static int wobbleRange = 5;
    /**
     * Seconds between idle samples in FigureRenderer.shouldRedraw.
     */
    public static int idleTimeoutSec = 5;
    /**
     * Degrees per frame for the idle wobble; 0 disables it.
     */
    public static double tiltBoost = 0.5;
    // Reference for all figures
    public static final HashMap<Integer, FigureDetails> figures;
    static
    {
        figures = new HashMap<>();
        figures.put(0, new FigureDetails(R.drawable.wonder_women_2_head, R.drawable.wonder_women_2_body, R.drawable.wonder_women_2_body_overlay, 0.5, -0.42, 0.6f, 0.55f, 0.68f));
        figures.put(1, new FigureDetails(R.drawable.baby_batman_head, R.drawable.baby_batman_body, null, 0.5, -1.05, 1f, 0.5f, 1f));
        figures.put(2, new FigureDetails(R.drawable.ashe_head, R.drawable.ashe_body, null, 0.4, -1.35, 0.4f, 0.5f, 0.8f));
        figures.put(3, new FigureDetails(R.drawable.coco_head, R.drawable.coco_body, null, 0.5, -1.1, 0.3f, 0.5f, 1f));
        figures.put(4, new FigureDetails(R.drawable.nebula_head, R.drawable.nebula_body, null, 0.55, -1.1, 0.4f, 0.5f, 1f));
    }
}
