/*
 * Replacement of youth banner 1.4 (com.youth.banner), which Maven Central does not serve (its 2.x line,
 * io.github.youth5201314:banner, has another API): told which image of the banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position indexes the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
