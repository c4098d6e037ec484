/*
 * Tests for PurchaseManager's billing lifecycle, its restore flow and its saved ownership. JUnit
 * makes a new test object for each test, so each test gets its own manager, separate from
 * PurchaseManager.INSTANCE. A WarningActivity is started before each test and passed to initialize
 * and restore. IabHelper.setPaid decides what billing reports as paid, and idle() lets queued
 * billing callbacks run.
 */
package com.solrinix.purchase;

import android.app.Activity;

import com.solrinix.AppCase;
import com.solrinix.activity.WarningActivity;
import com.solrinix.iab.IabHelper;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class PurchaseManagerTest extends AppCase {
    private final PurchaseManager manager = new PurchaseManager();
    private Activity activity;

    @Before
    public void screen() {
        activity = start(WarningActivity.class);
    }

    /** Records what a restore reports. */
    private static PurchaseManager.RestoreListener recorder(final List<String> events) {
        // Events are appended in order, product IDs then "complete" or "failed", so a test can
        // compare the whole sequence.
        return new PurchaseManager.RestoreListener() {
            @Override
            public void onProductRestored(String productId) {
                events.add(productId);
            }

            @Override
            public void onRestorationComplete() {
                events.add("complete");
            }

            @Override
            public void onRestorationFailed() {
                events.add("failed");
            }
        };
    }

    @Test
    public void restoreAddsWhatIsOwnedAndDropsWhatIsNot() {
        manager.initialize(activity);
        // Billing setup finishes only once queued work runs, so restores below wait on idle().
        idle();
        // HIGHSCORE is owned locally but unpaid, while QUICKDRAW is paid but not yet owned.
        manager.setOwned(PurchaseManager.HIGHSCORE, true);
        IabHelper.setPaid(PurchaseManager.QUICKDRAW, true);
        List<String> events = new ArrayList<String>();
        manager.restorePurchases(activity, recorder(events));
        idle();
        // Only the newly found QUICKDRAW is reported; HIGHSCORE is dropped with no event.
        assertEquals(List.of(PurchaseManager.QUICKDRAW, "complete"), events);
        assertTrue(manager.ownsProduct(PurchaseManager.QUICKDRAW));
        assertFalse(manager.ownsProduct(PurchaseManager.HIGHSCORE));

        // A separate manager loading the app's storage sees the same result, so the restore also
        // saved it.
        PurchaseManager restarted = new PurchaseManager();
        restarted.load(app());
        assertTrue(restarted.ownsProduct(PurchaseManager.QUICKDRAW));
        assertFalse(restarted.ownsProduct(PurchaseManager.HIGHSCORE));

        // What is known already is not restored again.
        events.clear();
        manager.restorePurchases(activity, recorder(events));
        idle();
        // QUICKDRAW is owned by now, so the second restore reports only completion.
        assertEquals(List.of("complete"), events);
    }

    @Test
    public void restoreFailsWhileBillingIsBusy() {
        manager.initialize(activity);
        idle();
        List<String> first = new ArrayList<String>();
        List<String> second = new ArrayList<String>();
        manager.restorePurchases(activity, recorder(first));
        // This restore starts before idle(), while the first is still pending, and fails at once
        // without waiting.
        manager.restorePurchases(activity, recorder(second));
        assertEquals(List.of("failed"), second);
        idle();
        assertEquals(List.of("complete"), first);
    }

    @Test
    public void ownershipSurvivesSaveAndLoad() {
        manager.setOwned(PurchaseManager.HIGHSCORE, true);
        manager.save(app());
        PurchaseManager restarted = new PurchaseManager();
        restarted.load(app());
        assertTrue(restarted.ownsProduct(PurchaseManager.HIGHSCORE));
        assertFalse(restarted.ownsProduct(PurchaseManager.QUICKDRAW));
        manager.setOwned(PurchaseManager.HIGHSCORE, false);
        manager.save(app());
        // Loading again into the same manager replaces what it loaded before.
        restarted.load(app());
        assertFalse(restarted.ownsProduct(PurchaseManager.HIGHSCORE));
    }

    @Test
    public void billingStartsAndEndsInTurn() {
        // destroy is allowed only after initialize, and initialize only once until destroy.
        assertThrows(IllegalStateException.class, manager::destroy);
        manager.initialize(activity);
        // Billing counts as ready only after setup's callback runs.
        assertFalse(manager.canPurchase());
        idle();
        assertTrue(manager.canPurchase());
        assertThrows(IllegalStateException.class, () -> manager.initialize(activity));
        manager.destroy();
        assertFalse(manager.canPurchase());
        assertThrows(IllegalStateException.class, manager::destroy);

        // Ending billing while a restore runs still ends it.
        manager.initialize(activity);
        idle();
        manager.restorePurchases(activity, recorder(new ArrayList<String>()));
        // Ending billing with a restore pending is expected to leave the manager able to
        // initialize again.
        manager.destroy();
        assertFalse(manager.canPurchase());
        manager.initialize(activity);
    }
}
