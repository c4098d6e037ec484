/*
 * Stand-in for the Play billing helper (see README); the billing service is not rebuilt. Setup
 * succeeds; a purchase flow fails and an inventory query finds no purchase unless a test's own
 * call to setPaid has marked that product paid. As with the service, results arrive later on the
 * main thread, and a second operation while one is running is refused.
 */
package com.solrinix.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private static final Set<String> paid = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress;

    /**
     * For tests only: the app itself never marks a product paid.
     */
    public static void setPaid(String productId, boolean isPaid) {
        if (isPaid) paid.add(productId);
        else paid.remove(productId);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESULT_OK));
            }
        });
    }

    public void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) throw new IabAsyncInProgressException();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity activity, final String productId, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        final boolean isPaid = paid.contains(productId);
        runAsync(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(isPaid ? RESULT_OK : RESULT_USER_CANCELED),
                        isPaid ? new Purchase() : null);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final Inventory inventory = new Inventory(new HashSet<String>(paid));
        runAsync(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESULT_OK), inventory);
            }
        });
    }

    private void runAsync(final Runnable result) throws IabAsyncInProgressException {
        if (asyncInProgress) throw new IabAsyncInProgressException();
        asyncInProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                result.run();
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
