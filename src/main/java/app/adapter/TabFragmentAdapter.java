package app.adapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class TabFragmentAdapter extends b.l.a.k {
	
	public ArrayList<Fragment> fragments;
	
	public TabFragmentAdapter(b.l.a.g_2 fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// page count
	@Override
	public int e() {
		return fragments.size();
	}

	// fragment shown at the given page
	@Override
	public Fragment v(int position) {
		return fragments.get(position);
	}

}
