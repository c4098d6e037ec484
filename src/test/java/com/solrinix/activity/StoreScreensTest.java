/*
 * Robolectric tests for the games list, the camera warning screen, the two purchase screens and a
 * purchase test screen. Ownership flows through the shared PurchaseManager.INSTANCE and the
 * "purchases" preferences, while IabHelper.setPaid decides which products billing reports as paid.
 * The list dims the tiles of unowned games and sends their taps to a purchase screen. Taps on
 * owned games go to WarningActivity for a result, and the game starts once that result is OK.
 * Tests that need later lifecycle steps keep an ActivityController, because resuming refreshes the
 * list and destroying a purchase screen ends billing.
 */
package com.solrinix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.solrinix.AppCase;
import com.solrinix.R;
import com.solrinix.activity.game.bullseye.BullseyeGameActivity;
import com.solrinix.activity.game.highscore.HighscoreGameActivity;
import com.solrinix.activity.game.quickdraw.QuickdrawGameActivity;
import com.solrinix.activity.purchase.HighscorePurchaseActivity;
import com.solrinix.activity.purchase.QuickdrawPurchaseActivity;
import com.solrinix.iab.IabHelper;
import com.solrinix.purchase.PurchaseManager;

import org.junit.Test;
import org.opencv.log.CVLog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games list, the safety warning and the purchase screens. */
public class StoreScreensTest extends AppCase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call reports the next activity
     * started, and calls must follow the order of the clicks.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gamesListReportsCrashesAndLocksQuickdrawUntilItIsOwned() {
        // Kept as a controller so the list can be paused and resumed after ownership changes.
        ActivityController<GamesListActivity> controller = Robolectric.buildActivity(GamesListActivity.class).setup();
        GamesListActivity list = controller.get();
        // The message is expected in the log already formatted, with 7 in place of %d.
        CVLog.log("camera %d started", 7);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.equals("camera 7 started")));
        // The debug purchase control stays hidden on this list.
        assertFalse(shown(list, R.id.purchaseDebug));

        ImageView quickdraw = list.findViewById(R.id.gameQuickdraw);
        // An unowned game's tile is drawn at alpha 25 of 255 and covered by an overlay.
        assertEquals(25, quickdraw.getDrawable().getAlpha());
        assertTrue(shown(list, R.id.gameQuickdrawOverlay));
        click(list, R.id.gameQuickdraw);
        assertEquals(QuickdrawPurchaseActivity.class.getName(), started(list));
        // Highscore is not owned either, so its tile also goes to a purchase screen rather than to
        // the warning.
        click(list, R.id.gameHighscore);
        assertEquals(HighscorePurchaseActivity.class.getName(), started(list));

        // Bought on the purchase screen, and back to the list.
        PurchaseManager.INSTANCE.setOwned(PurchaseManager.QUICKDRAW, true);
        // Ownership is read again on resume; the same ImageView instance is checked, so the tile
        // is updated in place.
        controller.pause().resume();
        assertEquals(255, quickdraw.getDrawable().getAlpha());
        assertFalse(shown(list, R.id.gameQuickdrawOverlay));
    }

    @Test
    public void gamesStartWhenTheWarningIsAccepted() {
        PurchaseManager.INSTANCE.setOwned(PurchaseManager.QUICKDRAW, true);
        PurchaseManager.INSTANCE.setOwned(PurchaseManager.HIGHSCORE, true);
        // The flags are saved and the manager is then replaced by a new one, so the list only sees
        // the ownership written to preferences.
        PurchaseManager.INSTANCE.save(app());
        PurchaseManager.INSTANCE = new PurchaseManager();
        GamesListActivity list = start(GamesListActivity.class);
        // Each row pairs a tile's view id with the game that tile must start.
        Object[][] tiles = {{R.id.gameBullseye, BullseyeGameActivity.class},
                {R.id.gameQuickdraw, QuickdrawGameActivity.class}, {R.id.gameHighscore, HighscoreGameActivity.class}};
        for (Object[] tile : tiles) {
            click(list, (Integer) tile[0]);
            // The warning is started for a result with the tile's view id as its request code, and
            // the results sent back below are matched to it, so the list knows which game to
            // start.
            ShadowActivity.IntentForResult warning = shadowOf(list).getNextStartedActivityForResult();
            assertEquals(WarningActivity.class.getName(), warning.intent.getComponent().getClassName());
            assertEquals(tile[0], warning.requestCode);
            // An activity started for a result also appears among the plain started activities, so
            // this drains that queue before the null check below.
            assertEquals(WarningActivity.class.getName(), started(list));
            // A cancelled warning is expected to start nothing; only RESULT_OK leads on to the
            // game.
            shadowOf(list).receiveResult(warning.intent, Activity.RESULT_CANCELED, null);
            assertNull(shadowOf(list).getNextStartedActivity());
            shadowOf(list).receiveResult(warning.intent, Activity.RESULT_OK, null);
            assertEquals(((Class<?>) tile[1]).getName(), started(list));
        }
    }

    @Test
    public void warningClosesWithOkOnlyWithTheCamera() {
        WarningActivity warning = start(WarningActivity.class);
        click(warning, R.id.continueButton);
        // Continuing without the camera permission is expected to request CAMERA first.
        ShadowActivity.PermissionsRequest request = shadowOf(warning).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        warning.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows a toast starting with this text and leaves the warning open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The Camera is required"));
        assertFalse(warning.isFinishing());
        warning.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(warning.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(warning).getResultCode());

        // Once the permission is already granted, continue is expected to finish with OK straight
        // away, without a request.
        shadowOf(warning.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        warning = start(WarningActivity.class);
        click(warning, R.id.continueButton);
        assertEquals(Activity.RESULT_OK, shadowOf(warning).getResultCode());

        warning = start(WarningActivity.class);
        // Back is expected to finish with RESULT_CANCELED, which the list answers by starting no
        // game.
        warning.onBackPressed();
        assertTrue(warning.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(warning).getResultCode());
    }

    @Test
    public void purchaseScreenBuysOnlyWhatIsPaid() {
        ActivityController<QuickdrawPurchaseActivity> controller = Robolectric.buildActivity(QuickdrawPurchaseActivity.class).setup();
        QuickdrawPurchaseActivity screen = controller.get();
        // After setup the shared manager is expected to be ready for purchases.
        assertTrue(PurchaseManager.INSTANCE.canPurchase());
        // While billing does not report QUICKDRAW as paid, a purchase leaves the screen open and
        // grants nothing.
        click(screen, R.id.purchaseButton);
        assertFalse(screen.isFinishing());
        assertFalse(PurchaseManager.INSTANCE.ownsProduct(PurchaseManager.QUICKDRAW));

        IabHelper.setPaid(PurchaseManager.QUICKDRAW, true);
        click(screen, R.id.purchaseButton);
        assertTrue(screen.isFinishing());
        assertTrue(PurchaseManager.INSTANCE.ownsProduct(PurchaseManager.QUICKDRAW));
        // A paid purchase is saved at once into the "ownedProducts" set of the "purchases"
        // preferences.
        assertTrue(prefs("purchases").getStringSet("ownedProducts", null).contains(PurchaseManager.QUICKDRAW));
        // Running the lifecycle through to destroy is expected to end billing on the shared
        // manager.
        controller.pause().stop().destroy();
        assertFalse(PurchaseManager.INSTANCE.canPurchase());
    }

    @Test
    public void restoreSaysWhatItFound() {
        HighscorePurchaseActivity screen = start(HighscorePurchaseActivity.class);
        // The click is made with performClick and the progress dialog is checked before idle(), so
        // the dialog is seen while the restore is still pending.
        screen.findViewById(R.id.restoreButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        // With nothing paid, the restore reports this in a toast and keeps the screen open.
        assertEquals("No products were restored", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Once HIGHSCORE is paid, a restore finds it, grants it and closes the screen.
        IabHelper.setPaid(PurchaseManager.HIGHSCORE, true);
        click(screen, R.id.restoreButton);
        assertEquals("Purchase Restored", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(PurchaseManager.INSTANCE.ownsProduct(PurchaseManager.HIGHSCORE));
    }

    @Test
    public void purchaseTestScreenGrantsResetsAndBuys() {
        ActivityController<PurchaseTestActivity> controller = Robolectric.buildActivity(PurchaseTestActivity.class).setup();
        PurchaseTestActivity screen = controller.get();
        // The status line shows ownership as QD and HS flags, and both start false.
        assertEquals("QD=false HS=false", text(screen, R.id.purchaseStatus));
        // The free buttons grant without payment and save, so two products end up in the stored
        // set.
        click(screen, R.id.quickdrawFree);
        assertEquals("QD=true HS=false", text(screen, R.id.purchaseStatus));
        click(screen, R.id.highscoreFree);
        assertEquals("QD=true HS=true", text(screen, R.id.purchaseStatus));
        assertEquals(2, prefs("purchases").getStringSet("ownedProducts", null).size());
        // Reset clears ownership and leaves an empty set stored rather than removing the key.
        click(screen, R.id.resetButton);
        assertEquals("QD=false HS=false", text(screen, R.id.purchaseStatus));
        assertTrue(prefs("purchases").getStringSet("ownedProducts", null).isEmpty());

        // Buy grants only what billing reports as paid: unpaid QUICKDRAW stays false, paid
        // HIGHSCORE becomes true.
        click(screen, R.id.quickdrawBuy);
        assertEquals("QD=false HS=false", text(screen, R.id.purchaseStatus));
        IabHelper.setPaid(PurchaseManager.HIGHSCORE, true);
        click(screen, R.id.highscoreBuy);
        assertEquals("QD=false HS=true", text(screen, R.id.purchaseStatus));
        // Destroying this screen is expected to end billing too.
        controller.pause().stop().destroy();
        assertFalse(PurchaseManager.INSTANCE.canPurchase());
    }
}
