/*
 * Stand-in for IronSource's banner view: a plain grey placeholder of the banner's size.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Shows no ad, unlike IronSource's banner: just a grey box at least the banner's size, scaled by
 * density.
 */
public class IronSourceBannerLayout extends FrameLayout {

    private BannerListener mBannerListener;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.getWidth() * density));
        setMinimumHeight((int) (size.getHeight() * density));
        setBackgroundColor(Color.GRAY);
    }

    public void setBannerListener(BannerListener listener) {
        mBannerListener = listener;
    }

    BannerListener getBannerListener() {
        return mBannerListener;
    }
}
