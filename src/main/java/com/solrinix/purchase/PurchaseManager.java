/*
 * Tracks which in-app products are owned for a shared singleton, backed by an IabHelper billing
 * connection and a private SharedPreferences file. initialize opens billing, and canPurchase is
 * set once setup reports back. purchaseProduct and restorePurchases run asynchronous flows whose
 * callbacks update ownedProducts, persist it with save and then notify the caller's listener. load
 * replaces the in-memory set from preferences. destroy disposes the helper, after which initialize
 * may run again. The purchase, restore and activity-result methods use iabHelper directly, so
 * initialize must come first.
 */
package com.solrinix.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solrinix.iab.IabHelper;
import com.solrinix.iab.IabResult;
import com.solrinix.iab.Inventory;
import com.solrinix.iab.Purchase;

import java.util.HashSet;
import java.util.Set;

public class PurchaseManager
{
  private static final String PREFS = "purchases";

  public static final String QUICKDRAW = "com.itarget.game.quickdraw";
  public static final String HIGHSCORE = "com.itarget.game.highscore";

  private static final String PK = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

  public static PurchaseManager INSTANCE = new PurchaseManager();

  /**
   * Set only by the setup callback, so it stays false until billing setup finishes and again after
   * destroy.
   */
  private boolean canPurchase;
  private IabHelper iabHelper;
  /**
   * IDs of products held as owned; purchases, restores, setOwned and load change it, and save
   * writes it out as a whole.
   */
  private Set<String> ownedProducts = new HashSet<String>();

  /**
   * Request code given to launchPurchaseFlow for the purchase activity.
   */
  private static final int REQUEST_CODE = 102052;

  public void initialize(Context context)
  {
    // A second initialize without destroy in between throws, so only one helper exists at a time.
    if (iabHelper != null) throw new IllegalStateException();

    Log.v("iTarget", "Initializing billing");
    iabHelper = new IabHelper(context, PK);
    Log.v("iTarget", "Calling startSetup");
    // Setup finishes asynchronously, so canPurchase reads false until this callback has run.
    iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
    {
      @Override
      public void onIabSetupFinished(IabResult iabResult)
      {
        if (!iabResult.isSuccess())
        {
          Log.w("iTarget", "onIabSetupFinished not successful");
          canPurchase = false;
        }
        else
        {
          Log.v("iTarget", "IAB Setup Successful");
          canPurchase = true;
        }
      }
    });
  }

  public void destroy()
  {
    if (iabHelper == null) throw new IllegalStateException();

    Log.v("iTarget", "Destroying billing");

    // The finally block clears the helper and canPurchase even when dispose throws, so initialize
    // can be called again.
    try
    {
      iabHelper.dispose();
    }
    catch (IabHelper.IabAsyncInProgressException e)
    {
      e.printStackTrace();
    }
    finally
    {
      iabHelper = null;
      canPurchase = false;
    }
  }

  public boolean canPurchase()
  {
    return canPurchase;
  }

  public boolean ownsProduct(String id)
  {
    return ownedProducts.contains(id);
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Passes the activity result to the helper and returns its boolean unchanged.
    return iabHelper.handleActivityResult(requestCode, resultCode, data);
  }

  public void purchaseProduct(final Activity activity, final String productId, final PurchaseListener listener)
  {
    Log.v("iTarget", "purchaseProduct "+productId);

    try
    {
      iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE,
                                   new IabHelper.OnIabPurchaseFinishedListener()
      {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
          Log.v("iTarget", "Purchase result in, success="+result.isSuccess()+" failure="+result.isFailure());

          if (result.isSuccess())
          {
            // The product is recorded before the listener runs, so ownsProduct returns true inside
            // onPurchaseComplete.
            ownedProducts.add(productId);
            // save runs before the listener and throws a RuntimeException if the preferences
            // commit fails; in that case the listener is not called.
            save(activity);

            listener.onPurchaseComplete(productId);
          }
          else
          {
            Log.v("iTarget", "Purchase failed");
            listener.onPurchaseFailed(productId);
          }
        }
      });
    }
    catch (IabHelper.IabAsyncInProgressException e)
    {
      // When another async billing operation is already running, the purchase is not started and
      // the failure is reported synchronously.
      e.printStackTrace();
      listener.onPurchaseFailed(productId);
    }
  }

  public void restorePurchases(final Activity activity, final RestoreListener listener)
  {
    Log.v("iTarget", "Restoring purchases");

    try
    {
      iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
      {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv)
        {
          if (result.isSuccess())
          {
            Log.v("iTarget", "Inventory query successful");

            // Only QUICKDRAW and HIGHSCORE are checked; any other IDs in ownedProducts keep their
            // state.
            validate(inv, PurchaseManager.QUICKDRAW, listener);
            validate(inv, PurchaseManager.HIGHSCORE, listener);

            save(activity);

            listener.onRestorationComplete();
          }
          else
          {
            Log.v("iTarget", "Failed to restore");
            listener.onRestorationFailed();
          }
        }

        private void validate(Inventory inv, String productId, RestoreListener listener)
        {
          if (inv.hasPurchase(productId))
          {
            Log.v("iTarget", "User owns productId="+productId);
            // Set.add returns false for an ID already present, so onProductRestored fires only for
            // newly found products.
            if (ownedProducts.add(productId))
            {
              Log.v("iTarget", "This was unknown, restoring");
              listener.onProductRestored(productId);
            }
          }
          else
          {
            Log.v("iTarget", "User does not own productId="+productId);
            // Products the inventory does not list are dropped from the set without any listener
            // call.
            ownedProducts.remove(productId);
          }
        }
      });
    }
    catch (IabHelper.IabAsyncInProgressException e)
    {
      e.printStackTrace();
      listener.onRestorationFailed();
    }
  }

  public void setOwned(String productId, boolean owned)
  {
    Log.v("iTarget", "setOwned "+productId+" "+owned);
    // Changes only the in-memory set; save must be called to persist it.
    if (owned) ownedProducts.add(productId);
    else ownedProducts.remove(productId);
    Log.v("iTarget", "ownedProducts="+ownedProducts);
  }

  public void load(Context context)
  {
    Log.v("iTarget", "Loading ownedProducts");
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    // Copied into a fresh HashSet so later edits never touch the set returned by
    // SharedPreferences; the empty default leaves nothing owned on first run.
    ownedProducts = new HashSet<String>(prefs.getStringSet("ownedProducts", new HashSet<String>()));
    Log.v("iTarget", "ownedProducts loaded = "+ownedProducts);
    Log.v("iTarget", "ownedProducts not found where, "+prefs.getAll());
  }

  public void save(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putStringSet("ownedProducts", ownedProducts);

    // commit writes synchronously and returns false on failure, which is turned into an unchecked
    // RuntimeException for callers, including the purchase and restore callbacks.
    if (!editor.commit()) throw new RuntimeException();

    Log.v("iTarget", "Saved ownedProducts="+ownedProducts);
  }

  /**
   * Either method is called from the billing callback, or onPurchaseFailed is called directly when
   * the flow cannot start.
   */
  public static interface PurchaseListener
  {
    public void onPurchaseComplete(String productId);

    public void onPurchaseFailed(String productId);
  }

  /**
   * onProductRestored may fire once for each newly found product before onRestorationComplete; on
   * failure only onRestorationFailed is called.
   */
  public static interface RestoreListener
  {
    public void onProductRestored(String productId);

    public void onRestorationComplete();

    public void onRestorationFailed();
  }
}
