/*
 * Text view whose typeface is looked up by key in the shared TypefaceCache, with the key coming
 * from the extraTypeface attribute or from code.
 */
package nl.melbetra.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.R;

public class ExtraTextView extends TextView implements ExtraView {

    /**
     * No attributes, so no cached typeface is applied here.
     */
    public ExtraTextView(final Context context) {
        super(context);
    }

    public ExtraTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setExtraTypeface(context, attrs);
    }

    public ExtraTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setExtraTypeface(context, attrs);
    }

    @Override
    public void setExtraTypeface(Context context, AttributeSet attrs) {
        // Reads the key against the ExtraView styleable and recycles the array only after applying
        // it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtraView);

        String extraTypeface = typedArray.getString(R.styleable.ExtraView_extraTypeface);
        setExtraTypeface(context, extraTypeface);

        typedArray.recycle();
    }

    @Override
    public boolean setExtraTypeface(Context context, String typefaceKey) {
        // An unknown or null key makes the cache return null, and that value is passed to
        // setTypeface.
        if (MangroveSupport.shared().getTypefaceCache() != null) {
            setTypeface(MangroveSupport.shared().getTypefaceCache().get(typefaceKey));
        }
        return true;
    }
}
