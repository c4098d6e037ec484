/*
 * Settings screen for quick draw: it inflates settings_quickdraw and wires two rows to dialogs
 * that edit the inherited settings object, one for the re-holster delay and one for the number of
 * shots.
 */
package com.solrinix.activity.game.quickdraw;

import android.os.Bundle;
import android.view.View;

import com.solrinix.R;
import com.solrinix.activity.game.base.SettingsActivity;
import com.solrinix.view.HowManyShots;
import com.solrinix.view.ReHolsterDelay;

public class QuickdrawSettingsActivity extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeButtons();
    }

    @Override
    protected int getContentView() {
        return R.layout.settings_quickdraw;
    }

    /**
     * Each dialog receives this activity and its settings object, so both edit the same settings
     * instance.
     */
    private void initializeButtons() {
        findViewById(R.id.reholsterDelay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReHolsterDelay.show(QuickdrawSettingsActivity.this, settings);
            }
        });
        findViewById(R.id.howManyShots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HowManyShots.show(QuickdrawSettingsActivity.this, settings);
            }
        });
    }
}
