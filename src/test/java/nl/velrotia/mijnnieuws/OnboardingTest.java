/*
 * Covers the first-run flow under Robolectric: the splash screen routes to two onboarding pages
 * whose bullets track the current page, and the button opens topic selection in intro mode. Topic
 * selection shows the topics grouped into categories. Checking and unchecking a box updates the
 * push device tags and marks news and FAQ data dirty. Confirming either finishes onboarding and
 * starts the main screen in intro mode, or returns a topics-changed result in regular mode. The
 * helpers read bullet tints and the app's SharedPreferences directly.
 */
package nl.velrotia.mijnnieuws;

import static nl.velrotia.mijnnieuws.AppRunner.next;
import static nl.velrotia.mijnnieuws.AppRunner.topics;
import static nl.velrotia.mijnnieuws.AppRunner.topicsButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Collections;

import nl.velrotia.mijnnieuws.API.ROApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A2 and A3: the onboarding pages and choosing topics, in intro and in regular mode.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The bullet tint is read as the additive colour of the LightingColorFilter on the bullet
     * ImageView's drawable. A bullet whose filter is of another type throws ClassCastException.
     */
    private static int bulletColour(LinearLayout bullets, int index) {
        return ((LightingColorFilter) ((ImageView) bullets.getChildAt(index)).getDrawable().getColorFilter()).getColorAdd();
    }

    private static SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void onboardingPagesWithBulletsThenButtonOpensTopicsInIntroMode() {
        // On a first run, with onboarding not yet marked done, the splash screen starts the
        // onboarding screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity onboarding = next();
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.viewpager);
        LinearLayout bullets = (LinearLayout) onboarding.findViewById(R.id.bullets);
        int active = ContextCompat.getColor(onboarding, R.color.white);
        int inactive = ContextCompat.getColor(onboarding, R.color.tab_label);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, bullets.getChildCount());
        // The active bullet is white, and the others use the tab label colour.
        assertEquals(active, bulletColour(bullets, 0));
        assertEquals(inactive, bulletColour(bullets, 1));

        // Changing the page moves the white tint to the new page's bullet.
        pager.setCurrentItem(1);
        assertEquals(inactive, bulletColour(bullets, 0));
        assertEquals(active, bulletColour(bullets, 1));

        onboarding.findViewById(R.id.button).performClick();
        Intent select = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(SelectTopicsActivity.class.getName(), select.getComponent().getClassName());
        // The intro-mode extra is what later makes confirming start the main screen instead of
        // returning a result.
        assertTrue(select.getBooleanExtra(SelectTopicsActivity.EXTRA_INTRO_MODE, false));
    }

    @Test
    public void topicsAreTaggedAndConfirmedInIntroMode() {
        Intent intro = new Intent(RuntimeEnvironment.getApplication(), SelectTopicsActivity.class)
                .putExtra(SelectTopicsActivity.EXTRA_INTRO_MODE, true);
        Activity select = Robolectric.buildActivity(SelectTopicsActivity.class, intro).setup().get();
        PreferenceScreen screen = topics(select).getPreferenceScreen();
        // The screen has two categories. The first holds two topics and the second holds one.
        assertEquals(2, screen.getPreferenceCount());
        PreferenceCategory overheid = (PreferenceCategory) screen.getPreference(0);
        assertEquals("Overheid", overheid.getTitle());
        assertEquals("Belastingen", overheid.getPreference(0).getTitle());
        assertEquals("Onderwijs", overheid.getPreference(1).getTitle());
        assertEquals("Zorg", ((PreferenceCategory) screen.getPreference(1)).getPreference(0).getTitle());
        assertTrue(overheid.getPreference(0).getIcon() != null);

        // Nothing checked: the error stays on this screen.
        topicsButton(select).performClick();
        assertEquals(select.getString(R.string.error_select_topics_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(select.isFinishing());

        ROApi api = ROApi.sharedInstance(select);
        // Both flags are cleared first, so the next assertion shows that the check itself set
        // them.
        api.dirtyNews = false;
        api.dirtyFaq = false;
        ((CheckBoxPreference) overheid.getPreference(1)).setChecked(true);
        assertTrue(api.dirtyNews && api.dirtyFaq);
        ((CheckBoxPreference) overheid.getPreference(0)).setChecked(true);
        ((CheckBoxPreference) overheid.getPreference(0)).setChecked(false);
        // After checking and unchecking the first topic, only the second topic remains as a tag,
        // stored with the topic_ prefix.
        assertEquals(Collections.singleton("topic_onderwijs"), preferences("re.notifica.standin").getStringSet("device_tags", null));

        topicsButton(select).performClick();
        // Confirming in intro mode records that onboarding is done, so the splash screen routes to
        // the main screen from then on.
        assertTrue(preferences(SplashActivity.PREF_GROUP_ONBOARDING).getBoolean(SplashActivity.PREF_ONBOARDING_DONE, false));
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    @Test
    public void regularModeShowsStoredTagsAndReturnsTopicsChanged() throws Exception {
        AppRunner.follow("onderwijs");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_add_topic);
        // The selection screen is built from the intent the main screen started, which lacks the
        // intro extra, so it runs in regular mode.
        ActivityController<SelectTopicsActivity> controller = Robolectric.buildActivity(SelectTopicsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity select = controller.get();
        // The checkboxes reflect the device tags that follow() stored.
        assertTrue(((CheckBoxPreference) topics(select).findPreference("onderwijs")).isChecked());
        assertFalse(((CheckBoxPreference) topics(select).findPreference("zorg")).isChecked());

        topicsButton(select).performClick();
        assertEquals(SelectTopicsActivity.INTENT_RESULT_TOPICS_CHANGED, shadowOf(select).getResultCode());
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra(SelectTopicsActivity.EXTRA_TOPICS_CHANGED, false));
        assertTrue(select.isFinishing());
        // In regular mode, confirming returns a result and starts no other screen.
        assertEquals(null, shadowOf(select).getNextStartedActivity());

        // Its listener would otherwise hear the next screen rebuild the stored choices.
        controller.pause().stop().destroy();
        // A selection screen started without extras can also be closed from its menu, and that
        // returns the same topics-changed result.
        select = Robolectric.buildActivity(SelectTopicsActivity.class).setup().get();
        shadowOf(select).clickMenuItem(R.id.action_close_activity);
        assertEquals(SelectTopicsActivity.INTENT_RESULT_TOPICS_CHANGED, shadowOf(select).getResultCode());
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra(SelectTopicsActivity.EXTRA_TOPICS_CHANGED, false));
        assertTrue(select.isFinishing());
    }
}
