/*
 * Pager adapter that builds each page fragment from a registered Fragment class. It can also keep
 * a row of bullet ImageViews in step with the selected page. addPage records the class and
 * inflates one bullet into the bullets group, marking the first one active. setViewPager installs
 * a page-change listener that restyles every bullet and forwards the position to an
 * ExtraViewPagerListener. Bullet styling comes from optional drawable resources and tint colors;
 * null leaves that aspect as the bullet layout has it.
 */
package nl.melbetra.support.viewpager;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import nl.melbetra.support.R;

public class ExtraViewPagerAdapter extends FragmentStatePagerAdapter {

  private static final String TAG = ExtraViewPagerAdapter.class.getSimpleName();

  private Context context;
  /**
   * Pages are held as classes, so getItem creates a fresh fragment instance each time the pager
   * asks for one.
   */
  private List<Class<? extends Fragment>> pages;
  private ViewPager viewPager;
  private ExtraViewPagerListener viewPagerListener;
  private ViewGroup bulletsViewGroup;
  private Integer activeItemColor;
  private Integer inactiveItemColor;
  private Integer activeItemDrawableRes;
  private Integer inactiveItemDrawableRes;

  public ExtraViewPagerAdapter(Context context, FragmentManager fragmentManager) {
    super(fragmentManager);
    this.context = context;
    pages = new ArrayList<>();
  }

  @Override
  public Fragment getItem(int position) {
    Class<? extends Fragment> pageClass = pages.get(position);

    try {
      // Needs an accessible no-argument constructor; any failure is rethrown as
      // IllegalStateException naming the position.
      return pageClass.newInstance();
    } catch (Exception e) {
      String message = String.format("Error instantiating page at %d", position);
      Log.e(TAG, message);
      throw new IllegalStateException(message, e);
    }
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  public void setViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;

    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (bulletsViewGroup != null) {
          for (int i = 0; i < bulletsViewGroup.getChildCount(); i++) {
            View view = bulletsViewGroup.getChildAt(i);
            // Each child of the bullets group is cast to ImageView, and the bullet whose index
            // equals the selected position becomes active.
            toggleBulletView((ImageView) view, i == position);
          }
        }

        if (viewPagerListener != null) {
          viewPagerListener.onPageSelected(position);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  public void setViewPagerListener(ExtraViewPagerListener viewPagerListener) {
    this.viewPagerListener = viewPagerListener;
  }

  /**
   * Set this before adding pages, because a bullet is inflated only when its page is added; pages
   * added earlier get none.
   */
  public void setBulletsViewGroup(ViewGroup bulletsViewGroup) {
    this.bulletsViewGroup = bulletsViewGroup;
  }

  /**
   * Drawables and colors should also precede addPage to style the initial bullets; later
   * selections always use the current values.
   */
  public void setBulletsDrawablesRes(@DrawableRes int activeBulletRes,
      @DrawableRes int inactiveBulletRes) {
    this.activeItemDrawableRes = activeBulletRes;
    this.inactiveItemDrawableRes = inactiveBulletRes;
  }

  public void setBulletsColors(@ColorInt int activeColor, @ColorInt int inactiveColor) {
    this.activeItemColor = activeColor;
    this.inactiveItemColor = inactiveColor;
  }

  public void setBulletsColorsRes(@ColorRes int activeColorRes, @ColorRes int inactiveColorRes) {
    // Resource ids are resolved to color values right away through the stored context.
    int activeColor = ContextCompat.getColor(context, activeColorRes);
    int inactiveColor = ContextCompat.getColor(context, inactiveColorRes);

    setBulletsColors(activeColor, inactiveColor);
  }

  public void addPage(Class<? extends Fragment> page) {
    // Read before adding, so only the very first page's bullet starts active.
    boolean isFirstPage = pages.isEmpty();
    pages.add(page);

    inflateBullet(isFirstPage);
  }

  private void inflateBullet(boolean toggle) {
    if (bulletsViewGroup != null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflated with attachToRoot false so the ImageView can be styled first and then added
      // explicitly.
      ImageView imageView = (ImageView) inflater
          .inflate(R.layout.view_viewpager_bullet, bulletsViewGroup, false);

      // Make first page active
      toggleBulletView(imageView, toggle);

      bulletsViewGroup.addView(imageView);
    }
  }

  private void toggleBulletView(ImageView imageView, boolean active) {
    // The image resource is swapped before tinting, so the color filter lands on the new drawable.
    if (active && activeItemDrawableRes != null) {
      imageView.setImageResource(activeItemDrawableRes);
    } else if (!active && inactiveItemDrawableRes != null) {
      imageView.setImageResource(inactiveItemDrawableRes);
    }

    if (active && activeItemColor != null) {
      // mutate keeps the filter from reaching other drawables that share the same resource state.
      Drawable drawable = imageView.getDrawable().mutate();
      // A LightingColorFilter with multiplier 0 wipes each pixel's RGB and adds the given color,
      // while alpha is left alone. A red bullet with activeItemColor blue renders blue in the same
      // shape.
      drawable.setColorFilter(new LightingColorFilter(0, activeItemColor));
      imageView.setImageDrawable(drawable);
    } else if (!active && inactiveItemColor != null) {
      Drawable drawable = imageView.getDrawable().mutate();
      drawable.setColorFilter(new LightingColorFilter(0, inactiveItemColor));
      imageView.setImageDrawable(drawable);
    }
  }
}
