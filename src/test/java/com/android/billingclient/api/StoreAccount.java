package com.android.billingclient.api;

/**
 * The tests' own switch for the billing stand-in's store account: only tests may make it paid.
 */
public final class StoreAccount {

    private StoreAccount() {
    }

    /** Switches the store account between unpaid and paid, starting it with nothing owned. */
    public static void setPaid(boolean paid) {
        BillingClient.sAccountPaid = paid;
        BillingClient.sOwned.clear();
    }
}
