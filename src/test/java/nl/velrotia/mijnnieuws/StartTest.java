/*
 * Checks the app's startup. The manifest's application class is in use, and the default sans-serif
 * typeface points at the app's own font file. The splash screen routes to onboarding on a first
 * run and to the main screen once onboarding is stored as done. After the main looper runs, the
 * push library's ready hook has switched notifications on.
 */
package nl.velrotia.mijnnieuws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyTypeface;

/**
 * A1: the manifest's application and launcher, both ways of routing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLaunchesNotificareAndFontThenRoutes() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppBaseApplication);
        // The legacy typeface shadow records the font description, which shows that the default
        // sans-serif face was replaced at startup.
        assertEquals("fonts/ROsanswebtextregular.ttf", ((ShadowLegacyTypeface) shadowOf(Typeface.SANS_SERIF)).getFontDescription().getFamilyName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts onboarding and finishes, so it does not stay on the back stack.
        assertEquals(OnboardingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Notificare reports ready on the main thread; AppReceiver then turns push on.
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is read from the push library's own preferences file.
        assertTrue(app.getSharedPreferences("re.notifica.standin", Context.MODE_PRIVATE).getBoolean("notifications_enabled", false));

        // commit writes the flag synchronously, so the next splash screen reads it as already set.
        app.getSharedPreferences(SplashActivity.PREF_GROUP_ONBOARDING, Context.MODE_PRIVATE).edit()
                .putBoolean(SplashActivity.PREF_ONBOARDING_DONE, true).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
