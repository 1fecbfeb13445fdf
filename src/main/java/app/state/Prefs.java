/*
 * Typed read and write helpers over one private SharedPreferences file, choosing the getter or
 * putter by the exact runtime class of the default or value. Supported types are String, Integer,
 * Float, Long, Boolean and Double, with Double kept as a float.
 */
package app.state;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    public static final <T> T getPreference(Context context, String key, T defaultValue) {
        final SharedPreferences sharedPreference = context.getSharedPreferences("BobbleHeadsPreferences", Context.MODE_PRIVATE);
        T result = null;
        // defaultValue decides the type, so it must not be null; an unsupported type skips the
        // read and returns defaultValue.
        Class<?> type = defaultValue.getClass();
        if (type == String.class) {
            String value = sharedPreference.getString(key, (String) defaultValue);
            if (value != null) {
                result = (T) value;
            }
        } else if (type == Integer.class) {
            result = (T) Integer.valueOf(sharedPreference.getInt(key, (Integer) defaultValue));
        } else if (type == Float.class) {
            result = (T) Float.valueOf(sharedPreference.getFloat(key, (Float) defaultValue));
        } else if (type == Long.class) {
            result = (T) Long.valueOf(sharedPreference.getLong(key, (Long) defaultValue));
        } else if (type == Boolean.class) {
            result = (T) Boolean.valueOf(sharedPreference.getBoolean(key, (Boolean) defaultValue));
        } else if (type == Double.class) {
            // Doubles round-trip through float, so 0.1 comes back as 0.10000000149011612.
            result = (T) Double.valueOf(sharedPreference.getFloat(key, (float) ((Double) defaultValue).doubleValue()));
        }

        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    public static final <T> void putPreference(Context context, String key, T value) {
        final SharedPreferences preferences = context.getSharedPreferences("BobbleHeadsPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        Class<?> type = value.getClass();
        if (type == String.class) {
            editor.putString(key, (String) value);
        } else if (type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else if (type == Float.class) {
            editor.putFloat(key, (Float) value);
        } else if (type == Long.class) {
            editor.putLong(key, (Long) value);
        } else if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (type == Double.class) {
            editor.putFloat(key, (float) ((Double) value).doubleValue());
        } else {
            // Unsupported types are reported on standard output and nothing is written.
            System.out.println("Unknown data type to write in shared preference.");
            return;
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
