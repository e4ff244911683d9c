/*
 * Pages through channels, creating a GuideFragment for the channel id at each position when the
 * pager asks for it. The page count is the size of the id list, which setChannelIds replaces.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

	private List<Integer> channelIds = new ArrayList<>();

	public ChannelPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	// page count
	@Override
	public int getCount() {
		return channelIds.size();
	}

	// fragment shown at the given page
	@Override
	public Fragment getItem(int position) {
		return GuideFragment.newInstance(channelIds.get(position));
	}
	
	/**
	 * Stores the caller's list itself and does not notify the pager.
	 */
	public void setChannelIds(List<Integer> channelIds) {
		this.channelIds = channelIds;
	}

}
