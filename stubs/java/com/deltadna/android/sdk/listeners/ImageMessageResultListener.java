/*
 * Stand-in for the DeltaDNA SDK's listener for an image message's result.
 */
package com.deltadna.android.sdk.listeners;

public interface ImageMessageResultListener {
    void onAction(String value, String params);
    void onLink(String value, String params);
    void onCancelled();
}
