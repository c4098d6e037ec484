/*
 * Provides a debug screen that sets ownership flags on the shared PurchaseManager instance or runs
 * a purchase flow for the two game products, and shows current ownership in a status line. The
 * free and reset buttons change flags, save them at once and refresh the status. The buy buttons
 * pass a listener to purchaseProduct whose callbacks only refresh the status. The manager is
 * initialized at the end of onCreate and destroyed in onDestroy, tying its lifetime to this
 * screen.
 */
package com.solrinix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.solrinix.R;
import com.solrinix.purchase.PurchaseManager;

/**
 * Debug screen for granting, buying and resetting game purchases.
 */
public class PurchaseTestActivity extends Activity {
    private static final String TAG = "PurchaseTest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_test);

        findViewById(R.id.quickdrawFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Free QuickDraw");
                // Each flag change is followed by save and then updateStatus, keeping stored state
                // and the display in step with the manager.
                PurchaseManager.INSTANCE.setOwned("com.itarget.game.quickdraw", true);
                PurchaseManager.INSTANCE.save(PurchaseTestActivity.this);
                updateStatus();
            }
        });

        findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Reset");
                PurchaseManager.INSTANCE.setOwned("com.itarget.game.quickdraw", false);
                PurchaseManager.INSTANCE.save(PurchaseTestActivity.this);
                updateStatus();
            }
        });

        findViewById(R.id.highscoreFree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Free HighScore");
                PurchaseManager.INSTANCE.setOwned("com.itarget.game.highscore", true);
                PurchaseManager.INSTANCE.save(PurchaseTestActivity.this);
                updateStatus();
            }
        });

        findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Reset");
                PurchaseManager.INSTANCE.setOwned("com.itarget.game.quickdraw", false);
                // Clears both products and persists them with a single save.
                PurchaseManager.INSTANCE.setOwned("com.itarget.game.highscore", false);
                PurchaseManager.INSTANCE.save(PurchaseTestActivity.this);
                updateStatus();
            }
        });

        findViewById(R.id.quickdrawBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks only refresh the status text. The new ownership is read back from
                // the manager, not from the productId argument.
                PurchaseManager.INSTANCE.purchaseProduct(PurchaseTestActivity.this, "com.itarget.game.quickdraw", new PurchaseManager.PurchaseListener() {
                    @Override
                    public void onPurchaseFailed(String productId) {
                        Log.i(TAG, "onPurchaseFailed");
                        updateStatus();
                    }

                    @Override
                    public void onPurchaseComplete(String productId) {
                        Log.i(TAG, "onPurchaseComplete");
                        updateStatus();
                    }
                });
            }
        });

        findViewById(R.id.highscoreBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseManager.INSTANCE.purchaseProduct(PurchaseTestActivity.this, "com.itarget.game.highscore", new PurchaseManager.PurchaseListener() {
                    @Override
                    public void onPurchaseFailed(String productId) {
                        Log.i(TAG, "onPurchaseFailed");
                        updateStatus();
                    }

                    @Override
                    public void onPurchaseComplete(String productId) {
                        Log.i(TAG, "onPurchaseComplete");
                        updateStatus();
                    }
                });
            }
        });

        updateStatus();

        // Runs after every listener is wired and the first status is shown; it pairs with destroy
        // in onDestroy.
        PurchaseManager.INSTANCE.initialize(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseManager.INSTANCE.destroy();
    }

    private void updateStatus() {
        // runOnUiThread lets purchase callbacks on any thread call this. On the UI thread the
        // runnable runs at once; otherwise it is queued to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = findViewById(R.id.purchaseStatus);

                Log.v(TAG, "updateStatus owns=" + PurchaseManager.INSTANCE.ownsProduct("com.itarget.game.quickdraw"));
                // The status reads like "QD=true HS=false", one flag per product.
                String str = "QD=" + PurchaseManager.INSTANCE.ownsProduct("com.itarget.game.quickdraw");
                str += " HS=" + PurchaseManager.INSTANCE.ownsProduct("com.itarget.game.highscore");

                textView.setText(str);
            }
        });
    }
}
