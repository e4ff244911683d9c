/*
 * Builds one page of a guide from the "index" argument by inflating one of five layouts. On page 3
 * the go_start button asks LinkGuideActivity to move on. Any other index returns a null view.
 */
package com.beldevo.client.activity.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldevo.client.R;
import com.beldevo.client.activity.LinkGuideActivity;

public class GuideFragment extends Fragment {
	/**
	 * The index goes into the arguments bundle, so a fragment the framework recreates keeps its
	 * page.
	 */
	public static GuideFragment newInstance(int index) {
		Bundle args = new Bundle();
		args.putInt("index", index);
		GuideFragment fragment = new GuideFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// A missing index reads as -1 and falls to the default branch, which returns null.
		switch (getArguments().getInt("index", -1)) {
		case 1:
			rootView = inflater.inflate(R.layout.a_guide_1, container, false);
			break;
		case 2:
			rootView = inflater.inflate(R.layout.a_guide_2, container, false);
			break;
		case 3:
			rootView = inflater.inflate(R.layout.a_guide_3, container, false);
			// Only page 3 has this button; the cast requires the host to be LinkGuideActivity, or
			// a ClassCastException is thrown.
			rootView.findViewById(R.id.go_start).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((LinkGuideActivity) getActivity()).enterNextPage();
						}
					});
			break;
		case 4:
			rootView = inflater.inflate(R.layout.a_guide_4, container, false);
			break;
		case 5:
			rootView = inflater.inflate(R.layout.a_guide_5, container, false);
			break;
		default:
			break;
		}

		return rootView;
	}

}
