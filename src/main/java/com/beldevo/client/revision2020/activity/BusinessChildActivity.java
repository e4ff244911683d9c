/*
 * Hosts one list or search fragment chosen by the "type" extra and routes the hardware back key to
 * it. onCreate reads the type and showFragment maps 1 to markets, 2 to companies, 3 to brands and
 * 4 to service search. Any other value leaves currentFragment null and closes the screen.
 * onKeyDown always consumes back, letting the brand, market and service fragments handle it
 * themselves, while the company list just finishes.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.brand.list.BrandListFragment;
import app.main.core.ui.fragment.CompanyListFragment;
import app.brand.list.MarketListFragment;
import app.brand.list.ServiceSearchFragment;

import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

public class BusinessChildActivity extends BaseActivity {

    private Fragment currentFragment;
    private int fragmentType;

    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (fragmentType) {
            case 1:
                currentFragment = new MarketListFragment();
                break;
            case 2:
                currentFragment = new CompanyListFragment();
                break;
            case 3:
                currentFragment = new BrandListFragment();
                break;
            case 4:
                currentFragment = new ServiceSearchFragment();
                break;
        }

        // An unknown type closes the screen without committing the transaction.
        if (currentFragment == null) {
            finish();
            return;
        }

        transaction.replace(R.id.content_layout, currentFragment);
        transaction.commit();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_child_activity);
        // A missing extra gives 0, which matches no case, so the screen finishes.
        fragmentType = getIntent().getIntExtra("type", 0);
        showFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:// 监听手机返回键
                // The company list has no back handling of its own, so that case finishes the
                // activity directly.
                if (currentFragment instanceof BrandListFragment) {
                    ((BrandListFragment) currentFragment).handleBackPressed();
                } else if (currentFragment instanceof MarketListFragment) {
                    ((MarketListFragment) currentFragment).handleBackPressed();
                } else if (currentFragment instanceof CompanyListFragment) {
                    finish();
                } else if (currentFragment instanceof ServiceSearchFragment) {
                    ((ServiceSearchFragment) currentFragment).finishPage();
                }
                // Back is consumed here whichever fragment is shown, so the default back handling
                // never runs.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
