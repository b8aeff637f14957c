package nl.velrotia.mijnnieuws.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static defaults (DEFAULT, SANS_SERIF, SERIF, MONOSPACE) with a font
 * from the assets, so every view that uses that default gets the app's font.
 */
public class FontsOverride {

    private static final String LOG_TAG = FontsOverride.class.getSimpleName();

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(LOG_TAG, "Could not replace Typeface." + staticTypefaceFieldName, e);
        }
    }
}
