package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.adapter.LinkSelectAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

/**
 * Single choice from the strings in the "items" extra. LinkSelectAdapter reports the picked row
 * 300 ms after the tap; the activity then returns RESULT_OK with the row index under EXTRA_RESULT.
 */
public class ChooseActivity extends BaseActivity {

	@ViewInject(R.id.choose_list)
	private ListView listView;

	@OnClick(R.id.back)
	public void back(View sender) {
		finishWithAnim();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_choose);
		ViewUtils.inject(this);

		String[] items = getIntent().getStringArrayExtra("items");
		// A missing extra shows an empty list instead of failing.
		LinkSelectAdapter adapter = new LinkSelectAdapter(this, items == null ? new String[0] : items);
		adapter.setListener(new LinkSelectAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(int position) {
				// The result is the row index into "items", not the string: picking the third row
				// returns 2, and the caller maps it back.
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, position));
				finish();
			}
		});
		listView.setAdapter(adapter);
	}
}
