// Stand-in for the Banner library's click listener (com.youth.banner 1.4 is not served).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
