// Stand-in for com.youth.banner.listener.OnBannerListener of the youth Banner library (not served by
// a registry): the click listener of a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** A click on the banner page at this position. */
    void OnBannerClick(int position);
}
