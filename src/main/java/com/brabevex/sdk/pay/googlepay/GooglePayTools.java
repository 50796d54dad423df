/*
 * Drives one Google Play in-app purchase of a single product and reports the outcome to a
 * GooglePayListener. The caller constructs it, calls initHelper with the billing key, then
 * startToPay, and must forward the activity's onActivityResult to getHandleActivityResultData so
 * the purchase flow can finish. Control passes through chained IabHelper callbacks: setup, then an
 * inventory query, then either consuming a leftover purchase or launching the purchase flow. The
 * purchase result is checked against the order number and posted to the pay server by commitBuy.
 * All callbacks share the mHelper, product id, order number and amount fields, and every listener
 * call uses request code 0.
 */
package com.brabevex.sdk.pay.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.ParseDegreeEnum;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.TrackEventUtil;
import com.brabevex.sdk.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GooglePayTools {
    /**
     * Passed to launchPurchaseFlow; the same code comes back through getHandleActivityResultData.
     */
    public static final int RC_REQUEST = 10001; // request code for the purchase flow
    /**
     * Product id used for the inventory query, the purchase flow and the consume check.
     */
    public String mSkuGas = "";
    IabHelper mHelper;
    /**
     * Details of the product from the last successful inventory query.
     */
    SkuDetails skuDetails;
    /**
     * Sent as the developer payload with the purchase and compared with it afterwards in
     * verifyDeveloperPayload; also posted as sdkOrderId.
     */
    private String mOrderNo;
    /**
     * Amount as text; posted as both amount and price, and parsed with Double.valueOf for the
     * purchase event, so it must be numeric, such as "0.99".
     */
    private String mAmount;
    /**
     * Weak so this object does not keep the activity alive; getActivity returns null once it is
     * collected, and the calls that dereference its result would then throw.
     */
    private WeakReference<Activity> mWeakReference;
    private GooglePayListener mGPListener;

    public GooglePayTools(Activity ctx, String skuGas, String orderNo , String amount , GooglePayListener listener) {
        this.mWeakReference = new WeakReference<>(ctx);
        this.mSkuGas = skuGas;
        this.mOrderNo = orderNo;
        this.mAmount = amount;
        this.mGPListener = listener;
    }

    public Activity getActivity() {
        return mWeakReference.get();
    }

    /**
     * Must run before startToPay, which dereferences mHelper without a null check; returning this
     * allows new GooglePayTools(...).initHelper(key).startToPay().
     */
    public GooglePayTools initHelper(String key) {
        this.mHelper = new IabHelper(getActivity().getBaseContext(), key);
        this.mHelper.enableDebugLogging(true);
        return this;
    }

    public void startToPay() {

        // Setup finishes asynchronously; the inventory query starts only when setup succeeds and
        // the helper reports subscription support, otherwise the listener gets onFail.
        IabHelper.OnIabSetupFinishedListener setUpListener = new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                LogUtil.log("onIabSetupFinished", "respone:" + result.getResponse() + ",msg:" + result.getMessage());
                try {
                    if (result.isSuccess()) {
                        // mHelper is null here if dispose ran before setup finished.
                        if (mHelper == null)
                            gpFail(0,"connect fail ,the IabHelper is null now");
                        else {
                            if (mHelper.subscriptionsSupported()) {
                                LogUtil.log("onIabSetupFinished", "拉起支付");
                                ArrayList<String> moreSkus = new ArrayList<>();
                                moreSkus.add(mSkuGas);
                                // Querying inventory first finds any earlier purchase of this
                                // product that is still owned.
                                mHelper.queryInventoryAsync(mQueryInventoryFinishedListener, moreSkus);
                            } else {
                                gpFail(0,"this devices unsupport this kind of pay  ,there was a problem2:\n " + result.getMessage());
                            }
                        }
                    } else {
                        gpFail(0,"IabHelper setup fail," + result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gpFail(0,e.getMessage());
                }
            }

        };

        this.mHelper.startSetup(setUpListener);
    }

    /**
     * When the query succeeds and the product is already owned, that purchase is consumed instead
     * of starting a new one, and the listener is not called on that path; otherwise the purchase
     * flow starts with the order number as payload. A failed query is only logged.
     */
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                LogUtil.log("onQueryInventoryFinished", "query inventory fail");
            } else {
                Purchase skuGassPurchase = inv.getPurchase(mSkuGas);
                skuDetails = inv.getSkuDetails(mSkuGas);
                if (skuGassPurchase != null) {
                    mHelper.consumeAsync(skuGassPurchase, mConsumeFinishedListener); //消耗以前没消耗完的商品
                } else {
                    mHelper.launchPurchaseFlow(getActivity(), mSkuGas, "inapp", RC_REQUEST, mPurchaseFinishedListener, mOrderNo);
                }
            }

        }
    };

    /**
     * Only logs the consume result; the listener is not told either way.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        //消耗商品
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.log("respone:" + result.getResponse() + ",msg:" + result.getMessage());
            LogUtil.log("消耗商品: " + purchase + ",\n result: " + result);

            if (result.isSuccess()) {
                LogUtil.log("onConsumeFinished", "消耗成功");
            } else {
                LogUtil.log("onConsumeFinished", "消耗失败");
            }

        }
    };

    //支付完成后的回调
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.log("OnIabPurchaseFinishedListener", " respone:" + result.getResponse() + ",msg:" + result.getMessage());
            // Success needs both a non-failure result and a payload equal to mOrderNo; the
            // purchase is consumed only if its product id matches mSkuGas, but commitBuy runs
            // either way without waiting for the consume to finish.
            if (!result.isFailure() && verifyDeveloperPayload(purchase)) {
                if (purchase.getSku().equals(mSkuGas)) {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener); //消耗
                }
                //提交进行验证
                commitBuy(purchase);
            } else {//支付失败，在此处可以根据不同的返回码进行不同的异常处理。
                // A user cancel reports onFail; another failure that still carries a purchase is
                // sent to the server as on success; a failure with no purchase reports onFail. A
                // non-failure result reaches the outer else only because the payload check failed.
                if (result.isFailure()) {
                    if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                        gpFail(0,"取消购买");
                    } else if (purchase != null) {
                        LogUtil.log("Google 签名不对！");
                        commitBuy(purchase);
                    } else {
                        gpFail(0,"购买失败");
                    }
                } else {
                    LogUtil.log("GooglePayTools sdK", "支付秘钥不相同");
                    gpFail(0,"请检查支付秘钥");
                }

            }
        }
    };

    /**
     * The listener hears onSuccess only when the server returns data, and onFail when the request
     * fails.
     */
    private void commitBuy(Purchase purchase) {
        LogUtil.log("HWOSSDK", "google pay 支付检测");
        try {
            Map params = new HashMap<>();
            params.put("notificationId", "");
            params.put("orderId", purchase.getOrderId());
            params.put("productId", purchase.getSku());
            params.put("purchaseState", purchase.getPurchaseState() + "");
            params.put("purchaseTime", purchase.getPurchaseTime() + "");
            params.put("sdkOrderId", mOrderNo);
            // The signature and the purchase JSON are URL-encoded as UTF-8 before going into the
            // map.
            params.put("signature", URLEncoder.encode(purchase.getSignature(), "UTF-8"));
            params.put("amount", mAmount);
            params.put("price", mAmount);
            params.put("inappPurchaseData", URLEncoder.encode(purchase.getOriginalJson(), "UTF-8"));

            //上报
            params.put("gameId", Constant.iParam.getGameId());
            params.put("gameType", "BYJL");
            params.put("method", "googlePayCheck");

            // EnvelopedDataUtil.addPublicKeys receives the finished map before the URL is built
            // and the request is sent.
            EnvelopedDataUtil.addPublicKeys(getActivity().getBaseContext(), params);
            String url = UrlUtils.payApiUrl();
            LogUtil.logUrl("googlePayCheck（即谷歌支付后的回调）", url, params);
            IHttpCallback httpCallback = new IHttpCallback(){
                @Override
                public void onResponseDataEmpty(String string) {
                    LogUtil.logReponse("谷歌支付后的回调",string);
                }
                @Override
                public void onResponseDataBack(String string) {
                    // Reuses the empty-data handler only for its logging.
                    onResponseDataEmpty(string);
                    LogUtil.logReponse("FB_PURCHASE",mAmount);
                    Bundle fbBundle = new Bundle();
                    // The purchase event is logged with currency USD and the parsed amount before
                    // onSuccess, so a non-numeric mAmount throws here and onSuccess is not
                    // reached.
                    fbBundle.putString(com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
                    fbBundle.putString(com.facebook.appevents.AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Google");
                    TrackEventUtil.fbTrackEventApp(getActivity().getBaseContext(),
                            com.facebook.appevents.AppEventsConstants.EVENT_NAME_PURCHASED,
                            Double.valueOf(mAmount),
                            fbBundle);
                    gpSuccess(0,string);
                }
                @Override
                public void onRequestFail(int code, String message) {
                    LogUtil.logReponse("谷歌支付后的回调",message+"(失败)");
                    gpFail(0,message);
                }
            };
            HttpManager.HW_HTTP_MANAGER.post(url,params, ParseDegreeEnum.PARSE_RESULT,httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证DeveloperPayload
     *
     * @param p 回报信息
     * @return 成功或失败
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        LogUtil.log("HWOSSDK", "orderNo :" + payload);
        // True only for an exact match, e.g. mOrderNo "A1" with payload "A1"; a null mOrderNo
        // always gives false.
        return mOrderNo != null && mOrderNo.equals(payload);
    }

    /**
     * Consumes owned in-app purchases by calling the billing service directly rather than through
     * the helper's async methods; mHelper must be set, or the first line throws.
     */
    public void clear(Context ctx) {
        try {
            Bundle ownedItems = this.mHelper.getService().getPurchases(IabHelper.API_VERSION, ctx.getPackageName(), "inapp", null);
            if (ownedItems != null) {
                ownedItems.getInt("RESPONSE_CODE", -100);
                ArrayList signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                Iterator localIterator = signatureList.iterator();
                while (localIterator.hasNext()) {
                    String signature = (String) localIterator.next();
                    ArrayList purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // Reassigning localIterator means the outer loop runs at most once: if the
                    // signature list has any entry, each purchase-data entry is parsed for its
                    // purchaseToken and consumed once.
                    localIterator = purchaseDataList.iterator();
                    while (localIterator.hasNext()) {
                        String purchaseData = (String) localIterator.next();
                        JSONObject o = new JSONObject(purchaseData);
                        String token = o.getString("purchaseToken");
                        this.mHelper.getService().consumePurchase(IabHelper.API_VERSION, ctx.getPackageName(), token);
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable, including checked ones such as JSONException, leaves unwrapped even
            // though clear declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Nulling mHelper turns later getHandleActivityResultData calls into no-ops and lets the setup
     * callback detect disposal.
     */
    public void dispose() {
        if (this.mHelper != null) {
            this.mHelper.dispose();
            this.mHelper = null;
        }
    }

    /**
     * Both reporters skip the call when no listener was given.
     */
    private void gpFail(int requestCode, String msg) {
        if (mGPListener != null) {
            mGPListener.onFail(requestCode, msg);
        }
    }
    private void gpSuccess(int requestCode, String msg) {
        if (mGPListener != null) {
            mGPListener.onSuccess(requestCode, msg);
        }
    }
    /**
     * Must be called from the activity's onActivityResult so the purchase flow's result reaches
     * the helper; it is ignored after dispose.
     */
    public void getHandleActivityResultData(int requestCode, int resultCode, Intent data) {
        if (mHelper != null)
            mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    // rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // compiler accepts the throw; the RuntimeException return type lets callers write throw
        // sneakyThrow(t), though the method never returns.
        throw (T) thrown;
    }
}
