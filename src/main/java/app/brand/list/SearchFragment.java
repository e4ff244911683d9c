/*
 * Runs a search screen with four tags, each showing a different list fragment in content_layout,
 * and sends the typed keyword to whichever list is shown. tabIndex decides which tag is active:
 * onClick maps a tag view to an index, selectTab recolours the bottom bars, and switchTabFragment
 * swaps in a new child for that index. search then casts currentFragment by the same index, so
 * tabIndex and currentFragment must change together, as they do in switchTabFragment. The Enter
 * key starts a search, and so does a tap on the search text once some text has been typed.
 */
package app.brand.list;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;

import app.base.BaseFragment;

public class SearchFragment extends BaseFragment {
	// 输入框
	@ViewInject(R.id.search_content)
	private EditText keywordInput;
	// 清空输入
	@ViewInject(R.id.clear_keyword_iv)
	private View clearIcon;
	/**
	 * Bars under each tag; selectTab colours the active bar and turns the other three white.
	 */
	@ViewInject(R.id.tv_tag_wz_bottom)
	private TextView wzTagView;
	@ViewInject(R.id.tv_tag_zz_bottom)
	private TextView zzTagView;
	@ViewInject(R.id.tv_tag_sj_bottom)
	private TextView sjTagView;
	@ViewInject(R.id.tv_tag_zt_bottom)
	private TextView ztTagView;
	@ViewInject(R.id.search_text)
	private TextView searchText;
	/**
	 * The tag view currently marked selected; onClick moves the selected state from it to the
	 * tapped tag.
	 */
	private View selectedTag;
	/**
	 * Ranges from 0 to 3, matching the tag mapping in onClick and the child fragments in
	 * switchTabFragment.
	 */
	private int tabIndex = 0 ;
	/**
	 * The child shown in content_layout; search casts it to the type that matches tabIndex.
	 */
	private Fragment currentFragment ;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View _layout = inflater.inflate(R.layout.business_layout, null);
		ViewUtils.inject(this, _layout);
		initViews(_layout);
		return _layout;
	}

	private void initViews(View layout) {
		// tv_tag_wz maps to index 0, the starting tabIndex, so the marked tag matches the first
		// fragment shown.
		selectedTag = layout.findViewById(R.id.tv_tag_wz);
		selectedTag.setSelected(true);
		switchTabFragment();
		keywordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter starts a search and is consumed; the matching key-up
				// returns false and is passed on.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					triggerSearch(SearchFragment.this);
					return true;
				}
				return false;
			}
		});
		keywordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the field holds text.
				if (s.length() == 0) {
					getClearIcon(SearchFragment.this).setVisibility(View.GONE);
				} else {
					getClearIcon(SearchFragment.this).setVisibility(View.VISIBLE);
					// The search text gets its click listener on the first non-empty change and
					// keeps it. Before any typing, a tap does nothing; after the text is cleared,
					// a tap searches with an empty keyword.
					getSearchText(SearchFragment.this).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							triggerSearch(SearchFragment.this);
						}
					});
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	@OnClick({ R.id.tv_tag_zt,R.id.tv_tag_wz, R.id.tv_tag_zz, R.id.tv_tag_sj})
	public void onClick(View v) {
		// Tag ids map to indices wz 0, zz 1, sj 2 and zt 3. Tapping the tag that is already active
		// returns without rebuilding the list.
		switch (v.getId()) {
		case R.id.tv_tag_wz:
			if (tabIndex == 0) {
				return;
			} else {
				v.setSelected(true);
				selectedTag.setSelected(false);
				selectedTag = v;
				selectTab(0);
			}
			break;
		case R.id.tv_tag_zt:
			if (tabIndex == 3) {
				return;
			} else {
				v.setSelected(true);
				selectedTag.setSelected(false);
				selectedTag = v;
				selectTab(3);
			}
			break;
		case R.id.tv_tag_zz:
			if (tabIndex == 1) {
				return;
			} else {
				v.setSelected(true);
				selectedTag.setSelected(false);
				selectedTag = v;
				selectTab(1);
			}
			break;
		case R.id.tv_tag_sj:
			if (tabIndex == 2) {
				return;
			} else {
				v.setSelected(true);
				selectedTag.setSelected(false);
				selectedTag = v;
				selectTab(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets tabIndex first, because switchTabFragment reads it. An index outside 0 to 3 changes no
	 * colours and keeps the current child. This method does not change the tags' selected state;
	 * onClick does that before calling it.
	 */
	public void selectTab(int index) {
		tabIndex = index;
		switch (tabIndex){
			case 0:
				wzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.costom_blue_btn_light));
				zzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				sjTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				ztTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				break;
			case 1:
				wzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				zzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.costom_blue_btn_light));
				ztTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				sjTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				break;
			case 2:
				wzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				zzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				ztTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				sjTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.costom_blue_btn_light));
				break;
			case 3:
				ztTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.costom_blue_btn_light));
				zzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				wzTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				sjTagView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
				break;
		}
		switchTabFragment();
	}
	private void switchTabFragment(){
		// Each switch builds a new child, so a list that is left and then shown again starts
		// fresh, without its earlier keyword or results.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		switch (tabIndex) {
			case 0:
				currentFragment = new MarketListFragment();

				break;
			case 1:
				currentFragment = new BrandListFragment();
				break;
			case 2:
				currentFragment = new ProjectListFragment();
				break;
			case 3:
				currentFragment = new ServiceSearchFragment();

				break;
		}
		ft.replace(R.id.content_layout,currentFragment);
		// Allows the swap even after the fragment's state has been saved, but the change can then
		// be lost when that state is restored.
		ft.commitAllowingStateLoss();
	}
    @OnClick(R.id.clear_keyword_iv)
    public void clearKeyword(View v) {
        // Empties the field, then refocuses it and calls showKeyboard so typing can start again at
        // once.
        keywordInput.setText("");
        v.setVisibility(View.GONE);
        keywordInput.setFocusable(true);
        keywordInput.setFocusableInTouchMode(true);
        keywordInput.requestFocus();
        showKeyboard(keywordInput);
    }
    /**
     * These static accessors let the anonymous listeners reach the private views and search.
     */
    public static View getClearIcon(SearchFragment f) {
    	return f.clearIcon;
	}
	public static TextView getSearchText(SearchFragment f) {
    	return f.searchText;
	}

	public static void triggerSearch(SearchFragment f) {
		f.search();
    }

    private void search() {
        // The keyboard is hidden before the keyword is passed to the child list.
        hideKeyboard(keywordInput);
        Editable keyword = keywordInput.getEditableText();
		// Each child type names its search method differently. The cast throws ClassCastException
		// if currentFragment does not match tabIndex, and an index outside 0 to 3 searches
		// nothing.
		switch (tabIndex) {
			case 0:
				((MarketListFragment)currentFragment).applySearchKeyword(keyword.toString());
				break;
			case 1:
				((BrandListFragment)currentFragment).searchKeyword(keyword.toString());
				break;
			case 2:
				((ProjectListFragment)currentFragment).searchKeyword(keyword.toString());
				break;
			case 3:
				((ServiceSearchFragment)currentFragment).search(keyword.toString());
				break;
		}

    }
}
