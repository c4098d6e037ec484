/*
 * Shows the game picker: it starts crash reporting, wires one button per game and loads purchase
 * state. Bullseye is always playable, while Quickdraw and Highscore check ownership when clicked
 * and open their purchase screen if the product is not owned. A chosen game first goes through
 * WarningActivity via startActivityForResult, using the button's view id as the request code, and
 * onActivityResult launches the matching game only when the warning returns RESULT_OK. onResume
 * refreshes the Quickdraw tile so it reflects purchases made elsewhere.
 */
package com.solrinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.solrinix.R;
import com.solrinix.activity.game.bullseye.BullseyeGameActivity;
import com.solrinix.activity.game.highscore.HighscoreGameActivity;
import com.solrinix.activity.game.quickdraw.QuickdrawGameActivity;
import com.solrinix.activity.purchase.HighscorePurchaseActivity;
import com.solrinix.activity.purchase.QuickdrawPurchaseActivity;
import com.solrinix.log.CrashUtils;
import com.solrinix.purchase.PurchaseManager;

import io.fabric.sdk.android.Fabric;

/**
 * Activity in which users select a game.
 */
public class GamesListActivity extends Activity {
    private static final String TAG = "iTarget::GamesList";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up first in onCreate, before the layout and purchase state are
        // loaded.
        Fabric.with(this, new Crashlytics());
        CrashUtils.initialize();

        Log.i(TAG, "GamesListActivity#onCreate");

        setContentView(R.layout.games_list);

        findViewById(R.id.gameBullseye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(R.id.gameBullseye);
            }
        });
        findViewById(R.id.gameQuickdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ownership is checked at click time rather than when the listener is created, so
                // it sees the state that PurchaseManager.load fills in further down.
                if (PurchaseManager.INSTANCE.ownsProduct("com.itarget.game.quickdraw")) {
                    startGame(R.id.gameQuickdraw);
                } else {
                    startActivity(new Intent(GamesListActivity.this, QuickdrawPurchaseActivity.class));
                }
            }
        });
        findViewById(R.id.gameHighscore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PurchaseManager.INSTANCE.ownsProduct("com.itarget.game.highscore")) {
                    startGame(R.id.gameHighscore);
                } else {
                    startActivity(new Intent(GamesListActivity.this, HighscorePurchaseActivity.class));
                }
            }
        });

        findViewById(R.id.purchaseDebug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GamesListActivity.this, PurchaseTestActivity.class));
            }
        });

        PurchaseManager.INSTANCE.load(this);

        findViewById(R.id.purchaseDebug).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        findViewById(R.id.purchaseDebug).setVisibility(View.GONE);

        // This runs on every resume, so returning from a purchase screen updates the tile without
        // recreating the activity.
        updatePaidApplication("com.itarget.game.quickdraw", R.id.gameQuickdraw, R.id.gameQuickdrawOverlay);
    }

    private void updatePaidApplication(String productId, int imageId, int overlayId) {
        ImageView gameImage = findViewById(imageId);
        // An owned product shows its image at full alpha with the overlay hidden. Otherwise the
        // overlay is shown and the image drops to alpha 25 out of 255, about 10% opacity.
        if (PurchaseManager.INSTANCE.ownsProduct(productId)) {
            findViewById(overlayId).setVisibility(View.GONE);
            gameImage.getDrawable().setAlpha(255);
        } else {
            findViewById(overlayId).setVisibility(View.VISIBLE);
            gameImage.getDrawable().setAlpha(25);
        }
    }

    /**
     * Shows the warning screen; the game itself is started in
     * {@link #onActivityResult} using the given id as request code.
     */
    private void startGame(int id) {
        // The game id travels only as the request code and comes back unchanged in
        // onActivityResult.
        Intent warningIntent = new Intent(this, WarningActivity.class);
        startActivityForResult(warningIntent, id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled warning, any other result code, or a request code not listed below launches
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R.id.gameBullseye:
                    startActivity(new Intent(this, BullseyeGameActivity.class));
                    return;
                case R.id.gameQuickdraw:
                    startActivity(new Intent(this, QuickdrawGameActivity.class));
                    return;
                case R.id.gameHighscore:
                    startActivity(new Intent(this, HighscoreGameActivity.class));
                    return;
            }
        }
    }
}
