/*
 * Starts the app's launcher activity and then its live wallpaper under Robolectric with native
 * graphics, and saves one PNG of each under target/start. Both classes are found by resolving
 * intents through the package manager, so the test follows whatever the manifest declares. show()
 * puts a FrameSurface into the engine's holder by reflection, then calls the surface callbacks in
 * the order the system uses. After each step the test advances the main looper, so that queued
 * drawing runs before the bitmap is written.
 */
package com.milatro.bobbleheads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would: the launcher activity, then the live wallpaper's engine on a
 * surface. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Stand-in for the system's wallpaper surface, which Robolectric lacks: a Surface that draws
     * into a Bitmap.
     */
    public static class FrameSurface extends Surface {
        /**
         * The one buffer that every lockCanvas draws into; because posting does nothing, it keeps
         * the last frame, and that frame is what the test saves.
         */
        public final Bitmap bitmap;

        public FrameSurface(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public boolean isValid() {
            // Always true, so drawing code that checks validity before locking goes ahead.
            return true;
        }

        @Override
        public Canvas lockCanvas(Rect inOutDirty) {
            // The dirty rect is ignored; each lock returns a new Canvas over the whole bitmap, so
            // frames draw over earlier pixels.
            return new Canvas(bitmap);
        }

        /**
         * There is nothing to post: the pixels are already in bitmap.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    }

    /** Gives the engine a FrameSurface and shows it, as the system does. */
    public static FrameSurface show(WallpaperService.Engine engine, int width, int height) {
        FrameSurface surface = new FrameSurface(width, height);
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Writes private fields by reflection; ReflectionHelpers.setField throws if a field name
        // is absent from the framework class Robolectric loads.
        ReflectionHelpers.setField(holder, "mSurface", surface);
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Created, changed, then visible: the engine gets its size before it is asked to draw.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
        return surface;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The path is relative to the working directory; mkdirs returns false when the directory
        // already exists, which is fine here.
        File out = new File("target/start");
        out.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Returns null if no launcher activity is declared, and the next line then fails with a
        // NullPointerException.
        ResolveInfo activityInfo = app.getPackageManager().resolveActivity(launch, 0);
        // setup() takes the activity through create, start, resume and visible; asSubclass throws
        // if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(activityInfo.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The decor has a size only after setup; a zero width or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric draws no frames of its own: the start draws one every 16 ms for half a second.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each pass draws over the same bitmap, so the file shows the screen after 30 × 16 =
            // 480 ms.
            decor.draw(new Canvas(screen));
        }
        write(screen, new File(out, "configure.png"));
        System.out.println("Started " + activityInfo.activityInfo.name + "; its screen is in target/start/configure.png");

        Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        ResolveInfo serviceInfo = app.getPackageManager().resolveService(bind, 0);
        // Only create() runs; the test never binds the service and instead asks it for an engine
        // directly.
        WallpaperService service = (WallpaperService) Robolectric.buildService(Class.forName(serviceInfo.serviceInfo.name).asSubclass(WallpaperService.class), bind).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        DisplayMetrics metrics = service.getResources().getDisplayMetrics();
        FrameSurface surface = show(engine, metrics.widthPixels, metrics.heightPixels);
        // 300 ms of looper time lets draw callbacks posted by the engine run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        write(surface.bitmap, new File(out, "wallpaper.png"));
        System.out.println("Showed " + serviceInfo.serviceInfo.name + "; its last frame is in target/start/wallpaper.png");
        // Hiding the engine at the end stops further drawing on the surface after the test.
        engine.onVisibilityChanged(false);
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
