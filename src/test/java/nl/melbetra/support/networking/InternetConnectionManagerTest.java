/*
 * Robolectric tests of InternetConnectionManager, reached through MangroveSupport. Each test
 * resets the MangroveSupport singleton, launches it on the test application and starts with no
 * network. The first test drives the manager with connectivity broadcasts: the no-internet
 * activity must start once per loss, must ignore back, and must finish when connectivity returns.
 * The second checks the clear-task flag, a custom activity class, a custom layout and theme, and
 * that a screen opened while online finishes at once.
 */
package nl.melbetra.support.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.melbetra.support.MangroveSupport;
import nl.melbetra.support.R;
import nl.melbetra.support.ui.InternetConnectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * L3: the no-internet screen opens once when connectivity is lost and closes when it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetConnectionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private InternetConnectionManager manager;

    @Before
    public void launch() {
        // Sets the static sharedInstance field back to null before launch, so no test starts from
        // the instance another test launched.
        ReflectionHelpers.setStaticField(MangroveSupport.class, "sharedInstance", null);
        MangroveSupport.shared().launch(app);
        manager = MangroveSupport.shared().getInternetConnectionManager();
        // Every test begins offline and turns the network on only where it needs to.
        setOnline(false);
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active, connected Wi-Fi network info; offline means no active network at
        // all (null).
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void broadcastConnectivity(boolean lost) {
        // Sends the system connectivity broadcast with EXTRA_NO_CONNECTIVITY set to lost, then
        // idles the main looper so registered receivers run before the test checks anything.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text of the screen's layout, whose root is a TextView.
     */
    private static String shown(Activity screen) {
        // The first child of the content frame is the root of the layout that was set.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void screenOpensOnceWhenOfflineAndClosesWhenOnlineAgain() {
        // The receiver must be registered before the broadcasts can reach the manager; the test
        // unregisters it at its end.
        manager.registerNetworkStateReceiver();
        broadcastConnectivity(true);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InternetConnectionActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is started with FLAG_ACTIVITY_NEW_TASK, while FLAG_ACTIVITY_CLEAR_TASK is
        // left off unless setClearTask asks for it.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A second loss while the screen is already open starts nothing more.
        broadcastConnectivity(true);
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity screen = Robolectric.buildActivity(InternetConnectionActivity.class, opened).setup().get();
        assertEquals(app.getString(R.string.text_no_internet), shown(screen));
        // Back is swallowed, so the screen cannot be left until connectivity returns.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        setOnline(true);
        // Back online, the manager broadcasts INTENT_ACTION_CLOSE_NO_INTERNET_VIEW, and the open
        // screen answers by finishing.
        broadcastConnectivity(false);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> MangroveSupport.INTENT_ACTION_CLOSE_NO_INTERNET_VIEW.equals(intent.getAction())));
        assertTrue(screen.isFinishing());

        // Closed, so the next loss opens the screen again.
        setOnline(false);
        broadcastConnectivity(true);
        assertEquals(InternetConnectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        manager.unregisterNetworkStateReceiver();
    }

    @Test
    public void clearTaskCustomClassLayoutAndThemeAreHonoured() {
        // setClearTask adds FLAG_ACTIVITY_CLEAR_TASK, and setActivityClass changes which activity
        // openNoInternetView starts, here a plain Activity.
        manager.setClearTask(true);
        manager.setActivityClass(Activity.class);
        manager.openNoInternetView();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // With the default UI off, the chosen layout and theme are used; the root of that layout
        // shows empty text, and mThemeResource, read by reflection, holds the theme that was set.
        manager.setDefaultUi(false);
        manager.setActivityLayout(R.layout.list_item_faq_item);
        manager.setActivityTheme(R.style.Theme_AppCompat);
        Activity screen = Robolectric.buildActivity(InternetConnectionActivity.class).setup().get();
        assertEquals("", shown(screen));
        assertEquals(R.style.Theme_AppCompat, (int) ReflectionHelpers.getField(screen, "mThemeResource"));

        setOnline(true);
        // A screen created while the network is already up finishes itself at once.
        assertTrue(Robolectric.buildActivity(InternetConnectionActivity.class).setup().get().isFinishing());
    }
}
