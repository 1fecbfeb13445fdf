/*
 * Static helpers that prepare the wallpaper. loadSettings copies stored preferences into
 * GameState's static fields, and getScreenSize reads the full display size. loadWallpaper draws a
 * bitmap of exactly the requested size from a picked file or the bundled default. Callers pass
 * getScreenSize's pair with height first, matching loadWallpaper's parameter order.
 */
package app.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.WindowManager;

import com.milatro.bobbleheads.R;

import app.state.GameState;
import app.state.Prefs;

import kotlin.Pair;

/**
 * Loads the saved settings into GameState, and the background bitmap the renderer draws.
 */
public final class WallpaperHelper {

    /**
     * Each preference falls back to the current GameState value when it was never written.
     */
    public static void loadSettings(Context context) {
        GameState.selectedIndex = Prefs.getPreference(context, "selected_figure", GameState.selectedIndex);
        // The index is loaded first so the figure lookup uses the saved choice.
        GameState.selectedFigure = GameState.figures.get(GameState.selectedIndex);
        GameState.scaleFactor = Prefs.getPreference(context, "selected_figure_scale", GameState.scaleFactor);
        GameState.headPosX = Prefs.getPreference(context, "selected_figure_pos_x", GameState.headPosX);
        GameState.headPosY = Prefs.getPreference(context, "selected_figure_pos_y", GameState.headPosY);
        GameState.customBackgroundPath = Prefs.getPreference(context, "custom_background_uri", GameState.customBackgroundPath);
        // Key names differ from the fields they fill: spring_stiffness goes to shakeStep and
        // spring_damping to wobbleRange, and the tests write these same keys.
        GameState.shakeStep = Prefs.getPreference(context, "spring_stiffness", GameState.shakeStep);
        GameState.wobbleRange = Prefs.getPreference(context, "spring_damping", GameState.wobbleRange);
        GameState.idleTimeoutSec = Prefs.getPreference(context, "auto_animation_time", GameState.idleTimeoutSec);
        GameState.tiltBoost = Prefs.getPreference(context, "auto_animation_speed", GameState.tiltBoost);
    }

    /**
     * The display size in pixels, height first.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize counts the whole display, system bars included.
        windowManager.getDefaultDisplay().getRealSize(size);
        return new Pair<>(size.y, size.x);
    }

    /**
     * The image at path, or the app's default background when path is empty or does not decode,
     * scaled and centred to fill width by height.
     */
    public static Bitmap loadWallpaper(Context context, int height, int width, String path) {
        Bitmap source = null;
        if (path != null && !path.isEmpty()) {
            // decodeFile returns null for a missing or unreadable file, which falls through to the
            // default below.
            source = BitmapFactory.decodeFile(path);
        }
        if (source == null) {
            source = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_wallpaper);
        }
        // The larger ratio fills both sides and crops the other. A 100x200 source drawn into 400
        // wide by 600 high takes max(4, 3) = 4 and becomes 400x800. It is shifted by (0, -100),
        // cutting 100 rows at the top and at the bottom.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2, (height - source.getHeight() * scale) / 2);
        Bitmap wallpaper = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The filter flag smooths the scaled pixels.
        new Canvas(wallpaper).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return wallpaper;
    }
}
