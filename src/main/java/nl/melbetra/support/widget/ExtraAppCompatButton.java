/*
 * AppCompat button whose typeface is chosen by key, either from the extraTypeface layout attribute
 * or at run time, and looked up in the TypefaceCache held by MangroveSupport. The attribute path
 * reads the key and hands it to the string path, which applies the typeface.
 */
package nl.melbetra.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.R;

public class ExtraAppCompatButton extends AppCompatButton implements ExtraView {

    /**
     * Built in code with no attributes, so no cached typeface is applied until setExtraTypeface is
     * called.
     */
    public ExtraAppCompatButton(final Context context) {
        super(context);
    }

    public ExtraAppCompatButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setExtraTypeface(context, attrs);
    }

    public ExtraAppCompatButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setExtraTypeface(context, attrs);
    }

    @Override
    public void setExtraTypeface(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtraView);

        String extraTypeface = typedArray.getString(R.styleable.ExtraView_extraTypeface);
        setExtraTypeface(context, extraTypeface);

        typedArray.recycle();
    }

    @Override
    public boolean setExtraTypeface(Context context, String typefaceKey) {
        // With no cache registered, the current typeface stays and the call still returns true.
        if (MangroveSupport.shared().getTypefaceCache() != null) {
            setTypeface(MangroveSupport.shared().getTypefaceCache().get(typefaceKey));
        }
        return true;
    }
}
