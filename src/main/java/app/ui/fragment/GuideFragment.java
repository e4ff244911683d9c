/*
 * Shows one page of the intro guide. newInstance stores the position under "index", and
 * onCreateView inflates the layout matching 1 to 5; only page 3 wires a button, go_start, which
 * calls LinkGuideActivity.enterNextPage().
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beldevo.client.R;
import com.beldevo.client.activity.LinkGuideActivity;

public class GuideFragment extends Fragment{

	public static GuideFragment newInstance(int position){
		Bundle bundle = new Bundle();
		bundle.putInt("index", position);
		GuideFragment fragment = new GuideFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = null;
		// A missing index reads as -1. Any value outside 1 to 5 falls to default, so onCreateView
		// returns null and the page has no view.
		int pageIndex = getArguments().getInt("index", -1);
		switch (pageIndex) {
		case 1:
			view = inflater.inflate(R.layout.a_guide_1, container, false);
			break;
		case 2:
			view = inflater.inflate(R.layout.a_guide_2, container, false);
			break;
		case 3:
			view = inflater.inflate(R.layout.a_guide_3, container, false);
			// The cast requires the host activity to be LinkGuideActivity.
			view.findViewById(R.id.go_start).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinkGuideActivity)getActivity()).enterNextPage();
				}
			});
			break;
		case 4:
			view = inflater.inflate(R.layout.a_guide_4, container, false);
			break;
		case 5:
			view = inflater.inflate(R.layout.a_guide_5, container, false);
			break;
		default:
			break;
		}
		
        return view;
	}
}
