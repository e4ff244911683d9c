/*
 * Shows a swipeable gallery of images with one page per URL. The comma-separated URL string from
 * the launching intent is split into an array, and a fragment adapter creates a PhotoViewFragment
 * for each entry. A text indicator tracks the one-based page number against the total. The
 * starting page comes from the intent index unless a position saved by a recreated instance
 * replaces it, and the back image closes the screen.
 */
package com.beldevo.client.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.ui.fragment.PhotoViewFragment;

import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.view.HackyViewPager;

public class PhotoViewActivity extends BaseActivity {
	
	/**
	 * Bundle key under which onSaveInstanceState stores the visible page and onCreate reads it
	 * back.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String TAG = "ImagePagerActivity";
	private HackyViewPager pager;
	private TextView indicator;
	private int index;
	private ImageView backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_photoview);
		// Falls back to the first page when the caller passes no index.
		index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// For example "a.jpg,b.jpg,c.jpg" yields three entries, so the pager gets three pages and
		// the indicator total is 3.
		String[] imageUrls = getIntent().getStringExtra(EXTRA_IMAGE_URLS)
				.split(",");

		pager = (HackyViewPager) findViewById(R.id.pager);
		PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(
				getSupportFragmentManager(), imageUrls);
		pager.setAdapter(pagerAdapter);

		// 更新下标
		indicator = (TextView) findViewById(R.id.indicator);
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager
				.getAdapter().getCount());
		indicator.setText(text);
		// Registered before setCurrentItem below, so jumping to a start page other than 0 also
		// fires onPageSelected and replaces the initial "1" in the indicator.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so the second page (position 1) is shown as page 2 of
				// the total.
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, pager.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		Log.d(TAG, "-------" + index);
		if (savedInstanceState != null) {
			// A position saved by a recreated activity overrides the intent index, so after
			// rotation the user stays on the page they were viewing.
			index = savedInstanceState.getInt(STATE_POSITION);
		}
		pager.setCurrentItem(index);
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PhotoViewActivity.this.finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter destroys fragments that move away from the current page and keeps
	 * only their saved state, so a long gallery does not hold every page in memory.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		public String[] imageUrls;

		public PhotoPagerAdapter(FragmentManager fm, String[] imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A null array gives an empty pager instead of failing.
			return this.imageUrls == null ? 0 : this.imageUrls.length;
		}

		@Override
		public Fragment getItem(int position) {
			// position is always below getCount(), so it stays within the array.
			return PhotoViewFragment.newInstance(imageUrls[position]);
		}
	}

}
