/*
 * Base screen for buying one in-app product through the shared PurchaseManager singleton.
 * Subclasses supply the layout and product id, and the two buttons start a purchase or a restore.
 * The manager is initialized in onCreate and destroyed in onDestroy. Activity results are
 * forwarded to it so the billing flow can finish. Callbacks are moved onto the UI thread before
 * touching dialogs or toasts or finishing. The screen closes after a successful purchase or a
 * restore that returned a product.
 */
package com.solrinix.activity.purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solrinix.R;
import com.solrinix.purchase.PurchaseManager;

public abstract class PurchaseActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls; each subclass layout must contain
        // purchaseButton and restoreButton.
        setContentView(getContentView());

        findViewById(R.id.purchaseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view ) {
                purchase();
            }
        });
        findViewById(R.id.restoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View v ) {
                restore();
            }
        });

        PurchaseManager.INSTANCE.initialize(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseManager.INSTANCE.destroy();
    }

    private void restore() {
        // When purchases are unavailable, only a toast is shown and no progress dialog is opened.
        if (!PurchaseManager.INSTANCE.canPurchase()) {
            warnCannotPurchase();
        } else {
            final ProgressDialog dialog = ProgressDialog.show(this, "iTarget Pro", "Restoring Purchases");
            PurchaseManager.INSTANCE.restorePurchases(this, new PurchaseManager.RestoreListener() {

                // Set by each restored product and read at completion to tell a real restore apart
                // from one with nothing to restore.
                private boolean restored;

                @Override
                public void onProductRestored( final String productId ) {
                    this.restored = true;
                }

                @Override
                public void onRestorationFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The progress dialog is dismissed on both the failure and completion
                            // paths, so it cannot stay on screen after either callback.
                            dialog.dismiss();
                            Toast.makeText(PurchaseActivity.this, "Error while restoring", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onRestorationComplete() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (restored) {
                                Toast.makeText(PurchaseActivity.this, "Purchase Restored", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(PurchaseActivity.this, "No products were restored", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            });
        }
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the manager, which handles the billing flow's returning result.
        PurchaseManager.INSTANCE.handleActivityResult(requestCode, resultCode, data);
    }

    private void purchase() {
        if (!PurchaseManager.INSTANCE.canPurchase()) {
            warnCannotPurchase();
        } else {
            // Uses the subclass's product id, so each subclass buys only its own product.
            PurchaseManager.INSTANCE.purchaseProduct(this, getProductId(), new PurchaseManager.PurchaseListener() {
                @Override
                public void onPurchaseFailed( final String productId ) {
                    // do nothing
                }
                @Override
                public void onPurchaseComplete( final String productId ) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    private void warnCannotPurchase() {
        Toast.makeText(this, "Currently unable to make purchases", Toast.LENGTH_SHORT).show();
    }

    public abstract int getContentView();

    public abstract String getProductId();

}
