/*
 * Sends the SDK's payment requests: asking which pay methods apply, and creating an order either
 * to start Google Pay at once or to hand the order data to a listener. Every request map goes
 * through getPublicParams last, which adds channel fields and a sign computed over all keys
 * present at that moment. The order calls show a progress dialog before posting and hide it in
 * their success or failure callback. The GooglePayTools made for the latest order is kept in a
 * static field that other code can read or replace.
 */
package com.brabevex.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.bean.SdkParam;
import com.brabevex.sdk.bean.WallerProduct;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.listener.IGenerateOrderListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.pay.googlepay.GooglePayListener;
import com.brabevex.sdk.pay.googlepay.GooglePayTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    /**
     * Null until set from outside or until addOrderInfo gets a complete order; each such order
     * replaces it.
     */
    private static GooglePayTools googlePayTools = null;

    public static GooglePayTools getGooglePayTools() {
        return googlePayTools;
    }

    public static void setGooglePayTools(GooglePayTools googlePayTools) {
        PayUtils.googlePayTools = googlePayTools;
    }

    /**
     * @param payParam   订单相关字段
     * @param iHttpCallback Http请求回调
     */
    public static void getPayWay(PayParam payParam, String sessionId, IHttpCallback iHttpCallback) {

        try {
            // Without a callback the request is not sent, and the only trace is a log line.
            if (iHttpCallback == null) {
                LogUtil.log("HWOSSDK", "请初始化HttpListener");
                return;
            }
            String url = UrlUtils.payApiUrl();

            // Built fresh for each call, so only these keys plus the public ones are sent.
            Map<String, String> params = new HashMap<>();
            params.put("roleLevel", payParam.getRoleLevel() + "");
            params.put("method", "getPayWay");
            params.put("sessionId", sessionId);
            params.put("imei", Constant.imei);

            //添加共有的参数
            getPublicParams(params);
            XLog.d("请求参数：" + params.toString());
            LogUtil.logUrl("getPayWay（即获取支付方式）", url, params);
            //开始网络请求
            HttpManager.HW_HTTP_MANAGER.post(url, params, iHttpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付
     * */

    public static void addOrderInfo(final Activity activity, String sessionId, final PayParam payParam, Map<String, String> params, final GooglePayListener googlePayListener){
        if (activity == null){
            return;
        }
            // Shown here and hidden only by the request callbacks below.
            DialogManage.showProgressDialog(activity);

            try {
                final String url = UrlUtils.payApiUrl();

                // The caller's map is filled in place, overwriting any of these keys it already
                // held, so it must not be null.
                params.put("cpOrderNo", payParam.getCpOrderNo());
                params.put("serverId", payParam.getServerId());
                params.put("roleId", payParam.getRoleId());
                params.put("roleName", payParam.getRoleName());
                params.put("amount", String.valueOf(payParam.getAmount()));
                params.put("customInfo", payParam.getCustomInfo());
                params.put("remark", payParam.getRemark());
                params.put("subject", payParam.getSubject());
                params.put("roleLevel", payParam.getRoleLevel() + "");
                params.put("productId", payParam.getProductId());
                params.put("currencyNum", payParam.getCurrencyNum());
                params.put("callinfo", payParam.getCallinfo());

                params.put("method", "addOrderInfo");
                params.put("sessionId", sessionId);
                params.put("imei", Constant.imei);

                //添加共有的参数
                getPublicParams(params);
                XLog.d("支付参数：" + params.toString());
                LogUtil.logUrl("addOrderInfo（即生成订单号）", url, params);
                //开始网络请求
                HttpManager.HW_HTTP_MANAGER.post(url, params, new IHttpCallback() {
                    @Override
                    public void onResponseDataBack(String result) {
                        try {
                            // Logs the reply and hides the dialog before parsing, so the dialog is
                            // gone on every outcome.
                            onResponseDataEmpty(result);
                            JSONObject jsonObject = new JSONObject(result);
                            String orderInfo = jsonObject.optString("orderInfo");
                            String orderNo = jsonObject.optString("orderNo");

                            // optString gives an empty string for a missing key, so an order
                            // lacking either field is reported through onRequestFail and Google
                            // Pay is not started.
                            if (TextUtils.isEmpty(orderInfo) || TextUtils.isEmpty(orderNo)) {
                                onRequestFail(ErrorEnum.ORDER_INFO_MISS.getErrorCode(), ErrorEnum.ORDER_INFO_MISS.getErrorMsg());
                                return;
                            }
                            // The amount is passed as text, and the new tools replace the shared
                            // instance before the purchase starts.
                            googlePayTools = new GooglePayTools(activity, payParam.getProductId(), orderNo, String.valueOf(payParam.getAmount()), googlePayListener);
                            googlePayTools.initHelper(orderInfo).startToPay();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                        }
                    }

                    @Override
                    public void onResponseDataEmpty(String result) {
                        LogUtil.logReponse("addOrderInfo", result);
                        XLog.d("下单成功，返回信息：" + result);
                        DialogManage.hideProgressDialog(activity);
                    }

                    @Override
                    public void onRequestFail(int code, String error) {
                        XLog.e("下单失败",error);
                        LogUtil.logReponse("addOrderInfo", error + "（失败）");
                        DialogManage.hideProgressDialog(activity);
                        // googlePayListener must be non-null, as it receives every failure, parse
                        // errors included.
                        googlePayListener.onFail(code, error);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Builds the same order request as addOrderInfo, but also adds AppsFlyer keys, takes the
     * session from the current user and returns the order to the listener instead of paying.
     */
    public static void generateOrder(final Activity activity, Map<String, String> params,
                                     final PayParam payParam,
                                     final IGenerateOrderListener iGenerateOrderListener){

        if (activity == null){
            return;
        }

            DialogManage.showProgressDialog(activity);

            final String url = UrlUtils.payApiUrl();

            //添加AppsFlyer参数
            EnvelopedDataUtil.addAppsFlyerKeys(activity, params);

            params.put("cpOrderNo", payParam.getCpOrderNo());
            params.put("serverId", payParam.getServerId());
            params.put("roleId", payParam.getRoleId());
            params.put("roleName", payParam.getRoleName());
            params.put("amount", String.valueOf(payParam.getAmount()));
            params.put("customInfo", payParam.getCustomInfo());
            params.put("remark", payParam.getRemark());
            params.put("subject", payParam.getSubject());
            params.put("roleLevel", payParam.getRoleLevel() + "");
            params.put("productId", payParam.getProductId());
            params.put("currencyNum", payParam.getCurrencyNum());
            params.put("callinfo", payParam.getCallinfo());

        params.put("method", "addOrderInfo");
            // GameSdk.HUOWU_SDK.getUser() must return a user here, since this method catches
            // nothing.
            params.put("sessionId", GameSdk.HUOWU_SDK.getUser().getSessionId());
            params.put("imei", Constant.imei);

            //添加共有的参数
            getPublicParams(params);
        LogUtil.logUrl("generateOrder（生成订单）", url, params);
            //开始网络请求
            HttpManager.HW_HTTP_MANAGER.post(url, params, new IHttpCallback() {
                @Override
                public void onResponseDataBack(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String orderInfo = jsonObject.optString("orderInfo");
                        String orderNo = jsonObject.optString("orderNo");
                        String waller_product_id = jsonObject.optString("waller_product_id");

                        WallerProduct wallerProduct = new WallerProduct(orderInfo, orderNo, waller_product_id);
                        // invalidEntity decides validity. Only a valid product reaches
                        // onResponseDataEmpty, which hides the dialog; otherwise onRequestFail
                        // hides it and tells the listener.
                        if (WallerProduct.invalidEntity(wallerProduct)) {
                            onRequestFail(ErrorEnum.ORDER_INFO_MISS.getErrorCode(), ErrorEnum.ORDER_INFO_MISS.getErrorMsg());
                        } else {
                            onResponseDataEmpty(result);
                            iGenerateOrderListener.generateSuccess(wallerProduct);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                    }
                }

                @Override
                public void onResponseDataEmpty(String result) {
                    LogUtil.logReponse("generateOrder", result);
                    DialogManage.hideProgressDialog(activity);
                }

                @Override
                public void onRequestFail(int code, String error) {
                    DialogManage.hideProgressDialog(activity);
                    LogUtil.logReponseFail("generateOrder", code, error);
                    iGenerateOrderListener.generateFail(code, error);
                }
            });
    }

    /**
     * 添加公共参数
     * */
    private static void getPublicParams(Map<String, String> paraMap){

        // A null map is only logged, so nothing is signed.
        if(null == paraMap){
            LogUtil.log("HWOSSDK", "参数不能为空");
            return;
        }
        //添加渠道参数
        paraMap.put("cpId", SdkParam.getCpId());
        // Constant.iParam must be set before any request, as it is read without a null check.
        paraMap.put("channelId", Constant.iParam.getChannelId());
        paraMap.put("gameId", Constant.iParam.getGameId());
        paraMap.put("country", Constant.iParam.getCountry());

        //添加签名参数
        Set<String> keysetPost = paraMap.keySet();
        // The keys are copied into a list so they can be sorted.
        ArrayList<String> keylistPost = new ArrayList<>();
        for(String s : keysetPost){
            keylistPost.add(s);
        }
        // Natural String order is case-sensitive, so uppercase keys sort before lowercase ones.
        Collections.sort(keylistPost);
        StringBuilder postvalue = new StringBuilder();
        // Pairs are joined with no separator, and keys with null values are skipped; {method=pay,
        // amount=6} gives "amount=6method=pay".
        for(String key : keylistPost){
            String value = paraMap.get(key);
            if(null != value) {
                postvalue.append(key).append("=").append(value);
            }
        }
        // The app key is appended to the pair string, and the MD5 hex of the whole becomes the
        // sign.
        String sign = MD5Util.getMD5(postvalue.toString() + Constant.iParam.getAppKey());

        // Added after hashing, so the sign is not part of its own input.
        paraMap.put("sign", sign);
    }

}
