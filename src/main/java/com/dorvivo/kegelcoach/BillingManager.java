/*
 * Wraps IabHelper for the single "ad_removal" product. Both public entry points follow the same
 * path: if setup is done, they go straight to the inventory query or the purchase flow; otherwise
 * they start setup and continue from its callback. Ownership found by either path is stored as
 * true under the no_ads key in the "appcache" preferences file, and userPurchasedNoAdItem later
 * reads that flag. Results reach callers through the listener interfaces at the bottom, and thrown
 * exceptions become failure callbacks. The hosting activity must forward its activity results to
 * handleActivityResult, and dispose nulls the helper.
 */
package com.dorvivo.kegelcoach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvivo.kegelcoach.Utils.IabHelper;
import com.dorvivo.kegelcoach.Utils.IabResult;
import com.dorvivo.kegelcoach.Utils.Inventory;
import com.dorvivo.kegelcoach.Utils.Purchase;
import com.dorvivo.kegelcoach.Utils.Utils;

public class BillingManager {
    private Context context;
    private IabHelper mHelper;
    private SharedPreferences pref;

    public BillingManager(Context context) {
        this.context = context;
        // Same preferences file that MainActivity uses for its first-run flag.
        pref = this.context.getSharedPreferences(context.getString(R.string.appcache), Context.MODE_PRIVATE);
        mHelper = new IabHelper(context, Utils.xorDecrypt("", ""));
        mHelper.enableDebugLogging(false);
    }

    /**
     * Fire-and-forget: the consume result is discarded and exceptions are swallowed, so the caller
     * gets no signal either way.
     */
    public void consumeItem(Purchase purchase) {
        try {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                }
            });
        } catch (Exception e) {
            //ignore
        }
    }

    public void queryAdItemInventoryAsync(final onQueryInventoryListener onQueryListener, final onInAppBillingSetupListener onSetupListener) {
        try {
            if (mHelper.isAsyncInProgress()) {
                // Clears a stale in-progress flag so the next async call can start.
                mHelper.flagEndAsync();
            }
            if (mHelper != null && mHelper.isSetupDone()) {
                queryInventoryAsync(onQueryListener);
            } else {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // The failure message is the localized setup-error title followed by
                            // the helper's own message.
                            onSetupListener.onInAppBillingSetupFailure(context.getString(R.string.error_inappbilling_setup_title) + result.getMessage());
                            return;
                        }

                        queryInventoryAsync(onQueryListener);
                    }
                });
            }
        }
        catch (Exception e) {
            // Exceptions from starting setup or the query go to the setup listener, not the query
            // listener.
            onSetupListener.onInAppBillingSetupFailure(context.getString(R.string.error_inappbilling_setup_title) + e.getMessage());
        }
    }

    private void queryInventoryAsync(final onQueryInventoryListener onQueryListener) {
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    // The helper may have been nulled by dispose while the query was pending. In
                    // that case the message uses the "disposed" text instead of the result
                    // message.
                    if (mHelper == null || result.isFailure()) {
                        onQueryListener.onQueryInventoryFailure(context.getString(R.string.error_query_inventory)
                                + (mHelper == null ? context.getString(R.string.error_mhelper_disposed) : result.getMessage()));
                        return;
                    }

                    // does the user have the Ad removal purchase?
                    Purchase noAdPurchase = inventory.getPurchase("ad_removal");
                    // Owning the product means a purchase record exists in the inventory.
                    boolean isAdRemoved = (noAdPurchase != null);

                    // The flag is only ever set to true here. A later query that finds no purchase
                    // leaves an earlier true value in place.
                    if (isAdRemoved) {
                        // store user's premium status
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(context.getString(R.string.no_ads_key), true);
                        editor.apply();
                    }

                    onQueryListener.onQueryInventorySuccess(noAdPurchase != null);
                }
            });
        }
        catch (Exception e) {
            onQueryListener.onQueryInventoryFailure(context.getString(R.string.error_query_inventory) + e.getMessage());
        }
    }

    /**
     * Same setup-or-direct pattern as the inventory query, but setup failures also show an error
     * alert.
     */
    public void purchaseNoAdItem(final Activity activity, final onPurchaseItemListener onPurchaseListener, final onInAppBillingSetupListener onSetupListener) {
        try {
            if (mHelper.isAsyncInProgress()) {
                mHelper.flagEndAsync();
            }
            if (mHelper != null && mHelper.isSetupDone()) {
                purchaseItem(activity, onPurchaseListener);
            } else {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            Utils.showErrorAlert(context, context.getString(R.string.error_inappbilling_setup));

                            onSetupListener.onInAppBillingSetupFailure(context.getString(R.string.error_inappbilling_setup_title) + result.getMessage());
                            return;
                        }

                        purchaseItem(activity, onPurchaseListener);
                    }
                });
            }
        }
        catch (Exception e) {
            Utils.showErrorAlert(context, context.getString(R.string.error_inappbilling_setup));
            onSetupListener.onInAppBillingSetupFailure(context.getString(R.string.error_inappbilling_setup_title) + e.getMessage());
        }
    }

    private void purchaseItem(final Activity activity, final onPurchaseItemListener listener) {
        try {
            // Request code 0 with an empty payload. handleActivityResult must receive this request
            // code for the flow to finish.
            mHelper.launchPurchaseFlow(activity, "ad_removal", 0, new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // Success needs both a non-failed result and the expected SKU. A successful
                    // result for another SKU goes to the failure branch.
                    if (!result.isFailure() && purchase.getSku().equals("ad_removal")) {
                        // store user's premium status
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(context.getString(R.string.no_ads_key), true);
                        editor.apply();

                        listener.onPurchaseItemSuccess();
                    }
                    else {
                        // no alert when the user cancelled the purchase (-1005)
                        if (result == null || result.getResponse() != -1005) {
                            Utils.showErrorAlert(context, context.getString(R.string.error_purchase));
                        }
                        // An empty helper message falls back to the SKU-mismatch text, the case of
                        // a successful result carrying a different SKU.
                        String errorMessage = !result.getMessage().equals("") ? result.getMessage() : activity.getString(R.string.error_sku_mismatch);
                        listener.onPurchaseItemFailure(context.getString(R.string.error_purchase_title) + errorMessage);
                    }
                }
            }, "");
        }
        catch (Exception e) {
            Utils.showErrorAlert(context, context.getString(R.string.error_purchase));
            listener.onPurchaseItemFailure(context.getString(R.string.error_purchase_title) + e.getMessage());
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Returns true when the helper consumed the result. It also returns true once the
            // helper has been disposed, so the result is reported as handled.
            return (mHelper == null) || mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e) {
            ((AnalyticsApplication)context.getApplicationContext()).trackException(e.getMessage(), false);
            // The exception is logged as a non-fatal analytics exception and the result is still
            // reported as handled. The cast requires the application object to be
            // AnalyticsApplication.
            return true;
        }
    }

    public boolean userPurchasedNoAdItem() {
        // Reads only the cached flag and makes no billing call. It defaults to false until a query
        // or purchase sets it.
        return (pref.getBoolean(context.getString(R.string.no_ads_key), false));
    }

    public void dispose() {
        try {
            if (mHelper != null) {
                // Lets any pending async operation finish before the helper releases itself.
                // Nulling the field afterwards lets pending callbacks detect the disposal.
                mHelper.disposeWhenFinished();
            }

            mHelper = null;
        }
        catch (Exception e) {
            // ignore
        }
    }

    // region billing interfaces

    public interface onInAppBillingSetupListener {
        void onInAppBillingSetupFailure(String message);
    }

    public interface onQueryInventoryListener {
        void onQueryInventorySuccess(boolean alreadyPurchased);

        void onQueryInventoryFailure(String message);
    }

    public interface onPurchaseItemListener {
        void onPurchaseItemSuccess();

        void onPurchaseItemFailure(String message);
    }

    // endregion
}
