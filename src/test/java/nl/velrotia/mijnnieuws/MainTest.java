/*
 * Drives MainActivity's four tabs and its settings page. Tab icons are checked by the drawable
 * resource they were created from, and labels by their text colour. Push state is read from the
 * notifications_enabled flag in the re.notifica.standin preferences. Screens started from the
 * settings rows are opened with AppRunner.next and checked for their title, their text and closing
 * through the home item.
 */
package nl.velrotia.mijnnieuws;

import static nl.velrotia.mijnnieuws.AppRunner.next;
import static nl.velrotia.mijnnieuws.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;

import nl.velrotia.mijnnieuws.Helpers.UserPreferences;

import re.notifica.Notificare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A4, A13 and A14: the tabs, the settings and push being on by default.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * One icon per tab position, in tab order, for the inactive and the active look.
     */
    private static final int[] INACTIVE = {R.drawable.tabbar_icon_news, R.drawable.tabbar_icon_vacs, R.drawable.tabbar_icon_fav, R.drawable.tabbar_icon_settings};
    private static final int[] ACTIVE = {R.drawable.tabbar_icon_news_active, R.drawable.tabbar_icon_vacs_active, R.drawable.tabbar_icon_fav_active, R.drawable.tabbar_icon_settings_active};

    private static boolean pushEnabled() {
        // A missing flag reads as false, so push counts as on only once the flag has been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("re.notifica.standin", Context.MODE_PRIVATE)
                .getBoolean("notifications_enabled", false);
    }

    /**
     * The active look is the ACTIVE icon with a white label. The inactive look is the INACTIVE
     * icon with the tab_label colour.
     */
    private static void assertTab(Activity main, TabLayout.Tab tab, boolean active) {
        int position = tab.getPosition();
        ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.imageView);
        TextView label = (TextView) tab.getCustomView().findViewById(R.id.textView);
        assertEquals((active ? ACTIVE : INACTIVE)[position], shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(main, active ? R.color.white : R.color.tab_label), label.getCurrentTextColor());
    }

    @Test
    public void selectingATabShowsItsPageTitleAndActiveLookAndRevertsTheOther() throws Exception {
        AppRunner.follow("onderwijs");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during startup before the first tab is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Nieuws", main.getTitle().toString());
        assertTab(main, tabs.getTabAt(0), true);

        String[] labels = {"Nieuws", "Vragen", "Favorieten", "Instellingen"};
        // Starts at 1 because tab 0 was checked above. Each step checks that the newly selected
        // tab turned active and the one before reverted.
        for (int i = 1; i < 4; i++) {
            tabs.getTabAt(i).select();
            assertEquals(labels[i], main.getTitle().toString());
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textView)).getText().toString());
            // Selecting a tab also moves the pager to the same position.
            assertEquals(i, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            assertTab(main, tabs.getTabAt(i), true);
            assertTab(main, tabs.getTabAt(i - 1), false);
        }
    }

    @Test
    public void settingsSwitchPushAndOpenTheirScreens() throws Exception {
        AppRunner.follow("onderwijs");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        ListView list = (ListView) AppRunner.page(main, SettingsFragment.class).getView();
        assertEquals(Arrays.asList("Meldingen", "Geselecteerde onderwerpen", "Over deze app", "Feedback"), texts(list));

        // The switch comes from a freshly built row view. Building the row again after the click,
        // as below, shows the stored setting rather than the clicked widget's own toggle.
        Switch notifications = (Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switchView);
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(UserPreferences.sharedInstance(main).isNotificationsEnabled());
        // Switching off changes both the app's own preference and the push flag.
        assertFalse(pushEnabled());
        notifications = (Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switchView);
        assertFalse(notifications.isChecked());
        notifications.performClick();
        assertTrue(UserPreferences.sharedInstance(main).isNotificationsEnabled());
        assertTrue(pushEnabled());

        list.getAdapter().getView(1, null, list).performClick();
        Activity select = next();
        assertTrue(select instanceof SelectTopicsActivity);
        // Opened from the settings, the topics screen gets no intro-mode extra.
        assertFalse(select.getIntent().hasExtra(SelectTopicsActivity.EXTRA_INTRO_MODE));

        // Rows 2 and 3 map to index 0 and 1 through row - 2.
        int[] texts = {R.string.text_about, R.string.text_feedback};
        for (int row = 2; row < 4; row++) {
            list.getAdapter().getView(row, null, list).performClick();
            Activity screen = next();
            // The opened screen's title is the row's label.
            assertEquals(texts(list).get(row), screen.getTitle().toString());
            assertTrue(texts(screen.getWindow().getDecorView()).contains(screen.getString(texts[row - 2])));
            shadowOf(screen).clickMenuItem(android.R.id.home);
            // The home item closes the screen.
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * StartTest shows push turned on at the first ready; switched off, a later ready leaves it off.
     */
    @Test
    public void laterReadyLeavesSwitchedOffPushOff() {
        // Lets the startup work run first, including the first ready that turns push on.
        shadowOf(Looper.getMainLooper()).idle();
        UserPreferences.sharedInstance(RuntimeEnvironment.getApplication()).disableNotifications();
        // Launching again gives a later ready, which must leave the disabled setting as it is.
        Notificare.shared().launch(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pushEnabled());
    }
}
