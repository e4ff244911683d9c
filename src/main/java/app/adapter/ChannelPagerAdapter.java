package app.adapter;

import androidx.fragment.app.Fragment;

import app.ui.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends b.l.a.l {

	private List<Integer> channelIds = new ArrayList<>();

	public ChannelPagerAdapter(b.l.a.g_2 fm) {
		super(fm);
	}

	// page count
	@Override
	public int e() {
		return channelIds.size();
	}

	// fragment shown at the given page
	@Override
	public Fragment v(int position) {
		return GuideFragment.newInstance(channelIds.get(position));
	}
	
	public void setChannelIds(List<Integer> channelIds) {
		this.channelIds = channelIds;
	}

}
