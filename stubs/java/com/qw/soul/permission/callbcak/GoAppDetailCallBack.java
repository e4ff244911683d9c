/*
 * Replacement of SoulPermission (com.qw.soul.permission), which Maven Central does not serve: called when
 * the user comes back from the app's system settings page.
 */
package com.qw.soul.permission.callbcak;

import android.content.Intent;

public interface GoAppDetailCallBack {

    void onBackFromAppDetail(Intent data);
}
