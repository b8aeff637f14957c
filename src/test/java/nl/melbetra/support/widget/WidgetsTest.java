/*
 * Runs the typeface widgets and ExtraProgressBar with native graphics, so drawing yields real
 * pixels to inspect. Before each test the MangroveSupport singleton is cleared through reflection,
 * so shared() builds a new instance whose typeface cache starts empty. Widgets are given attribute
 * sets that name a cache key, as a layout would, and are then checked for the typeface they took.
 */
package nl.melbetra.support.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * L7: the typeface widgets take the cached typeface named by extraTypeface; the striked view draws
 * its line; ExtraProgressBar leaves its tint to devices before Lollipop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an attribute set holding only the extraTypeface key, as if inflated from XML.
     */
    private static AttributeSet typeface(String key) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.extraTypeface, key).build();
    }

    @Before
    public void newSupport() {
        // Without this, a typeface put under "mono" by one test would still be cached in the next,
        // and the results would depend on test order.
        ReflectionHelpers.setStaticField(MangroveSupport.class, "sharedInstance", null);
    }

    @Test
    public void widgetsTakeTheCachedTypefaceAndStrikedViewDrawsItsLine() {
        MangroveSupport.shared().launch(app);
        TypefaceCache cache = MangroveSupport.shared().getTypefaceCache();
        // The cache is filled after launch and before any widget is built, because each widget
        // looks up its typeface when constructed.
        cache.put("mono", Typeface.MONOSPACE);
        cache.putFromAssets("brand", "fonts/ROsanswebtextregular.ttf");

        assertSame(Typeface.MONOSPACE, new ExtraTextView(app, typeface("mono")).getTypeface());
        assertSame(Typeface.MONOSPACE, new ExtraButton(app, typeface("mono")).getTypeface());
        assertSame(Typeface.MONOSPACE, new ExtraAppCompatButton(app, typeface("mono")).getTypeface());
        ExtraStrikedTextView striked = new ExtraStrikedTextView(app, typeface("brand"));
        // Only identity with whatever the cache holds for "brand" is checked, not which font the
        // asset is.
        assertSame(cache.get("brand"), striked.getTypeface());

        // Measuring and laying out at exactly 40 by 40 gives the view a size. A view that was
        // never laid out has zero size and would draw nothing into the bitmap.
        striked.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        striked.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        striked.draw(new Canvas(bitmap));
        // The line runs from the bottom left to the top right corner, through the centre.
        int onLine = 0;
        // Samples a five-pixel column around the centre (20,20) instead of one pixel, to allow for
        // line width and antialiasing. One pixel in the text colour is enough.
        for (int y = 18; y <= 22; y++) {
            onLine += bitmap.getPixel(20, y) == striked.getCurrentTextColor() ? 1 : 0;
        }
        assertTrue(onLine > 0);
        // The diagonal passes x=5 at about y=35, far from (5,5), and the view has no text, so this
        // corner stays transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5));
    }

    @Test
    public void withoutLaunchTheTypefaceStaysAndProgressBarIsNotTintedFromLollipopOn() {
        // Here the fresh singleton is never launched and nothing was put under "mono", so the view
        // keeps a typeface other than MONOSPACE.
        assertNotSame(Typeface.MONOSPACE, new ExtraTextView(app, typeface("mono")).getTypeface());

        AttributeSet tint = Robolectric.buildAttributeSet().addAttribute(R.attr.extraPreLollipopTint, "#FF0000").build();
        ExtraProgressBar progressBar = new ExtraProgressBar(app, tint);
        // On the SDK level this run uses, the pre-Lollipop tint attribute leaves the indeterminate
        // drawable without any colour filter.
        assertNull(progressBar.getIndeterminateDrawable().getColorFilter());
    }
}
