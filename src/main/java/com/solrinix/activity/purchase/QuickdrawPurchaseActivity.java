/*
 * Purchase screen for the quickdraw game; it supplies its layout and the in-app product id that
 * the purchase and restore buttons act on.
 */
package com.solrinix.activity.purchase;

import com.solrinix.R;

public class QuickdrawPurchaseActivity extends PurchaseActivity {

    @Override
    public int getContentView() {
        return R.layout.quickdraw_purchase_activity;
    }

    @Override
    public String getProductId() {
        return "com.itarget.game.quickdraw";
    }

}
