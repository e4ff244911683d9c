/*
 * Replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which Maven Central does not serve:
 * the view shown below the content while it is pulled up or loading more.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}
