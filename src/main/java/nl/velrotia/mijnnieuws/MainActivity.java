/*
 * Hosts the main screen: a ViewPager with four fragment pages (news, questions, favourites,
 * settings) linked to a TabLayout with custom tab views. onCreate builds the pager, links the tabs
 * and installs custom icons, then attaches a listener. That listener swaps icons and label
 * colours, sets the activity title and notifies the page fragment. The position constants tie tab
 * indexes, adapter list slots and icon choices together. Pages that implement
 * OnFragmentInteractionListener get a callback each time their tab is selected or reselected.
 */
package nl.velrotia.mijnnieuws;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Indexes shared by the tabs and the adapter's fragment list. Changing one requires changing
     * the addFragment order and the icon branches in selectTab and unselectTab.
     */
    private static final int TABBAR_ITEM_POSITION_NEWS = 0;
    private static final int TABBAR_ITEM_POSITION_QUESTIONS = 1;
    private static final int TABBAR_ITEM_POSITION_FAVOURITES = 2;
    private static final int TABBAR_ITEM_POSITION_SETTINGS = 3;

    protected static final String LOG_TAG = MainActivity.class.getSimpleName();

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ViewPagerAdapter viewPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates the tabs from the adapter's pages. setupTabIcons must run
        // after it, because getTabAt returns no tab before that.
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                unselectTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection runs the full selection again, so the page fragment is notified once
                // more.
                selectTab(tab);
            }
        });

        // The first tab is already selected before the listener is attached, so it never receives
        // onTabSelected. Posting the call runs selectTab for it once the pager is ready, giving it
        // the active icon, the white label and the activity title.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                selectTab(tabLayout.getTabAt(0));
            }
        });
    }


    private void setupViewPager(ViewPager viewPager) {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // addFragment inserts at the given index while titles are appended in call order. Calls
        // must come in ascending position order, as here, so each index equals the current list
        // size and titles stay aligned with fragments.
        viewPagerAdapter.addFragment(new NewsFragment(), getString(R.string.tabbar_item_news), TABBAR_ITEM_POSITION_NEWS);
        viewPagerAdapter.addFragment(new FaqFragment(), getString(R.string.tabbar_item_questions), TABBAR_ITEM_POSITION_QUESTIONS);
        viewPagerAdapter.addFragment(new FavouritesFragment(), getString(R.string.tabbar_item_favourites), TABBAR_ITEM_POSITION_FAVOURITES);
        viewPagerAdapter.addFragment(new SettingsFragment(), getString(R.string.tabbar_item_settings), TABBAR_ITEM_POSITION_SETTINGS);

        viewPager.setAdapter(viewPagerAdapter);
    }


    private void setupTabIcons() {
        View tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ImageView imageView = (ImageView) tabOne.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.tabbar_icon_news);
        TextView textView = (TextView) tabOne.findViewById(R.id.textView);
        textView.setText(R.string.tabbar_item_news);
        tabLayout.getTabAt(TABBAR_ITEM_POSITION_NEWS).setCustomView(tabOne);

        View tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        imageView = (ImageView) tabTwo.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.tabbar_icon_vacs);
        textView = (TextView) tabTwo.findViewById(R.id.textView);
        textView.setText(R.string.tabbar_item_questions);
        tabLayout.getTabAt(TABBAR_ITEM_POSITION_QUESTIONS).setCustomView(tabTwo);

        View tabThree = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        imageView = (ImageView) tabThree.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.tabbar_icon_fav_small);
        textView = (TextView) tabThree.findViewById(R.id.textView);
        textView.setText(R.string.tabbar_item_favourites);
        tabLayout.getTabAt(TABBAR_ITEM_POSITION_FAVOURITES).setCustomView(tabThree);

        View tabFour = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        imageView = (ImageView) tabFour.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.tabbar_icon_settings);
        textView = (TextView) tabFour.findViewById(R.id.textView);
        textView.setText(R.string.tabbar_item_settings);
        tabLayout.getTabAt(TABBAR_ITEM_POSITION_SETTINGS).setCustomView(tabFour);

        // The selection indicator uses the same colour as inactive tab labels.
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tab_label));
    }

    private void selectTab(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        // Tab text comes from getPageTitle via setupWithViewPager; the literal "NULL" becomes the
        // title only if no text was set.
        setTitle(tab.getText() == null ? "NULL" : tab.getText());

        // Relies on the custom view installed by setupTabIcons; a tab without one cannot be styled
        // here.
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.imageView);
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.textView);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));

        if (tab.getPosition() == TABBAR_ITEM_POSITION_NEWS) {
            imageView.setImageResource(R.drawable.tabbar_icon_news_active);
        }
        else if (tab.getPosition() == TABBAR_ITEM_POSITION_QUESTIONS) {
            imageView.setImageResource(R.drawable.tabbar_icon_vacs_active);
        }
        else if (tab.getPosition() == TABBAR_ITEM_POSITION_FAVOURITES) {
            imageView.setImageResource(R.drawable.tabbar_icon_fav_active);
        }
        else if (tab.getPosition() == TABBAR_ITEM_POSITION_SETTINGS) {
            imageView.setImageResource(R.drawable.tabbar_icon_settings_active);
        }

        // getItem returns the fragment kept in the adapter list. After a recreation this is the
        // restored instance, so the callback reaches the page that is actually shown.
        Fragment currentFragment = viewPagerAdapter.getItem(tab.getPosition());
        if (currentFragment instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener)currentFragment).onFragmentInteraction();
        }
    }

    /**
     * Reverses selectTab's styling: inactive icon per position and the tab_label colour for the
     * text.
     */
    private void unselectTab(TabLayout.Tab tab) {
        ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.imageView);
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.textView);

        if (tab.getPosition() == TABBAR_ITEM_POSITION_NEWS) {
            imageView.setImageResource(R.drawable.tabbar_icon_news);
        }
        else if (tab.getPosition() == TABBAR_ITEM_POSITION_QUESTIONS) {
            imageView.setImageResource(R.drawable.tabbar_icon_vacs);
        }
        else if (tab.getPosition() == TABBAR_ITEM_POSITION_FAVOURITES) {
            imageView.setImageResource(R.drawable.tabbar_icon_fav);
        }
        else if (tab.getPosition() == TABBAR_ITEM_POSITION_SETTINGS) {
            imageView.setImageResource(R.drawable.tabbar_icon_settings);
        }

        textView.setTextColor(ContextCompat.getColor(this, R.color.tab_label));
    }


    /* Interfaces */

    public interface OnFragmentInteractionListener {
        /**
         * Called with no arguments whenever the implementing page's tab is selected or reselected,
         * for example to refresh its content.
         */
        public void onFragmentInteraction();
    }



    /* ViewPager adapter */

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both lists are indexed by page position; getCount is taken from the fragment list only.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position;
            // selectTab also calls it directly to reach the current page.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, int position) {
            // List.add at an index requires the index to be at most the current size; a larger
            // position throws IndexOutOfBoundsException.
            mFragmentList.add(position, fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * After a recreation the fragment manager hands back its restored fragment, which then
         * replaces the new one in the list, so getItem returns the fragment that is shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
