/*
 * Shows moments in three fixed tabs, each a pager page holding a moments list fragment chosen by a
 * 1-based page number. The first stored user row, read from the local database, decides whether
 * the add button leads to login or to posting. A login event reloads that user. If the fragment is
 * visible and the event carries the marker this fragment gave the login screen, the add flow
 * resumes. Posting waits 300 ms, then asks for camera permission and opens the add screen only if
 * permission is granted.
 */
package app.brand.list;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.base.AppGlobals;
import app.base.BaseFragment;
import app.event.IdNamePair;
import app.util.DensityUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.MomentAddActivity;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.viewpager.SViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsFragment2 extends BaseFragment {
    @ViewInject(R.id.moment_tab_indicator)
    private ScrollIndicatorView tabIndicator;
    @ViewInject(R.id.moment_content_viewPager)
    private ViewPager viewPager;

    /**
     * Index of the current tab, written by both the tab listener and the page listener.
     */
    private int selectedIndex = 0;

    /**
     * First User row in the local database. Null sends the add button to the login screen instead
     * of posting.
     */
    private User user = null;

    /**
     * Called on login events. On a database error the previous value is kept, because the
     * assignment never happens.
     */
    private void loadUser(){
        try {
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.moments_layout, null);

        ViewUtils.inject(this, contentView);
        EventBus.getDefault().register(this);
        initTabs();
        return contentView;
    }

    private void initTabs(){
        try {
            // Loaded here as well so the add button reflects the stored login from the start. Any
            // exception is caught and leaves the user unchanged.
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With only three tabs, a limit of 3 keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(3);
        tabIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF03A1AC, 0xFF2E2E2E).setSize(17.6f, 16f));
        final IndicatorViewPager adapter = new IndicatorViewPager(tabIndicator, viewPager);
        // Pages go to the child fragment manager, not the activity's manager, so they are tied to
        // this fragment.
        adapter.setAdapter(new MomentsTabAdapter(getChildFragmentManager()));
        // Always starts on the first tab, with no animation.
        adapter.setCurrentItem(0, false);
        tabIndicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // On an SViewPager the page change animates only if swiping is allowed; a plain
                // ViewPager always animates.
                if (viewPager instanceof SViewPager) {
                    viewPager.setCurrentItem(select, ((SViewPager) viewPager).isCanScroll());
                } else {
                    viewPager.setCurrentItem(select, true);
                }
                selectedIndex = select;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fixed adapter whose page count is the length of the titles array, so adding a title adds a
     * page.
     */
    public class MomentsTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
        private String[] titles = {"最新", "热议", "关注"};

        public MomentsTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Positions 0, 1 and 2 become page numbers 1, 2 and 3 for the moments list fragment.
            return MomentsFragment.newInstance(position + 1);
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Tab views are reused when passed back, and only new ones are inflated. The layout's
            // root view is cast to a TextView.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }

            TextView mTextView = (TextView)convertView;
            mTextView.setText(titles[position]);
            // Width is the text width times 1.1 plus 8 dp. An 80 px title gives 88 px plus 8 dp in
            // pixels.
            mTextView.setWidth(((int)((float)measureTextWidth(mTextView) * 1.1f)) + DensityUtil.dip2px(getActivity().getApplicationContext(), 8));
            return convertView;
        }

        private int measureTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            } else {
                Rect bounds = new Rect();
                String text = textView.getText().toString();
                textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
                // Left plus width is the right edge of the drawn text; a null view gives 0.
                return bounds.left + bounds.width();
            }
        }
    }

    /**
     * Delivered on the main thread, so the click handler below can start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(IdNamePair event) {
        switch (event.getId()) {
            case AppGlobals.EventIds.USER_LOGGED_IN:
                loadUser();
                // Only a fragment that reports itself visible to the user resumes posting. A
                // hidden instance just refreshes its user.
                if(getUserVisibleHint()){
                    // "901" is the same value this fragment puts in the login intent's "from"
                    // extra, so only a login event carrying that value re-runs the add click.
                    if("901".equals(event.getName())) {
                        // Passing null is acceptable because the click handler never reads its
                        // view argument.
                        onAddMomentClick(null);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick(R.id.moment_to_add)
    public void onAddMomentClick(View view){
        // With no stored user, the login screen opens, tagged with the marker that onMessage later
        // checks.
        if(user == null){
            startActivity(new Intent(getActivity(), NewLoginActivity.class).putExtra("from", "901"));
        } else {
            // The Handler posts to the looper of the calling thread. The camera permission check
            // starts after 300 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If permission is denied, a toast is shown and nothing opens. If it is
                    // granted, the add screen opens with hasCamera set to true.
                    com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new com.qw.soul.permission.callbcak.CheckRequestPermissionListener() {
                        @Override
                        public void onPermissionDenied(com.qw.soul.permission.bean.Permission permission) {
                            Log.i("info2", "onPermissionDenied");
                            showToast("没有拍照权限");}

                        @Override
                        public void onPermissionOk(com.qw.soul.permission.bean.Permission permission) {
                            Log.i("info2", "onPermissionOk");
                            Intent intent = new Intent(getContext(), MomentAddActivity.class);
                            intent.putExtra("hasCamera", true);
                            startActivity(intent);
                        }
                    });
                }
            }, 300);
        }
    }

    @OnClick(R.id.moment_search)
    public void onSearchClick(View view){
        // Opens search with the type extra set to 0, the same value the channel screen passes.
        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("type", 0));
    }
}
