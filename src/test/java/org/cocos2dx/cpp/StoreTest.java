package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StoreAccount;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * The paid flag is static, so it is reset after each test; the unpaid test relies on it
     * starting false.
     */
    @After
    public void unpaid() {
        StoreAccount.setPaid(false);
    }

    @Test
    public void coinsPackGrantsItsStoredValueAndCanBeBoughtAgain() {
        StoreAccount.setPaid(true);
        // Coin values go by pack index: index 1 gives data[1], 550.
        JNIHelper.setIAPCoinValues("{\"data\":[100,550]}");

        JNIHelper.startPurchaseCoins(1, "coins_pack_2");
        JNIHelper.startPurchaseCoins(1, "coins_pack_2");

        assertEquals(Arrays.asList("onPurchaseCompleted 550", "onPurchaseCompleted 550"), Logs.of("JNIHelper"));
    }

    @Test
    public void coinsItemGrantsTheRewardItIsGiven() {
        StoreAccount.setPaid(true);

        JNIHelper.startPurchase("coins_item", "250");
        JNIHelper.setRemoteIAPIds("[\"coins_item\"]");
        // The reward is the string passed in, 250; restore lists nothing for coins_item even
        // though it is a remote id.
        JNIHelper.restorePurchases();

        assertEquals(Arrays.asList("onPurchaseCompleted 250", "onRestoreIAPComplete []"), Logs.of("JNIHelper"));
    }

    @Test
    public void boughtCategoryIsCompletedAndRestored() {
        StoreAccount.setPaid(true);

        JNIHelper.startPurchaseCategory("category_animals");
        JNIHelper.startPurchaseCategory("category_movies");
        JNIHelper.setRemoteIAPIds("[\"category_animals\",\"category_sports\"]");
        // Restore reports bought categories that are also remote ids: animals is both, movies is
        // not listed, sports was never bought.
        JNIHelper.restorePurchases();

        assertEquals(Arrays.asList("onPurchaseCategoryCompleted category_animals",
                "onPurchaseCategoryCompleted category_movies",
                "onRestoreIAPComplete [\"category_animals\"]"), Logs.of("JNIHelper"));
    }

    @Test
    public void subscriptionIsBoughtAndThenChecked() {
        StoreAccount.setPaid(true);

        JNIHelper.startPurchaseSubscription(true);
        JNIHelper.checkSubscriptions();

        assertTrue(Logs.of("BillingClient").contains("launchBillingFlow subscription_weekly purchased"));
        // The purchase and the check each report true.
        assertEquals(Arrays.asList("onSubscriptionStatusChanged true", "onSubscriptionStatusChanged true"), Logs.of("JNIHelper"));
    }

    @Test
    public void unpaidStoreGrantsNothing() {
        JNIHelper.setIAPCoinValues("{\"data\":[100]}");
        JNIHelper.setRemoteIAPIds("[\"coins_pack_1\",\"coins_item\",\"category_animals\"]");

        JNIHelper.startPurchaseCoins(0, "coins_pack_1");
        JNIHelper.startPurchase("coins_item", "250");
        JNIHelper.startPurchaseCategory("category_animals");
        JNIHelper.startPurchaseSubscription(false);
        JNIHelper.restorePurchases();
        JNIHelper.checkSubscriptions();

        assertEquals(4, Logs.of("BillingClient", "launchBillingFlow").size());
        // All four purchase calls reach a cancelled billing flow yet send the game nothing; only
        // restore and the check answer, with no purchases and false.
        assertEquals(Arrays.asList("onRestoreIAPComplete []", "onSubscriptionStatusChanged false"), Logs.of("JNIHelper"));
    }
}
