/*
 * Widgets that pick their typeface by key, either read from layout attributes or given directly.
 */
package nl.melbetra.support.widget;

import android.content.Context;
import android.util.AttributeSet;

public interface ExtraView {
    void setExtraTypeface(Context context, AttributeSet attrs);

    boolean setExtraTypeface(Context context, String extraTypefaceKey);
}
