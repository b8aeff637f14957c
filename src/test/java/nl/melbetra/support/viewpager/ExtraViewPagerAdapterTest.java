/*
 * Hosts a ViewPager and a LinearLayout for bullets in a real FragmentActivity. Both are handed to
 * ExtraViewPagerAdapter together with two page classes. The test then checks the pages the adapter
 * makes, the bullet images it puts in the layout, and the listener call after the pager moves. The
 * pager gets a generated id so the fragment manager has a container id to add pages under. The
 * pager is also attached to the activity's content before the adapter is set.
 */
package nl.melbetra.support.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.melbetra.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * L6: pages made from their classes, a bullet per page following the selected page, and the
 * listener told.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtraViewPagerAdapterTest {

    /**
     * Two empty fragment types, so the adapter must tell its pages apart by class. They are public
     * and static with a default constructor, so they can be created from their class alone.
     */
    public static class FirstPage extends Fragment {
    }

    public static class SecondPage extends Fragment {
    }

    private static int bullet(LinearLayout bullets, int index) {
        // Reads back which drawable resource the bullet's image was created from, through
        // Robolectric's drawable shadow. This fails with a ClassCastException if that child is not
        // an ImageView.
        return shadowOf(((ImageView) bullets.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesAndBulletsFollowTheSelectedPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        LinearLayout bullets = new LinearLayout(host);
        LinearLayout root = new LinearLayout(host);
        root.addView(pager);
        root.addView(bullets);
        host.setContentView(root);

        ExtraViewPagerAdapter adapter = new ExtraViewPagerAdapter(host, host.getSupportFragmentManager());
        adapter.setBulletsViewGroup(bullets);
        // The first resource is used for the selected page's bullet and the second for the others,
        // as the checks below show.
        adapter.setBulletsDrawablesRes(R.drawable.tabbar_icon_news_active, R.drawable.tabbar_icon_news);
        adapter.addPage(FirstPage.class);
        adapter.addPage(SecondPage.class);
        pager.setAdapter(adapter);
        adapter.setViewPager(pager);
        List<Integer> selected = new ArrayList<>();
        // The listener receives the newly selected position. Nothing is recorded for the initial
        // page 0, so the list holds only the later change.
        adapter.setViewPagerListener(selected::add);

        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(1) instanceof SecondPage);
        // There is one bullet per added page, built before any page is selected.
        assertEquals(2, bullets.getChildCount());
        assertEquals(R.drawable.tabbar_icon_news_active, bullet(bullets, 0));
        assertEquals(R.drawable.tabbar_icon_news, bullet(bullets, 1));

        // Moving to page 1 swaps the two bullet images and calls the listener once, with 1.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.tabbar_icon_news, bullet(bullets, 0));
        assertEquals(R.drawable.tabbar_icon_news_active, bullet(bullets, 1));
        assertEquals(Arrays.asList(1), selected);
    }
}
