/*
 * Wraps Google Play's billing v3 service over a bound AIDL connection. startSetup must run first:
 * it binds the Play service, and only after onServiceConnected stores mService can
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync reach Play. A purchase spans two calls.
 * launchPurchaseFlow records the request code and listener, and the host activity must feed its
 * onActivityResult into handleActivityResult, which checks the signature with the app's public key
 * before reporting. Setup and purchase listeners are called directly on the thread that delivers
 * the result. dispose unbinds the service and drops the pending purchase listener.
 */
package com.brabevex.sdk.pay.googlepay;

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
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.brabevex.sdk.utils.LogUtil;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌内购（Play in-app billing v3）：绑定 Play 的支付服务，查询、购买、消耗商品。
 * 查询和消耗在子线程进行，结果回到主线程。
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Every service call passes version 3 of the billing API.
     */
    static final int API_VERSION = 3;

    /**
     * Codes 0 and above come from Play. The negative IABHELPER_* codes are defined here for local
     * failures, such as a RemoteException, a bad bundle or a failed signature check, and share one
     * IabResult code space with Play's codes.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Only inapp products are queried and consumed here; subs is used only to probe subscription
     * support during setup.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String VENDING_PACKAGE = "com.android.vending";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries worker-thread results back to the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSubscriptionsSupported;
    private boolean mDebugLog;

    // 进行中的购买
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey 应用在 Play 后台的公钥（base64），用来验证购买的签名
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so the binding is not tied to one activity; ctx is used
        // only when getApplicationContext returns null.
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogUtil.log(TAG, msg);
        }
    }

    /**
     * 绑定 Play 的支付服务并检查是否支持内购（以及订阅），结果交给 listener。
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A new connection is created for each setup call and kept so dispose can unbind it.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface returns null for a null binder, which is reported as billing
                // unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // Setup fails unless inapp billing is supported. Subscriptions are only probed
                    // and the answer stored, so a device without subscription support still
                    // finishes with OK.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported for " + packageName));
                        return;
                    }
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    logDebug("setup done, subscriptions supported: " + mSubscriptionsSupported);
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect only clears mService. The binding stays, so Android may reconnect
                // and run onServiceConnected, and with it the setup listener, again.
                mService = null;
            }
        };
        // The Play package is set explicitly because bindService refuses implicit service intents
        // on Android 5.0 and later.
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // bindService returns false when no service matches, for example without the Play Store.
        // The connection is then dropped so dispose doesn't unbind a connection that was never
        // bound.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public IInAppBillingService getService() {
        return mService;
    }

    /**
     * 查询已拥有（未消耗）的内购商品和 moreSkus 的详情。
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> moreSkus) {
        // The blocking AIDL calls run on a new thread. The Inventory is filled in place and handed
        // over with whichever result came out, so after a failure in the sku query the listener
        // still gets the owned purchases found so far.
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                queryPurchases(inv);
                querySkuDetails(inv, moreSkus);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } catch (IabException e) {
                result = e.getResult();
            }
            // The lambda can only capture an effectively final variable, and result is assigned in
            // two branches, so it is copied first.
            IabResult finalResult = result;
            logDebug("query inventory: " + finalResult);
            mMainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
        }, "iab-query").start();
    }

    private void queryPurchases(Inventory inv) throws IabException {
        // Play returns owned purchases in pages. A null token asks for the first page, and each
        // response's continuation token fetches the next until the token is empty or missing.
        String continueToken = null;
        try {
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // Data and signatures are paired by index, so null lists or lists of different
                // sizes reject the whole query as a bad response.
                if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Bad response from getPurchases.");
                }
                for (int i = 0; i < dataList.size(); i++) {
                    // Building a Purchase can throw JSONException on malformed data, which the
                    // catch below turns into IABHELPER_BAD_RESPONSE.
                    inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                }
                continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    private void querySkuDetails(Inventory inv, List<String> skus) throws IabException {
        // With no extra skus, only owned purchases are queried.
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        // The list is copied because Bundle.putStringArrayList accepts only an ArrayList.
        query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
        try {
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            // A missing details list is an error. Play's code is used when it isn't OK; otherwise
            // IABHELPER_BAD_RESPONSE is used, so a bundle with RESPONSE_CODE 0 but no list gives
            // -1002.
            if (detailsList == null) {
                int response = getResponseCode(details);
                throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Error getting sku details.");
            }
            for (String json : detailsList) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying sku details.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing sku details.", e);
        }
    }

    /**
     * 拉起 Play 的购买界面；结果由宿主 Activity 的 onActivityResult 交给 handleActivityResult。
     *
     * @param extraData developerPayload，购买完成后原样返回
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData goes to Play as the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            // The request code and listener are stored only after Play accepts the buy intent, so
            // a refused sku reports through the listener at once and leaves nothing pending.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            logDebug("launching buy intent for " + sku + ", request code " + requestCode);
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Nothing was launched, so the pending listener is cleared before reporting.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 处理购买界面的结果。签名验证不过的购买以失败返回，但带上该购买。
     *
     * @return 是否是本次购买的结果
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving after the pending purchase was
        // delivered or disposed, returns false so the host can route it elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before any callback, so each purchase is reported once even if a
        // result arrives twice.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing code reads as OK, so a RESULT_OK intent that carries purchase data but no code
        // is treated as a purchase.
        int response = getResponseCode(data.getExtras());
        logDebug("purchase result: resultCode " + resultCode + ", response " + response);
        // RESULT_OK with an OK code goes on to parse and verify. RESULT_OK with any other code
        // reports Play's code. RESULT_CANCELED reports -1005, and any other resultCode reports
        // -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            Purchase purchase;
            try {
                // Missing data or signature is raised as JSONException so it shares the
                // parse-failure path.
                if (purchaseData == null || signature == null) {
                    throw new JSONException("IAB returned null purchase data or signature");
                }
                purchase = new Purchase(purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // When the check fails, the parsed purchase is still passed along, so the listener can
            // see which sku it concerned.
            if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } else {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * 消耗商品，之后才能再次购买。
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(() -> {
            IabResult result;
            // The token check comes before any service call, so a purchase without a token fails
            // with -1007 without contacting Play.
            String token = purchase.getToken();
            if (TextUtils.isEmpty(token)) {
                result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku " + purchase.getSku());
            } else {
                try {
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                    // Play's response code is passed on as is, so 0 means consumed and any other
                    // code is Play's error.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
            }
            IabResult finalResult = result;
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }, "iab-consume").start();
    }

    public void dispose() {
        // A second dispose does nothing because the connection field is nulled after unbinding.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    // RESPONSE_CODE 缺省表示成功；Play 有时以 Long 返回
    private static int getResponseCode(Bundle b) {
        // An Integer or a Long is narrowed with intValue, so a Long 7 gives 7; a value of any
        // other type becomes IABHELPER_BAD_RESPONSE.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    // 用应用公钥（X.509，base64）按 SHA1withRSA 验证购买数据的签名
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any failure, such as an undecodable key or signature, is logged and returns false
        // instead of being thrown.
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
            // The signature covers the exact string Play returned, so the data must be checked in
            // its original, unparsed form.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.log(TAG, "signature check failed: " + e);
            return false;
        }
    }
}
