/*
 * Feeds a ViewPager from a list of fragments, one page per fragment, with tab titles set
 * separately through setTitles.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a list of fragments, with optional tab titles.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so the caller's changes show after notifyDataSetChanged.
     */
    protected List<Fragment> fragments;
    /**
     * Optional and may be shorter than fragments; setTitles refreshes the pager itself.
     */
    protected List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Tabs built with setupWithViewPager take their text from here; no titles gives empty tabs.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // With 3 fragments and 2 titles, page 2 gets null, and every page gets null when no titles
        // are set.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
