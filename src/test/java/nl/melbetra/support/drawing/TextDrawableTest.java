/*
 * Robolectric tests that render TextDrawable into 40 by 40 bitmaps with native graphics and check
 * single pixels. Corners stay transparent for oval and rounded shapes, while fills and the text
 * colour appear where expected. A bitmap fill is checked with an alpha of 128, and the border
 * shade follows the fill unless a border colour is given.
 */
package nl.melbetra.support.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * L4: TextDrawable renders its shape, border, text and bitmap; the default border is a darker
 * shade of the fill.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextDrawableTest {

    /**
     * Every drawable here is 40 by 40, so (20, 20) is the centre and (1, 20) lies inside a 4-pixel
     * border on the left edge.
     */
    private static TextDrawable.Builder builder() {
        return new TextDrawable.Builder(RuntimeEnvironment.getApplication()).setWidth(40).setHeight(40);
    }

    @Test
    public void drawsShapesWithTextOrBitmap() {
        Bitmap oval = builder().setShape(TextDrawable.DRAWABLE_SHAPE_OVAL).setColor(Color.RED).setText("M")
                .setTextColor(Color.WHITE).build().toBitmap();
        // The corner lies outside the oval and stays transparent, while (20, 3) near the top
        // middle is inside it and red.
        assertEquals(Color.TRANSPARENT, oval.getPixel(0, 0));
        assertEquals(Color.RED, oval.getPixel(20, 3));
        // Counts white pixels along the middle row for x from 10 to 29; a single one shows the
        // letter M was drawn, without depending on the exact glyph shape.
        int white = 0;
        for (int x = 10; x < 30; x++) {
            white += oval.getPixel(x, 20) == Color.WHITE ? 1 : 0;
        }
        assertTrue(white > 0);

        Bitmap round = builder().setShape(TextDrawable.DRAWABLE_SHAPE_ROUND_RECT).setCornerRadius(10).setColor(Color.BLUE).build().toBitmap();
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
        // With corner radius 10, the corner (0, 0) is cut away, but the middle of the top edge at
        // (20, 0) is filled.
        assertEquals(Color.BLUE, round.getPixel(20, 0));

        Bitmap green = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // The 10 by 10 green bitmap is drawn into a 40 by 40 rectangle; the test checks its colour
        // at the centre and the alpha of 128 at the corner.
        Bitmap withBitmap = builder().setShape(TextDrawable.DRAWABLE_SHAPE_RECT).setBitmap(green).setAlpha(128).build().toBitmap();
        assertEquals(Color.GREEN, withBitmap.getPixel(20, 20));
        assertEquals(128, Color.alpha(withBitmap.getPixel(0, 0)));
    }

    @Test
    public void defaultBorderIsADarkerShadeOfTheFill() {
        Bitmap rect = builder().setShape(TextDrawable.DRAWABLE_SHAPE_RECT).setColor(0xFF888888).setBorderThickness(4).build().toBitmap();
        // The fill 0x88 (136) per channel becomes 0x7A (122) in the border, a darker grey, while
        // the centre keeps the fill.
        assertEquals(0xFF7A7A7A, rect.getPixel(1, 20));
        assertEquals(0xFF888888, rect.getPixel(20, 20));

        // A given border colour replaces the derived shade at the same border pixel.
        Bitmap chosen = builder().setColor(0xFF888888).setBorderThickness(4).setBorderColor(Color.BLACK).build().toBitmap();
        assertEquals(Color.BLACK, chosen.getPixel(1, 20));
        // Opaque white is a colour like any other, not the mark of an unset border.
        Bitmap white = builder().setColor(0xFF888888).setBorderThickness(4).setBorderColor(Color.WHITE).build().toBitmap();
        assertEquals(Color.WHITE, white.getPixel(1, 20));
    }
}
