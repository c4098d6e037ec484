/*
 * A warning screen that asks for the camera permission when its continue button is pressed and
 * finishes with RESULT_OK once the permission is held. If ensurePermission returns true the screen
 * closes at once; otherwise the answer arrives later in onRequestPermissionsResult, which closes
 * on a grant and shows a toast on a denial.
 */
package com.solrinix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solrinix.R;
import com.solrinix.view.PermissionsCheck;

public class WarningActivity extends Activity {
    private static final String TAG = "iTarget::Warning";

    /**
     * Request code passed to ensurePermission and matched in onRequestPermissionsResult to pick
     * out this request's answer.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 17501185;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the window
        setContentView(R.layout.warning);

        // Default result, so leaving the screen any way other than close() reports the permission
        // as not obtained.
        setResult(Activity.RESULT_CANCELED);

        // Set up button press
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String explanation = "The camera permission is required to use iTarget";

                if (PermissionsCheck.ensurePermission(WarningActivity.this, CAMERA_PERMISSION_REQUEST, Manifest.permission.CAMERA, explanation)) {
                    close();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult, requestCode=" + requestCode);

        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission was granted");

                close();
            } else {
                Log.i(TAG, "Permission was denied");

                // The screen stays open, so the user can press continue and ask again.
                Toast.makeText(this, "The Camera is required to use iTarget", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void close() {
        Log.i(TAG, "Closing with RESULT_OK");
        // The result must be set before finish() so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
