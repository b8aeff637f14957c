/*
 * Plain button that takes its typeface from the shared TypefaceCache by key, read from the
 * extraTypeface attribute or passed in directly.
 */
package nl.melbetra.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.R;

public class ExtraButton extends Button implements ExtraView {

    /**
     * No attributes here, so the typeface stays the default until a key is set in code.
     */
    public ExtraButton(final Context context) {
        super(context);
    }

    public ExtraButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setExtraTypeface(context, attrs);
    }

    public ExtraButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setExtraTypeface(context, attrs);
    }

    @Override
    public void setExtraTypeface(Context context, AttributeSet attrs) {
        // Reads against the ExtraView styleable; the array is recycled only after the key has been
        // applied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtraView);

        String extraTypeface = typedArray.getString(R.styleable.ExtraView_extraTypeface);
        setExtraTypeface(context, extraTypeface);

        typedArray.recycle();
    }

    @Override
    public boolean setExtraTypeface(Context context, String typefaceKey) {
        // A missing attribute gives a null key, and the HashMap lookup then returns null unless
        // something was stored under null; that result goes to setTypeface.
        if (MangroveSupport.shared().getTypefaceCache() != null) {
            setTypeface(MangroveSupport.shared().getTypefaceCache().get(typefaceKey));
        }
        return true;
    }
}
