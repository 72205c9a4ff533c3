/*
 * Stand-in for IronSource's banner sizes, in dp.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {

    /**
     * Only BANNER; IronSource also has LARGE, RECTANGLE, SMART.
     */
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    private ISBannerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
