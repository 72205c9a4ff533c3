/*
 * Stand-in for IronSource's interstitial listener.
 */
package com.ironsource.mediationsdk.sdk;

public interface InterstitialListener {
    void onInterstitialAdOpened();
    void onInterstitialAdClosed();
}
