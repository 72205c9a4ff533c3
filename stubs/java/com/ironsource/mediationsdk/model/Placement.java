/*
 * Stand-in for IronSource's rewarded video placement: the reward it grants.
 */
package com.ironsource.mediationsdk.model;

public class Placement {

    private final int mRewardAmount;

    public Placement(int rewardAmount) {
        mRewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}
