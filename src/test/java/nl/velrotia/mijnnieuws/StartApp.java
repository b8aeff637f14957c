package nl.velrotia.mijnnieuws;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from the manifest's launcher, with the content site served on
 * localhost:8080, and prints each screen that opens and what it shows: the first launch, the
 * onboarding steps a user takes, and the launch once onboarding is done. Not part of the test
 * suite (pom.xml leaves it out); the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner.startSite();

        Activity onboarding = launch();
        onboarding.findViewById(R.id.button).performClick();

        Activity topics = show(AppRunner.next());
        ((CheckBoxPreference) AppRunner.topics(topics).findPreference("belastingen")).setChecked(true);
        AppRunner.topicsButton(topics).performClick();
        System.out.println("(checked Belastingen and confirmed)");

        show(AppRunner.next());
        launch();
    }

    /**
     * Starts the manifest's launcher activity and shows the screen it opens.
     */
    private static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo;
        System.out.println("Launcher: " + launcher.name);
        try {
            Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return show(AppRunner.next());
    }

    /**
     * Prints the screen's class and texts; on the main screen once the news has loaded.
     */
    private static Activity show(Activity screen) {
        if (screen instanceof MainActivity) {
            ListView news = (ListView) screen.findViewById(R.id.listView);
            AppRunner.idleUntil(() -> news.getCount() > 0 && news.getItemAtPosition(0) != null);
        }
        System.out.println("\n=== " + screen.getClass().getSimpleName() + " ===");
        for (String text : AppRunner.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        return screen;
    }
}
