package com.solrinix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.solrinix.detect.calibration.CalibrationSettings;

/**
 * Shows a prompt asking for the shooting distance in feet.
 */
public class DistanceDialog {
    /**
     * @param context  The parent context.
     * @param settings The current settings instance.
     */
    public static void show(Context context, CalibrationSettings settings) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("Distance");
        alert.setMessage("How many feet from the target?");

        final EditText input = new EditText(context);
        alert.setView(input);
        input.setText(String.valueOf(settings.getDistance()));
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A field that isn't a number throws and leaves the distance unchanged.
                    settings.setDistance(Integer.parseInt(input.getText().toString()));
                    CalibrationSettings.save(context, settings);
                } catch (NumberFormatException ignored) {
                    // Ignored.
                }
            }
        });

        alert.setNegativeButton("Cancel", null);

        alert.show();
    }
}
