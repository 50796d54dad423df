/*
 * Runs a wallet payment flow through one shared enum instance. prepareToPay creates an order,
 * records it in a content provider with the PREPARE state, and reports to the listener on the UI
 * thread. openGoogleWallet checks service availability and whether the wallet app is installed,
 * then starts the wallet by explicit component. checkPayState later reads the order's state back
 * from the same provider; a final state clears the wallet flag and calls the listener. The launch
 * reads the package and activity constants that getWalletInfo overwrites from the server response.
 */
package com.brabevex.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.bean.PayParam;
import com.brabevex.sdk.bean.WallerProduct;
import com.brabevex.sdk.bean.WalletEntity;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.ErrorEnum;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.constant.PayEnum;
import com.brabevex.sdk.listener.CheckPayStateListener;
import com.brabevex.sdk.listener.IGenerateOrderListener;
import com.brabevex.sdk.listener.IGetWalletInfoListener;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.listener.IRecordChangeObserver;
import com.brabevex.sdk.listener.IWalletLaunchListener;
import com.brabevex.sdk.listener.IWalletPrepareListener;
import com.brabevex.sdk.utils.AppUtils;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.GPUtils;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.PayUtils;
import com.brabevex.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public enum WalletManager {
    WALLET_MANAGER;
    /**
     * Taken from the context of the first recordWallerProduct call and reused by every later call.
     */
    private ContentResolver mContentResolver;
    /**
     * checkPayState queries only while this is true. It is set through the setters and cleared
     * when a success, cancel or fail state is read.
     */
    private boolean mWalletState;//当前是否处于进入钱包支付状态中

    /**
     * Set and cleared around getOrderPayState in checkPayState, so a call arriving while one is
     * running is only logged.
     */
    private boolean mRequesting;//标记当前是否正在请求,防止多次请求

    /**
     * Creates an order with two fixed extra parameters, then stores it locally before telling the
     * listener. A failed record is routed into this same anonymous listener's generateFail, so
     * both kinds of failure reach failToPrepareWallet on the UI thread.
     */
    public void prepareToPay(final Activity activity, PayParam param, final IWalletPrepareListener listener) {
        Map<String, String> newParams = new HashMap<>();
        newParams.put("payWay", "99");
        newParams.put("payment_channel", "100");

        PayUtils.generateOrder(activity, newParams, param, new IGenerateOrderListener() {

            @Override
            public void generateSuccess(final WallerProduct product) {
                /*订单记录完成后回调*/
                IRecordChangeObserver iRecordChangeObserver = new IRecordChangeObserver() {

                    @Override
                    public void recordChange(final boolean changeSuccess) {
                        LogUtil.log("recordChange", "changeSuccess is " + changeSuccess);
                        // recordWallerProduct calls back synchronously, so this runs on whatever
                        // thread generateSuccess came on; posting keeps the listener on the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (changeSuccess) {
                                    listener.successToPrepareWallet(product);
                                } else {
                                    generateFail(ErrorEnum.MORNING_WALLETPAY_RECORD_PRODUCT_ERROR.getErrorCode(),
                                            ErrorEnum.MORNING_WALLETPAY_RECORD_PRODUCT_ERROR.getErrorMsg());
                                }
                            }
                        });
                    }
                };
                // The insert result decides the callback: a true result gives
                // successToPrepareWallet with the product, a false one gives the record-error
                // code.
                recordWallerProduct(activity.getBaseContext(), product, iRecordChangeObserver);

            }

            @Override
            public void generateFail(final int errorCode, final String errorMsg) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.failToPrepareWallet(errorCode, errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Checks service availability first, then whether the wallet package is installed; each
     * failure reports its own error code and returns without launching. The listener may be null.
     * successToLaunch is called before invokeWallet, so if the launch throws, the listener gets
     * successToLaunch and then failToLaunch.
     */
    public void openGoogleWallet(Activity activity, PayParam param, WallerProduct product, IWalletLaunchListener listener) {
        if (GPUtils.getGPServicesAvailable(activity)) {
            /*判断钱包应用是否安装*/
            if (!AppUtils.isAppExist(activity, Constant.GOOGLE_WALLET_APP)) {
                LogUtil.log("google_wallet", "需要下载对应的apk");
                if (listener != null) {
                    listener.failToLaunch(ErrorEnum.MORNING_WALLETPAY_UNINSTALL.getErrorCode(),
                            ErrorEnum.MORNING_WALLETPAY_UNINSTALL.getErrorMsg());
                }
                return;
            }
            try {
                if (listener != null) {
                    listener.successToLaunch(product);
                }
                invokeWallet(activity, param, product);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.failToLaunch(ErrorEnum.MORNING_WALLETPAY_COMPONENT_ERROR.getErrorCode(),
                            ErrorEnum.MORNING_WALLETPAY_COMPONENT_ERROR.getErrorMsg());
                }
            }
        } else {
            LogUtil.log("google_wallet", "google服务不可用");
            if (listener != null) {
                listener.failToLaunch(ErrorEnum.GOOGLE_SERVIVE_UNAVAILABLE.getErrorCode(),
                        ErrorEnum.GOOGLE_SERVIVE_UNAVAILABLE.getErrorMsg());
            }
        }
    }

    /**
     * Starts the wallet activity by explicit package and class name, taken from the Constant
     * fields. NEW_TASK lets the start work from any Context, not only an Activity. startActivity
     * throws when the component cannot be resolved, and openGoogleWallet catches that.
     */
    public void invokeWallet(Context activity, PayParam param, WallerProduct product) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(Constant.GOOGLE_WALLET_APP,
                Constant.GOOGLE_WALLET_APP_ACTIVITY);
        /*bundle的键说明
         * 商品Id,支付金额,订单号,订单信息*/
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putString("google_wallet_extra_product_id", product.getWallerProductId());
        // The amount comes from the pay parameters, while the id, order number and order info come
        // from the generated product.
        bundle.putDouble("google_wallet_extra_product_amount", param.getAmount());
        bundle.putString("google_wallet_extra_order_no", product.getOrderNo());
        bundle.putString("google_wallet_extra_order_info", product.getOrderInfo());
        LogUtil.log("invokeWallet", bundle.toString());

        // All order data travels as one nested bundle under this single extra key.
        intent.putExtra("google_wallet_extra", bundle);
        activity.startActivity(intent);
    }

    /**
     * Returns an uncancelable dialog without showing it. Its button starts the wallet again and
     * shows a fresh copy of this dialog, so after each press the blocking dialog comes back.
     */
    public Dialog getWalletStateDialog(final Activity activity, final PayParam param, final WallerProduct product) {
        Dialog dialog = buildDialog(activity, "支付中", "当前正在进行钱包支付,请勿关闭该应用", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        invokeWallet(activity, param, product);
                        getWalletStateDialog(activity, param, product).show();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;

    }

    /**
     * 构建dialog
     *
     * @param activity
     * @param title
     * @param msg
     * @param doSth
     * @param yes
     * @return
     */
    private Dialog buildDialog(Activity activity, String title, String msg, String doSth,
                               DialogInterface.OnClickListener yes) {
        // Creates a dialog with a single positive button; each caller sets cancelability itself.
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setTitle(title);
        build.setMessage(msg).setPositiveButton(doSth, yes);
        return build.create();
    }

    public void showConfirmInstallDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
        // Posted to the UI thread so callers may call this from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = buildDialog(activity, "Confirm To Install",
                        "这是一个弹窗用于确认跳转至谷歌市场以便安装钱包应用,请在安装后进行下单",
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.log("startWalletPay", "钱包应用未安装，开始监听");
                                // Uses the application context to open the market page for the
                                // wallet package, then forwards the click to the caller with which
                                // set to 0 before dismissing.
                                GPUtils.openGoogleMarket(FDApplication.getInstance(), Constant.GOOGLE_WALLET_APP);
                                listener.onClick(dialog, 0);
                                dialog.dismiss();
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });


    }

    /**
     * setWallState and setWalletState both write the same flag.
     */
    public void setWallState(boolean walletState) {
        mWalletState = walletState;
    }

    public boolean isWalletState() {
        return mWalletState;
    }

    public  void  setWalletState(boolean state){
        mWalletState = state;
    }

    /**
     * 检查对应的订单状态
     *
     * @param context
     * @param iCallback
     */
    public void checkPayState(Context context, WallerProduct product, CheckPayStateListener iCallback) {

        // Queries only in wallet mode and when no query is in flight. getOrderPayState is
        // synchronous and mRequesting is cleared when it returns or throws, so the guard only
        // stops overlapping or reentrant calls.
        if (mWalletState) {
            if (!mRequesting) {
                String orderNo = product.getOrderNo();
                mRequesting = true;
                try {
                    getOrderPayState(context, orderNo, iCallback);
                } finally {
                    mRequesting = false;
                }
            } else {
                LogUtil.log("正在请求中,不发起二次请求");
            }
        } else {
            LogUtil.log("非钱包模式对该回调无响应");
        }
    }

    /**
     * Reads the order's state from the provider and maps it through PayEnum. Only success, cancel
     * and fail end wallet mode and reach the callback; any other state is logged and wallet mode
     * stays on, so a later check can query again.
     */
    private void getOrderPayState(Context context, String orderNo, CheckPayStateListener iCallback) {
        // Keeps the piece after the first "sdk": "abcsdk123" gives "123". With no "sdk" in the
        // order number, index 1 throws ArrayIndexOutOfBoundsException, and anything after a second
        // "sdk" is dropped.
        String orderId = orderNo.split("sdk")[1];//订单号就是sdk后的值

        LogUtil.log("getOrderPayState", "获取钱包本地对订单" + orderNo + "状态的记录" + "," + "订单号" + orderId);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Constant.getNotifyUri(), new String[]{"orderState"},
                "orderId = ?", new String[]{orderId}, null);
        // A null cursor and an empty result are handled alike: the cursor is closed if present,
        // the miss is logged, and no callback fires.
        if (cursor != null && cursor.getCount() > 0) {
            //说明有值
            int orderState = -999;
            // When several rows match the order id, the loop leaves the state of the last row.
            while (cursor.moveToNext()) {
                orderState = cursor.getInt(cursor.getColumnIndex("orderState"));
            }
            LogUtil.log("该订单对应的状态为" + orderState);
            cursor.close();

            switch (PayEnum.parseByValue(orderState)) {
                case SUCCESS:
                    mWalletState = false;
                    iCallback.paySuccess();
                    break;
                case CANCEL:
                    mWalletState = false;
                    iCallback.payCancel();
                    break;
                case FAIL:
                    mWalletState = false;
                    iCallback.payFail();
                    break;
                default:/*非三大回调状态未知*/
                    LogUtil.log("正在支付中,订单号:" + orderNo);
                    break;
            }
        } else {//非期望值
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.log("找不到符合的要求");
        }
        mRequesting = false;
    }

    /**
     * 记录钱包产品信息到contentProvider
     *
     * @param context
     * @param wallerProduct
     * @param recordActionListener
     */
    public void recordWallerProduct(Context context, WallerProduct wallerProduct,
                                    IRecordChangeObserver recordActionListener) {
        if (mContentResolver == null) {
            mContentResolver = context.getContentResolver();
        }
        ContentValues contentValues = new ContentValues();
        // Uses the same split on "sdk" as getOrderPayState, so the stored orderId matches the key
        // that the state query uses later.
        String orderId = wallerProduct.getOrderNo().split("sdk")[1];//订单号就是sdk后的值
        contentValues.put("orderId", orderId);
        contentValues.put("orderState", PayEnum.PREPARE.getValue());
        // The timestamp is stored as a string of epoch milliseconds.
        contentValues.put("orderTimeMillis", String.valueOf(System.currentTimeMillis()));

        LogUtil.log("recordWallerProduct", "记录订单:" + orderId + " 参数:" + wallerProduct.toString());

        // The provider signals rejection by returning null. Otherwise the id at the end of the
        // returned Uri decides success; parseId returns -1 when the Uri has no last path segment.
        Uri insert = mContentResolver.insert(Constant.getNotifyUri(), contentValues);

        if (insert == null) {
            recordActionListener.recordChange(false);
        } else {
            long parseId = ContentUris.parseId(insert);
            LogUtil.log("recordWallerProduct", "insert is " + (insert == null ? "" : insert.toString()));
            LogUtil.log("recordWallerProduct", "parseId is " + parseId);
            recordActionListener.recordChange(parseId != -1);
        }
    }

    /**
     * 首次发起初始化请求，需要后台返回商品的包名，组件，以及用于连接钱包的授权字符串，因此先记录
     *
     * @param listener
     */
    public void getWalletInfo(Context context, final IGetWalletInfoListener listener) {
        //定义并组装map，用于post
        Map<String, String> params = new HashMap<>();
        // Sends the public keys plus the method name to the features API.
        EnvelopedDataUtil.addPublicKeys(context, params);
        params.put("method", "GetGoogleWalletInfo");
        LogUtil.e("getWalletInfo参数->" + params.toString());
        HttpManager.HW_HTTP_MANAGER.post(UrlUtils.featuresApiUrl(), params, new IHttpCallback() {
                    @Override
                    public void onResponseDataBack(String data) {
                        try {
                            WalletEntity walletEntity = WalletEntity.parseToBean(data);
                            // These shared static fields are overwritten before the listener is
                            // told, so a later invokeWallet or openGoogleWallet uses the server's
                            // package and activity.
                            Constant.GOOGLE_WALLET_APP = walletEntity.getPkgName();
                            Constant.GOOGLE_WALLET_APP_ACTIVITY = walletEntity.getConponent();
                            Constant.AUTHORITY = walletEntity.getAuthority();
                            LogUtil.logReponse("GetGoogleWalletInfo", walletEntity.toString());
                            listener.getInfoSuccess(walletEntity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error and an empty response both go through onRequestFail,
                            // each with its own code, so every failure ends in getInfoFail.
                            onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(),
                                    NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg());
                        }

                    }

                    @Override
                    public void onResponseDataEmpty(String msg) {
                        onRequestFail(ErrorEnum.MORNING_WALLETPAY_NO_CONFIG_ERROR.getErrorCode(),
                                ErrorEnum.MORNING_WALLETPAY_NO_CONFIG_ERROR.getErrorMsg());
                    }

                    @Override
                    public void onRequestFail(int code, String msg) {
                        listener.getInfoFail(code, msg);
                    }
                }
        );
    }
}
