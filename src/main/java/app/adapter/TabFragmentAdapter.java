/*
 * Serves a fixed list of fragments as pager pages; getItem returns the list's instances directly.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentAdapter extends FragmentPagerAdapter {
	
	/**
	 * Public and held by reference, so changes made outside alter the page count.
	 */
	public ArrayList<Fragment> fragments;
	
	public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// page count
	@Override
	public int getCount() {
		return fragments.size();
	}

	// fragment shown at the given page
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

}
