/*
 * Shows a dialog with a numeric field prefilled with the stored re-holster delay in seconds. On OK
 * the entry is parsed, raised to at least 1, written to the settings and saved. Cancel, or an
 * entry that cannot be parsed, leaves the settings as they were.
 */
package com.solrinix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.solrinix.detect.calibration.CalibrationSettings;

/**
 * Shows a prompt asking how many seconds between shots.
 */
public class ReHolsterDelay {
    /**
     * @param context  The parent context.
     * @param settings The current settings instance.
     */
    public static void show(Context context, CalibrationSettings settings) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("Re-Holster Delay");
        alert.setMessage("How many seconds between shots?");

        final EditText input = new EditText(context);
        alert.setView(input);
        input.setText(String.valueOf(settings.getReholsterDelay()));
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Digits only, at most three characters, so the longest delay that can be entered is 999
        // seconds.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // An empty field throws NumberFormatException, which the catch swallows, so
                    // the stored delay is kept.
                    int reholsterDelay = Integer.parseInt(input.getText().toString());
                    // An entry of 0 is stored as 1, so shots are never zero seconds apart.
                    reholsterDelay = Math.max(1, reholsterDelay);
                    settings.setReholsterDelay(reholsterDelay);
                    CalibrationSettings.save(context, settings);
                } catch (NumberFormatException ignored) {
                    // Ignored.
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }
}
