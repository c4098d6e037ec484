/*
 * Purchase screen for the highscore game; it supplies its layout and the in-app product id that
 * the purchase and restore buttons act on.
 */
package com.solrinix.activity.purchase;

import com.solrinix.R;

public class HighscorePurchaseActivity extends PurchaseActivity {

    @Override
    public int getContentView() {
        return R.layout.highscore_purchase_activity;
    }

    @Override
    public String getProductId() {
        return "com.itarget.game.highscore";
    }

}
