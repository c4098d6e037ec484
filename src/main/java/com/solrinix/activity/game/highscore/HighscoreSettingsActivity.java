/*
 * Presents the high-score game settings. The re-holster button opens a dialog bound to the loaded
 * calibration settings, and the easy/hard switch starts from the stored flag. Each toggle of the
 * switch writes the hard-mode flag and saves the settings at once.
 */
package com.solrinix.activity.game.highscore;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.solrinix.R;
import com.solrinix.activity.game.base.SettingsActivity;
import com.solrinix.detect.calibration.CalibrationSettings;
import com.solrinix.view.ReHolsterDelay;

public class HighscoreSettingsActivity extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeButtons();
    }

    @Override
    protected int getContentView() {
        return R.layout.settings_highscore;
    }

    private void initializeButtons() {
        // One loaded instance is shared by both listeners, so a dialog edit and a switch toggle
        // act on the same object.
        final CalibrationSettings settings = CalibrationSettings.load(this);

        findViewById(R.id.reholsterDelay).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        ReHolsterDelay.show(HighscoreSettingsActivity.this,
                                settings);
                    }
                });
        findViewById(R.id.easyHardSwitch).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saving on every click means leaving the screen needs no separate save
                        // step.
                        settings.setHighscoreHard(((Switch) view).isChecked());
                        CalibrationSettings.save(
                                HighscoreSettingsActivity.this, settings);
                    }
                });
        ((Switch) findViewById(R.id.easyHardSwitch)).setChecked(settings
                .isHighscoreHard());
    }
}
