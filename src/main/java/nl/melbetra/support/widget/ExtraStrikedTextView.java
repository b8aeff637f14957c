/*
 * Text view that draws one diagonal line over its content and supports the same keyed typeface
 * lookup as the other ExtraView widgets. init builds the line paint right after the superclass
 * constructor, and onDraw draws the line after the text so that it lies on top.
 */
package nl.melbetra.support.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.R;

public class ExtraStrikedTextView extends TextView implements ExtraView {

    /**
     * Paint for the line, set once in init and reused on every draw.
     */
    private Paint mPaint;

    public ExtraStrikedTextView(Context context) {
        super(context);
        init(context);
    }

    public ExtraStrikedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        setExtraTypeface(context, attrs);
    }

    public ExtraStrikedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

        setExtraTypeface(context, attrs);
    }

    /**
     * Must run after super so that getCurrentTextColor reflects any textColor from the attributes.
     * The colour is copied once, so later text colour changes leave the line unchanged.
     */
    private void init(Context context) {
        Resources resources = context.getResources();
        int strikeColor = getCurrentTextColor();

        mPaint = new Paint();
        mPaint.setColor(strikeColor);
        mPaint.setStrokeWidth(resources.getDimension(R.dimen.striked_text_view_line_width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs from bottom-left (0, height) to top-right (width, 0); on a 200x40 canvas that is
        // (0,40) to (200,0).
        canvas.drawLine(0, canvas.getHeight(), canvas.getWidth(), 0, mPaint);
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
        // When no cache exists the typeface stays as it is, yet true is still returned.
        if (MangroveSupport.shared().getTypefaceCache() != null) {
            setTypeface(MangroveSupport.shared().getTypefaceCache().get(typefaceKey));
        }
        return true;
    }
}
