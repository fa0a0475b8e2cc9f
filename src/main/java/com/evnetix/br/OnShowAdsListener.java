package com.evnetix.br;

/**
 * ColorBookView implements this and shows the image for 120 frames.
 */
public interface OnShowAdsListener {
/**
  * Called when an ad should be displayed
  */
     public void onShowAds(Custom custom);

}
