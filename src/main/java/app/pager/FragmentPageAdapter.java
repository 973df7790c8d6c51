/*
 * Supplies a ViewPager with pages taken by position from a fragment list built by the caller, so
 * page count and order follow that list.
 */
package app.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Defers to the base class, which treats every existing page as unchanged when the data
		// set changes.
		return super.getItemPosition(object);
	}

}
