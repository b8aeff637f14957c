/*
 * Progress bar that tints its drawable on devices older than Lollipop, using the colour in the
 * extraPreLollipopTint layout attribute. The tint is applied once, from each constructor that
 * receives attributes.
 */
package nl.melbetra.support.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import nl.melbetra.support.R;

public class ExtraProgressBar extends ProgressBar {

    /**
     * No attributes, so no tint is applied.
     */
    public ExtraProgressBar(Context context) {
        super(context);
    }

    public ExtraProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        handleTint(context, attrs);
    }

    public ExtraProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        handleTint(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtraProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        handleTint(context, attrs);
    }

    private void handleTint(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtraProgressBar);

        // Zero is both the default and the "no tint" marker, so a fully transparent colour cannot
        // be requested. For example, #FF4CAF50 on API 19 multiplies the drawable by that green,
        // while on API 21 the block is skipped.
        int extraPreLollipopTint = typedArray.getColor(R.styleable.ExtraProgressBar_extraPreLollipopTint, 0);
        if (extraPreLollipopTint != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only the drawable for the mode at construction gets the filter; switching mode later
            // shows the other drawable as it was.
            if (isIndeterminate() && getIndeterminateDrawable() != null) {
                getIndeterminateDrawable().setColorFilter(extraPreLollipopTint, PorterDuff.Mode.MULTIPLY);

            } else if(!isIndeterminate() && getProgressDrawable() != null) {
                getProgressDrawable().setColorFilter(extraPreLollipopTint, PorterDuff.Mode.MULTIPLY);
            }
        }

        typedArray.recycle();
    }
}
