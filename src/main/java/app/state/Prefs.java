package app.state;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class Prefs {
    /**
     * Reads key from the private "BobbleHeadsPreferences" file. The runtime class of defaultValue
     * picks the typed getter, so defaultValue must be non-null and its type decides how the stored
     * value is read.
     */
    public static final <T> T getPreference(Context context, String key, T defaultValue) {
        final SharedPreferences sharedPreference = context.getSharedPreferences("BobbleHeadsPreferences", Context.MODE_PRIVATE);
        T result = null;
        KClass<?> type = Reflection.getOrCreateKotlinClass(defaultValue.getClass());
        if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(String.class))) {
            String value = sharedPreference.getString(key, (String) defaultValue);
            if (value != null) {
                result = (T) value;
            }
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Integer.TYPE))) {
            result = (T) Integer.valueOf(sharedPreference.getInt(key, (Integer) defaultValue));
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Float.TYPE))) {
            result = (T) Float.valueOf(sharedPreference.getFloat(key, (Float) defaultValue));
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Long.TYPE))) {
            result = (T) Long.valueOf(sharedPreference.getLong(key, (Long) defaultValue));
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Boolean.TYPE))) {
            result = (T) Boolean.valueOf(sharedPreference.getBoolean(key, (Boolean) defaultValue));
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Double.TYPE))) {
            // Doubles are kept as floats in the file. A read returns the float-narrowed value
            // widened back to double.
            result = (T) Double.valueOf(sharedPreference.getFloat(key, (float) ((Double) defaultValue).doubleValue()));
        }

        // An unmatched type, or a null from getString, falls back to defaultValue.
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Writes using the same type dispatch as getPreference, so value must be non-null. apply()
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    public static final <T> void putPreference(Context context, String key, T value) {
        final SharedPreferences preferences = context.getSharedPreferences("BobbleHeadsPreferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        KClass<?> type = Reflection.getOrCreateKotlinClass(value.getClass());
        if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(String.class))) {
            editor.putString(key, (String) value);
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Integer.TYPE))) {
            editor.putInt(key, (Integer) value);
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Float.TYPE))) {
            editor.putFloat(key, (Float) value);
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Long.TYPE))) {
            editor.putLong(key, (Long) value);
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Boolean.TYPE))) {
            editor.putBoolean(key, (Boolean) value);
        } else if (Intrinsics.areEqual(type, Reflection.getOrCreateKotlinClass(Double.TYPE))) {
            // Narrowed to float, matching how getPreference reads a double back.
            editor.putFloat(key, (float) ((Double) value).doubleValue());
        } else {
            // Unsupported types are logged and the editor is dropped unapplied, so nothing is
            // written.
            System.out.println("Unknown data type to write in shared preference.");
            return;
        }

        editor.apply();
    }
}
