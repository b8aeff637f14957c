/*
 * In-memory map from keys to typefaces, which the Extra widgets read through MangroveSupport.
 */
package nl.melbetra.support.widget;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import nl.melbetra.support.MangroveSupport;

public class TypefaceCache {

    private Map<String, Typeface> typefaces;

    public TypefaceCache() {
        this.typefaces = new HashMap<>();
    }

    public void put(String key, Typeface typeface) {
        typefaces.put(key, typeface);
    }

    /**
     * Needs MangroveSupport to already hold an application context. The font is loaded from assets
     * on every call and replaces any typeface stored under the same key.
     */
    public void putFromAssets(String key, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(MangroveSupport.shared().getApplicationContext().getAssets(), assetPath);
        put(key, typeface);
    }

    /**
     * Returns null for a key that was never stored.
     */
    public Typeface get(String typefaceKey) {
        return typefaces.get(typefaceKey);
    }
}
