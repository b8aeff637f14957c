package nl.velrotia.mijnnieuws;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/*
Activity purely for determining which Activity (Onboarding or Main) should be started!
 */
public class SplashActivity extends AppCompatActivity {
    public static final String PREF_GROUP_ONBOARDING = "ONBOARDING_PREFERENCES";
    public static final String PREF_ONBOARDING_DONE = "PREF_ONBOARDING_DONE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // determine if Onboarding is done, if so start MainActivity, otherwise start OnboardingActivity!
        SharedPreferences preferences = getSharedPreferences(PREF_GROUP_ONBOARDING, Context.MODE_PRIVATE);
        // A missing key counts as not done, so a first launch goes to onboarding.
        boolean onboardingDone = preferences.getBoolean(PREF_ONBOARDING_DONE, false);
        Class c = onboardingDone ? MainActivity.class : OnboardingActivity.class;
        Intent intent = new Intent(this, c);
        // finish() after starting the next screen keeps this activity out of the back stack.
        startActivity(intent);

        // destroy the splashActivity!
        finish();
    }
}
