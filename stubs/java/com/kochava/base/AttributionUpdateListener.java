/*
 * Stand-in for Kochava's attribution listener.
 */
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
