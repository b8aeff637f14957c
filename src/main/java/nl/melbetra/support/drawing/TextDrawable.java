/*
 * Draws a filled shape (rectangle, rounded rectangle or oval) with an optional border, a centred
 * bitmap and a centred line of text, set up through the nested Builder. The Builder setters only
 * record values. build() hands the Builder to the private constructor, which picks the fill Shape
 * via getShapeDrawable and sets up the fill, border and text paints once. The drawable keeps the
 * Builder itself, so draw() reads sizes, text, bitmap and corner radius from it on every call.
 * toBitmap renders the drawable off-screen at the Builder's width and height.
 */
package nl.melbetra.support.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A generic text drawable for drawing colorfull backgrounds with a short string, character or icon.
 * It offers support for bitmaps (drawables), underlined text and more.
 */

public class TextDrawable extends ShapeDrawable {

    @IntDef(flag = true, value = {
            DRAWABLE_SHAPE_NONE,
            DRAWABLE_SHAPE_RECT,
            DRAWABLE_SHAPE_ROUND_RECT,
            DRAWABLE_SHAPE_OVAL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawableShape {}

    public static final int DRAWABLE_SHAPE_NONE = -1;
    public static final int DRAWABLE_SHAPE_RECT = 0;
    public static final int DRAWABLE_SHAPE_ROUND_RECT = 1;
    public static final int DRAWABLE_SHAPE_OVAL = 2;

    /**
     * Each RGB channel of the fill colour is multiplied by this to get the default border colour.
     */
    private static final float SHADE_FACTOR = 0.9f;

    /**
     * Kept by reference: setter calls on this Builder after build() change what draw() and
     * drawBorder() produce, but not the paints or the fill Shape made in the constructor.
     */
    private Builder builder;

    private Paint borderPaint;
    private Paint textPaint;

    private TextDrawable(Builder builder) {
        // The fill Shape is chosen here from the Builder's shape and corner radius; ShapeDrawable
        // draws it with getPaint().
        super(builder.getShapeDrawable());

        this.builder = builder;

        // shape properties
        Paint shapePaint = getPaint();
        shapePaint.setColor(builder.getColor());

        // configure alpha if not default
        if (this.builder.getAlpha() != -1) {
            shapePaint.setAlpha(this.builder.getAlpha());
        }

        // border paint settings
        borderPaint = new Paint();
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setStrokeWidth(builder.getBorderThickness());
        // Without an explicit border colour the border is a darker shade of the fill, e.g.
        // Color.GRAY (136,136,136) gives (122,122,122).
        if (!builder.isBorderColorSet) {
            borderPaint.setColor(getDarkerShade(builder.getColor()));
        }
        else {
            borderPaint.setColor(builder.getBorderColor());
        }

        // text paint settings
        textPaint = new Paint();
        textPaint.setColor(builder.getTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setTypeface(builder.getTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setUnderlineText(builder.isUnderlineText());
        textPaint.setStrokeWidth(builder.getBorderThickness());

        // configure text alpha if not default
        if (this.builder.getTextAlpha() != -1) {
            textPaint.setAlpha(this.builder.getTextAlpha());
        }
    }

    /**
     * Scales red, green and blue by SHADE_FACTOR and truncates each (0.9 × 136 = 122.4 → 122);
     * Color.rgb makes the result fully opaque, whatever the input's alpha.
     */
    private int getDarkerShade(int color) {
        return Color.rgb((int) (SHADE_FACTOR * Color.red(color)), (int) (SHADE_FACTOR * Color.green(color)), (int) (SHADE_FACTOR * Color.blue(color)));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The superclass fills the shape over the bounds first, so the border, bitmap and text are
        // drawn on top of it.
        super.draw(canvas);
        Rect b = this.getBounds();

        // draw border
        if (builder.getBorderThickness() > 0) {
            drawBorder(canvas);
        }

        // The canvas state is saved so that the translation below is undone by restoreToCount at
        // the end.
        int count = canvas.save();
        // The origin moves to the bounds only when there is no bitmap; with a bitmap, both the
        // bitmap and the text are placed from the canvas origin.
        if (builder.getBitmap() == null) {
            canvas.translate(b.left, b.top);
        }

        // determine drawing size and font size
        int width = this.builder.getWidth() < 0 ? b.width() : this.builder.getWidth();
        int height = this.builder.getHeight() < 0 ? b.height() : this.builder.getHeight();
        int fontSize = this.builder.getTextSize() < 0 ? (Math.min(width, height) / 2) : this.builder.getTextSize();

        if (builder.getBitmap() != null) {
            Paint bmpPaint = null;
            if (builder.getBitmapColorFilter() != null) {
                bmpPaint = new Paint();
                bmpPaint.setColorFilter(builder.getBitmapColorFilter());
            }
            // Integer halving centres the bitmap: a 40-pixel-wide bitmap in a width of 100 starts
            // at x = 30. bmpPaint stays null when there is no colour filter, and drawBitmap
            // accepts a null paint.
            canvas.drawBitmap(builder.getBitmap(), (width - builder.getBitmap().getWidth()) / 2, (height - builder.getBitmap().getHeight()) / 2, bmpPaint);
        }

        // draw text
        if (builder.getText() != null) {
            textPaint.setTextSize(fontSize);
            // Centre alignment handles x. For y, ascent is negative, so subtracting the mean of
            // descent and ascent moves the baseline down to centre the glyphs, e.g. height 60,
            // ascent -28, descent 7 gives 30 + 10.5 = 40.5.
            canvas.drawText(builder.getText(), width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        }

        canvas.restoreToCount(count);
    }

    /**
     * Strokes the outline of the current shape with borderPaint over the full bounds; draw() calls
     * it only when the thickness is positive.
     */
    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // The stroke is centred on the path, so insetting by half the thickness keeps it inside
        // the bounds; integer division makes a thickness of 5 inset by 2.
        rect.inset(builder.getBorderThickness()/2, builder.getBorderThickness()/2);

        switch (builder.getShape()) {
            case DRAWABLE_SHAPE_ROUND_RECT:
                canvas.drawRoundRect(rect, builder.getCornerRadius(), builder.getCornerRadius(), borderPaint);
                break;
            case DRAWABLE_SHAPE_OVAL:
                canvas.drawOval(rect, borderPaint);
                break;
            case DRAWABLE_SHAPE_RECT:
            // DRAWABLE_SHAPE_NONE and any unknown value fall through to a plain rectangle, as in
            // getShapeDrawable.
            default:
                canvas.drawRect(rect, borderPaint);

        }
    }

    /**
     * Only the text paint changes here; the fill keeps the alpha the constructor took from the
     * Builder.
     */
    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    /**
     * Applies to the text only; the bitmap uses its own filter from the Builder.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns the Builder's width as it stands, so it is -1 when no width was set.
     */
    @Override
    public int getIntrinsicWidth() {
        return builder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return builder.getHeight();
    }

    /**
     * Renders at the intrinsic size: the bounds are set to cover the whole bitmap and draw()
     * paints into it, leaving pixels it does not cover transparent in ARGB_8888.
     */
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return bitmap;
    }

    public static class Builder {

        private Context context;
        private String text;
        private int textSize;
        private int textColor;
        private int textAlpha;
        private boolean isUnderlineText;
        private Typeface typeface;

        private int width;
        private int height;
        private float cornerRadius;
        private int borderThickness;
        private int color;
        private int borderColor;
        private boolean isBorderColorSet;
        private int alpha;
        @DrawableShape private int shape;

        private Bitmap bitmap;
        private ColorFilter bitmapColorFilter;

        /**
         * -1 marks unset for the sizes and alphas, and each one is resolved when the drawable is
         * built or drawn. The border colour counts as unset until one of its setters runs, since
         * -1 is also opaque white.
         */
        public Builder(Context context) {
            shape = DRAWABLE_SHAPE_NONE;
            this.color = Color.GRAY;
            this.width = -1;
            this.height = -1;
            this.borderThickness = 0;
            this.borderColor = -1;
            this.alpha = -1;
            this.textAlpha = -1;
            this.textColor = Color.WHITE;
            this.textSize = -1;
            this.context = context;
        }

        public @DrawableShape int getShape() {
            return shape;
        }

        /**
         * DRAWABLE_SHAPE_NONE, the default, is drawn as a rectangle by both shape switches.
         */
        public Builder setShape(@DrawableShape int shape) {
            this.shape = shape;
            return this;
        }

        public int getColor() {
            return color;
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * The resource is resolved at once through the Builder's context, as in the other Res
         * setters.
         */
        public Builder setColorRes(@ColorRes int colorRes) {
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public int getWidth() {
            return width;
        }

        public Builder setWidth(int value) {
            this.width = value;
            return this;
        }

        public int getHeight() {
            return height;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Converts from the given TypedValue unit to pixels and truncates, e.g. 4 dp at density
         * 2.625 gives 10.5, stored as 10.0.
         */
        public Builder setCornerRadius(int cornerRadius, int unit) {
            this.cornerRadius = (int) TypedValue.applyDimension(unit, cornerRadius, context.getResources().getDisplayMetrics());
            return this;
        }

        public int getBorderThickness() {
            return borderThickness;
        }

        public Builder setBorderThickness(int width) {
            this.borderThickness = width;
            return this;
        }

        public Builder setBorderThickness(int borderThickness, int unit) {
            // Same unit conversion and truncation as setCornerRadius(int, int), so a result of 7.9
            // pixels becomes a thickness of 7.
            this.borderThickness = (int) TypedValue.applyDimension(unit, borderThickness, context.getResources().getDisplayMetrics());
            return this;
        }

        public int getBorderColor() {
            return borderColor;
        }

        /**
         * Setting the flag lets any colour, including -1 (opaque white), be used as the border
         * colour.
         */
        public Builder setBorderColor(@ColorInt int color) {
            this.borderColor = color;
            this.isBorderColorSet = true;
            return this;
        }

        public Builder setBorderColorRes(@ColorRes int color) {
            this.borderColor = ContextCompat.getColor(context, color);
            this.isBorderColorSet = true;
            return this;
        }

        public int getAlpha() {
            return alpha;
        }

        public Builder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public String getText() {
            return text;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public int getTextAlpha() {
            return textAlpha;
        }

        public Builder setTextAlpha(int textAlpha) {
            this.textAlpha = textAlpha;
            return this;
        }

        public int getTextColor() {
            return textColor;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextColorRes(@ColorRes int textColor) {
            this.textColor = ContextCompat.getColor(context, textColor);
            return this;
        }

        public int getTextSize() {
            return textSize;
        }

        public Builder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public Builder setTextSize(int textSize, int unit) {
            // Converts to pixels and truncates like the other unit setters; draw() then uses this
            // value instead of half the shorter side.
            this.textSize = (int) TypedValue.applyDimension(unit, textSize, context.getResources().getDisplayMetrics());
            return this;
        }

        public boolean isUnderlineText() {
            return isUnderlineText;
        }

        public Builder setUnderlineText(boolean underlineText) {
            isUnderlineText = underlineText;
            return this;
        }

        public Typeface getTypeface() {
            return typeface;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setBitmapRes(@DrawableRes int drawableId) {
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            return this;
        }

        public Builder setDrawable(Drawable drawable) {
            // Stores the drawable as a bitmap through DrawableUtils, replacing any bitmap set
            // before.
            this.bitmap = DrawableUtils.drawableToBitmap(drawable);
            return this;
        }

        public Builder setDrawableRes(@DrawableRes int drawableId) {
            return setDrawable(ContextCompat.getDrawable(context, drawableId));
        }

        public ColorFilter getBitmapColorFilter() {
            return bitmapColorFilter;
        }

        public Builder setBitmapColorFilter(ColorFilter bitmapColorFilter) {
            this.bitmapColorFilter = bitmapColorFilter;
            return this;
        }

        public Builder setBitmapTint(@ColorInt int bitmapTint) {
            // Multiplying by black zeroes each RGB channel and the tint is then added, so every
            // pixel takes the tint's colour while keeping its own alpha.
            this.bitmapColorFilter = new LightingColorFilter(Color.BLACK, bitmapTint);
            return this;
        }

        public Builder setBitmapTintRes(@ColorRes int bitmapTintRes) {
            return setBitmapTint(ContextCompat.getColor(context, bitmapTintRes));
        }

        public TextDrawable build() {
            return new TextDrawable(this);
        }

        private Shape getShapeDrawable() {
            Shape shapeDrawable;
            switch (this.shape) {
                case DRAWABLE_SHAPE_ROUND_RECT:
                    float radius = this.cornerRadius;
                    // The eight radii give an x and a y radius for each of the four corners; the
                    // null inset and inner radii make a solid shape with no hole.
                    shapeDrawable = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
                    break;
                case DRAWABLE_SHAPE_OVAL:
                    shapeDrawable = new OvalShape();
                    break;
                case DRAWABLE_SHAPE_RECT:
                default:
                    shapeDrawable = new RectShape();
            }
            return shapeDrawable;
        }
    }
}
