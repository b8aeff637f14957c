package nl.velrotia.mijnnieuws;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import nl.melbetra.support.viewpager.ExtraViewPagerAdapter;

/**
 * Shows the onboarding pages with a bullet per page; the button continues to topic selection in
 * intro mode.
 */
public class OnboardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The bullets view group and colours are set before addPage, so every page gets a bullet.
        ExtraViewPagerAdapter adapter = new ExtraViewPagerAdapter(this, getSupportFragmentManager());
        adapter.setBulletsViewGroup((ViewGroup) findViewById(R.id.bullets));
        adapter.setBulletsColorsRes(R.color.white, R.color.tab_label);
        adapter.addPage(OnboardingFirstFragment.class);
        adapter.addPage(OnboardingSecondFragment.class);

        viewPager.setAdapter(adapter);
        adapter.setViewPager(viewPager);

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnboardingActivity.this, SelectTopicsActivity.class);
                intent.putExtra(SelectTopicsActivity.EXTRA_INTRO_MODE, true);
                startActivity(intent);
            }
        });
    }
}
