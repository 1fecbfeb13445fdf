/*
 * Runs on Robolectric's application context, so Prefs writes real SharedPreferences that live for
 * the test. It pins how putPreference stores each value type. It also checks that loadSettings
 * brings written keys into GameState while unwritten ones keep the current value.
 */
package app.state;

import static org.junit.Assert.*;

import android.content.Context;
import app.wallpaper.WallpaperHelper;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    @Test
    public void valuesAreStoredByTheirType() {
        Context c = RuntimeEnvironment.getApplication();
        Prefs.putPreference(c, "i", 7);
        Prefs.putPreference(c, "s", "text");
        Prefs.putPreference(c, "d", 0.1);
        Prefs.putPreference(c, "list", new ArrayList<String>());

        assertEquals(7, (int) Prefs.getPreference(c, "i", 0));
        assertEquals("text", Prefs.getPreference(c, "s", ""));
        // A double is stored as a float, so 0.1 comes back as the float nearest 0.1 widened, and
        // the raw file holds a float.
        assertEquals((double) 0.1f, Prefs.getPreference(c, "d", 0.0), 0.0);
        assertEquals(0.1f, c.getSharedPreferences("BobbleHeadsPreferences", Context.MODE_PRIVATE)
                .getFloat("d", 0f), 0f);
        // A list is no stored type, so nothing is written under its key.
        assertFalse(c.getSharedPreferences("BobbleHeadsPreferences", Context.MODE_PRIVATE)
                .contains("list"));
    }

    @Test
    public void loadSettingsReadsWhatWasSaved() {
        Context c = RuntimeEnvironment.getApplication();
        // scaleFactor is never written, so the fallback keeps 0.9.
        GameState.scaleFactor = 0.9f;
        Prefs.putPreference(c, "selected_figure", 3);
        Prefs.putPreference(c, "custom_background_uri", "/sdcard/picked.png");
        Prefs.putPreference(c, "spring_stiffness", 4);
        Prefs.putPreference(c, "auto_animation_speed", 2.0);
        WallpaperHelper.loadSettings(c);
        assertSame(GameState.figures.get(3), GameState.selectedFigure);
        assertEquals("/sdcard/picked.png", GameState.customBackgroundPath);
        assertEquals(4, GameState.shakeStep);
        assertEquals(2.0, GameState.tiltBoost, 0);
        assertEquals(0.9f, GameState.scaleFactor, 0);
    }
}
