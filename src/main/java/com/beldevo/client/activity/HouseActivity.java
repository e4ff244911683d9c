/*
 * Lists the current user's saved favourites and opens one on tap. The user id from the intent
 * filters HouseInfo rows in the xUtils database. The rows go into one list that the adapter also
 * holds, and that list is refilled in place. onResume refills it, and openDetail maps each row's
 * ctype to the matching detail screen.
 */
package com.beldevo.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.NewsAdapter3;
import app.base.AppGlobals;
import app.util.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.HouseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the HouseInfo rows that the detail screens saved for the user named by the "userid"
 * extra. The list is read again on every resume, so an item unfavourited on its detail screen is
 * gone on return. A tap opens the item's detail screen by its ctype.
 */
public class HouseActivity extends BaseActivity {

	private String userId;

	private List<HouseInfo> houses = new ArrayList<HouseInfo>();

	private NewsAdapter3 adapter;

	@ViewInject(R.id.index_list)
	private ListView listView;

	@ViewInject(R.id.layout_no_house)
	private View noHouseLayout;

	@OnClick(R.id.back)
	public void back(View sender) {
		finishWithAnim();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_house);
		ViewUtils.inject(this);

		// An absent or empty id closes the screen at once and leaves adapter null, which onResume
		// checks before loading.
		userId = getIntent().getStringExtra("userid");
		if (StringUtils.isEmpty(userId)) {
			back(null);
			return;
		}

		// houses is handed to the adapter here, so loadHouses must change this same list and never
		// replace it.
		adapter = new NewsAdapter3(this, houses, R.layout.link_topnews_item, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetail(houses.get(position));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is still null only when onCreate closed early, and loading then would
		// dereference a null adapter and an unset userId.
		if (adapter != null) {
			loadHouses();
		}
	}

	private void loadHouses() {
		List<HouseInfo> list = null;
		try {
			// On a DbException list stays null, so the screen shows the empty layout instead of
			// stale rows.
			list = AppGlobals.dbUtils.findAll(Selector.from(HouseInfo.class).where("userId", "=", userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Clearing before adding drops rows deleted since the last resume, such as an item
		// unfavourited on its detail screen.
		houses.clear();
		if (list != null) {
			houses.addAll(list);
		}
		adapter.notifyDataSetChanged();
		noHouseLayout.setVisibility(houses.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void openDetail(HouseInfo house) {
		Intent intent;
		// A ctype outside the three checked values, INFORMATION included, falls through to
		// NewsDetailActivity, and every branch passes the row's data id as "id".
		if (house.getCtype() == HouseInfo.EnumCtype.SPECIALCOLUMN.getValue()) {
			intent = new Intent(this, SpecialColumnNewsDetailActivity.class);
		} else if (house.getCtype() == HouseInfo.EnumCtype.GALLERY.getValue()) {
			intent = new Intent(this, PictureDetailActivity.class);
			intent.putExtra("imgUrl", house.getImageUrl());
		} else if (house.getCtype() == HouseInfo.EnumCtype.VIDEO.getValue()) {
			intent = new Intent(this, VideoDetailActivity.class);
			intent.putExtra("imgUrl", house.getImageUrl());
		} else {
			intent = new Intent(this, NewsDetailActivity.class);
		}
		intent.putExtra("id", house.getDataID());
		startActivity(intent);
	}
}
