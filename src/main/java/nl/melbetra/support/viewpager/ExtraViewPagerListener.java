/*
 * Receives the position of the newly selected page, forwarded by ExtraViewPagerAdapter's
 * page-change listener.
 */
package nl.melbetra.support.viewpager;

public interface ExtraViewPagerListener {
  void onPageSelected(int position);
}
