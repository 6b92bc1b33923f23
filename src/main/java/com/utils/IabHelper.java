/*
 * Wraps the Play billing service's API version 3 behind a setup step and listener callbacks.
 * startSetup binds the service and sets mSetupDone, which the other operations check first.
 * launchPurchaseFlow stores the listener, request code and item type in fields, and the purchase
 * completes only when the host activity forwards its result to handleActivityResult.
 * queryInventoryAsync and consumeAsync post their work to a handler on the main looper, so the
 * remote calls run on the main thread after the caller returns. mAsyncInProgress, set by
 * flagStartAsync and cleared by flagEndAsync, makes a second asynchronous operation throw until
 * the first one ends.
 */
package com.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's in-app billing service (API 3): binds the service, queries products and
 * owned purchases, runs the purchase flow and consumes purchases. Results reach the listeners on
 * the main thread; one asynchronous operation runs at a time.
 */
public class IabHelper {
    /**
     * Codes 0 to 3 are the billing service's own answers; the negative codes belong to the helper
     * and cover failures on this side of the service.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * Each entry reads "code:text", so getResponseDesc can find it by prefix.
     */
    private static final String[] RESPONSE_DESC = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_DESC = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/"
            + "-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/"
            + "-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/"
            + "-1010:Invalid consumption attempt").split("/");

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    /** Thrown when an asynchronous operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    public boolean mSetupDone = false;
    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    /**
     * Set from flagStartAsync until flagEndAsync; a started purchase flow keeps it set until
     * handleActivityResult runs.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    Context mContext;
    String mSignatureBase64;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so posted inventory and consume work, and their listeners, run on
     * the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * These three fields carry a started purchase over to handleActivityResult, which matches
     * mRequestCode and takes the listener only once.
     */
    int mRequestCode;
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeping the application context ties the service binding to the application rather than
        // to the lifetime of whatever context was passed in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /** Binds the billing service and reports whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setting up twice throws, but a failed setup leaves mSetupDone false, so startSetup may
        // be called again.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // The response starts at BILLING_UNAVAILABLE when no interface came back;
                // otherwise it starts at IABHELPER_REMOTE_EXCEPTION, which stays if
                // isBillingSupported throws.
                int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : IABHELPER_REMOTE_EXCEPTION;
                try {
                    if (mService != null) response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    logDebug("isBillingSupported: " + e);
                }
                // Setup counts as done only on an OK answer: a response of 3, for example, leaves
                // it false, and the listener gets 3 with the error message.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                if (listener != null) listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means nothing was bound, so the listener hears BILLING_UNAVAILABLE at
        // once; a true return defers the answer to onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE) && listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service; the helper can't be used afterwards. */
    public void dispose() throws IabAsyncInProgressException {
        // Disposing mid-operation would leave a pending listener with no service, so it is
        // refused.
        if (mAsyncInProgress) throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                + mAsyncOperation + ") is in progress.");
        logDebug("Disposing.");
        if (mServiceConn != null && mContext != null) mContext.unbindService(mServiceConn);
        // With mSetupDone false, every operation that calls checkSetupDone then throws
        // IllegalStateException.
        mSetupDone = false;
        mServiceConn = null;
        mService = null;
        mContext = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // The setup check comes before flagStartAsync, so its exception can't leave the busy flag
        // set.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            // Any answer but OK, such as 7 for an item that is already owned, ends the flow here
            // with that code.
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                mPurchasingItemType = itemType;
                // Returning here keeps the busy flag set; handleActivityResult clears it when the
                // purchase activity answers.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path clears the flag and gives the listener a null purchase.
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Takes the result of the purchase flow's activity; returns false for other request codes.
     * A purchase is accepted only when its signature verifies with the helper's key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or no purchase waiting, is left to the caller's own result
        // handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Taking the listener out first makes a repeated result with the same code return false.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing response code counts as OK, so resultCode decides.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // With data present, the checks run in this order: cancel, then a bad result or
            // response, then missing data or signature, then parsing and verification. RESULT_OK
            // with response 7 gives 7, while any other non-OK resultCode gives -1006.
            if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(resultCode != Activity.RESULT_OK ? IABHELPER_UNKNOWN_PURCHASE_RESPONSE : response,
                        "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    // The purchase is parsed before verification so that a failure message can
                    // name its sku.
                    purchase = Purchase.fromService(mPurchasingItemType, purchaseData, signature);
                    result = Security.verifyPurchase(mSignatureBase64, purchaseData, signature)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        // The listener gets the purchase only on success; a verification failure passes null.
        listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
        return true;
    }

    /** Queries owned purchases and, when asked, the details of moreItemSkus, off the caller's stack. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The work runs from the main looper's queue after this call returns, so the listener
        // never fires inside queryInventoryAsync itself.
        mHandler.post(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // The flag is cleared before the listener runs, so the listener may start the next
                // operation.
                flagEndAsync();
                if (listener != null) listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus) throws IabException {
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        try {
            // A null continuation token asks for the first page of owned in-app purchases.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            checkResponse(owned, "getPurchases");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: entry i of the signatures signs entry i of the data.
            for (int i = 0; i < data.size(); i++) {
                // Purchases whose signature doesn't verify are left out.
                if (Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                    inv.addPurchase(Purchase.fromService(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                }
            }
            // Details are requested only when wanted and at least one sku is given; otherwise the
            // inventory holds only purchases.
            if (querySkuDetails && moreItemSkus != null && !moreItemSkus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreItemSkus));
                Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                checkResponse(details, "getSkuDetails");
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
            return inv;
        } catch (RemoteException e) {
            // Both remote and JSON failures become an IabException, whose result the async
            // wrappers pass on to their listeners.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /** Consumes an owned in-app purchase; throws with the service's answer when it is refused. */
    public void consume(Purchase itemInfo) throws IabException {
        checkSetupDone("consume");
        // Only in-app items can be consumed; any other type throws before the service is called.
        if (!ITEM_TYPE_INAPP.equals(itemInfo.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + itemInfo.getItemType() + "' can't be consumed.");
        }
        String token = itemInfo.getToken();
        // A null or empty token throws IABHELPER_MISSING_TOKEN without calling the service.
        if (token == null || token.isEmpty()) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + itemInfo.getSku());
        }
        try {
            int response = mService.consumePurchase(3, mContext.getPackageName(), token);
            // A refusal carries the service's own code, for example 8 when the item isn't owned.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
            }
            logDebug("Successfully consumed sku: " + itemInfo.getSku());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + itemInfo, e);
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            public void run() {
                // The success result is built first and is replaced by the exception's result if
                // consume fails.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** "code:text" for the billing service's codes and the helper's own negative ones. */
    public static String getResponseDesc(int code) {
        // Negative codes are looked up among the helper's texts and the others among the
        // service's: 7 gives "7:Item Already Owned", -1003 gives "-1003:Purchase signature
        // verification failed", and an unlisted code such as 42 gives "42:Unknown".
        for (String d : code < 0 ? HELPER_DESC : RESPONSE_DESC) {
            // The colon after the code stops a code from matching a longer code that begins with
            // the same digits.
            if (d.startsWith(code + ":")) return d;
        }
        return code + ":Unknown";
    }

    void checkResponse(Bundle b, String operation) throws IabException {
        // As in handleActivityResult, a bundle without RESPONSE_CODE counts as OK.
        int response = b.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error " + operation);
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // While one operation runs, asking for another throws with a message that names both.
        if (mAsyncInProgress) throw new IabAsyncInProgressException("Can't start async operation (" + operation
                + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    void logDebug(String msg) {
        // Messages are written only after enableDebugLogging(true, tag), under that tag.
        if (mDebugLog) CCLog.d(mDebugTag, msg);
    }
}
