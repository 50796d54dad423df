/*
 * Runs the SDK's startup network checks (game config signature, feature switch group and UI
 * package version) in parallel behind a progress dialog. start creates an instance only when at
 * least one of the three Constant flags is still false, no dialog is showing and the network is
 * up, and the constructor fires all three checks at once. Each check sets its own per-instance
 * flag on success, empty response or failure, and finishIfReady dismisses the dialog once all
 * three are set. A successful check sets its global Constant flag and calls the SDK's init-success
 * callback, so a later start skips work already done.
 */
package com.brabevex.sdk.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.bean.SdkParam;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.constant.ParseDegreeEnum;
import com.brabevex.sdk.listener.AbsHttpEmptyCallBack;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.manager.HttpManager;
import com.brabevex.sdk.utils.AsyncUnzip;
import com.brabevex.sdk.utils.DialogManage;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.JsonUtil;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.MD5Util;
import com.brabevex.sdk.utils.ResourcesUtils;
import com.brabevex.sdk.utils.SharedPreferencesUtil;
import com.brabevex.sdk.utils.SystemUtil;
import com.brabevex.sdk.utils.ToastUtil;
import com.brabevex.sdk.utils.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络操作管理类
 */
public class NetInitializer {

    /**
     * One completion flag per check, owned by this instance; progressShowing is static, so it
     * spans instances and blocks a second run while one is still active.
     */
    private boolean paramChecked = false;
    private boolean switchChecked = false;
    private boolean uiChecked = false;
    private static boolean progressShowing = false;
    private long startTime = 0;

    private NetInitializer(Activity activity) {
        startTime = System.currentTimeMillis();

        // The dialog is shown before any check starts, so a check that is already satisfied can
        // finish immediately and the last one to finish can close the dialog.
        showLoading(activity);

        checkGameConfig(activity);
        requestGameSwitch(activity);
        checkUiUpdate(activity);
    }

    /**
     * 启动网络初始化
     */
    public static void start(Activity activity) {

        if (activity == null) {
            return;
        }
        // When all three global flags are already true, nothing is requested.
        if (!Constant.isSdkParamValid
                || !Constant.isGetAppConfig
                || !Constant.isLoadUI) {
            // Prevents overlapping runs while a previous dialog is still up.
            if(!progressShowing) {
                if (SystemUtil.isNetworkAvailable()) {
                    new NetInitializer(activity);
                } else {
                    ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                }
            }
        }
    }

    private void checkGameConfig(final Activity activity) {
        if (Constant.isSdkParamValid) {
            paramChecked = true;
            finishIfReady(activity);
        } else {
            // The signature is MD5 of gameId plus appKey with '#' after each character, e.g. "12"
            // + "ab" becomes "1#2#a#b#" before hashing.
            String key = Constant.iParam.getGameId() + Constant.iParam.getAppKey();
            StringBuilder temp = new StringBuilder();
            for (int i = 0; i < key.length(); i++) {
                temp.append(key.charAt(i) + "#");
            }
            key = temp.toString();
            key = MD5Util.getMD5(key);

            Map<String, String> map = new HashMap<String, String>();
            map.put("gameConfigSign", key);
            map.put("method", "checkGameConfig");
            EnvelopedDataUtil.addPublicKeys(activity.getBaseContext(), map);
            String url = UrlUtils.featuresApiUrl();
            LogUtil.logUrl("检查游戏配置", url, map);
            // Here the empty-data callback is the success path: it marks the parameters valid and
            // fires the init-success callback.
            AbsHttpEmptyCallBack httpEmptyCallBack = new AbsHttpEmptyCallBack() {
                @Override
                public void onResponseDataEmpty(String responseData) {
                    LogUtil.logReponse("检查游戏配置", responseData);
                    paramChecked = true;
                    finishIfReady(activity);
                    Constant.isSdkParamValid = true;
                    GameSdk.HUOWU_SDK.executeInitSuccessCallback();
                }

                @Override
                public void onRequestFail(int errorCode, String errorInfo) {
                    ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                    LogUtil.logReponse("检查游戏配置", "请求失败:" + errorInfo);
                    // The step still counts as finished so the dialog can close, but
                    // isSdkParamValid stays false, so the next start sends this request again.
                    paramChecked = true;
                    finishIfReady(activity);
                }
            };
            HttpManager.HW_HTTP_MANAGER.post(url, map, ParseDegreeEnum.PARSE_DATA, false, httpEmptyCallBack);
        }
    }

    private void requestGameSwitch(final Activity activity) {
        if (Constant.isGetAppConfig) {
            switchChecked = true;
            finishIfReady(activity);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            EnvelopedDataUtil.addPublicKeys(activity.getBaseContext(), map);
            map.put("method", "enterGameSwitch");

            String url = UrlUtils.featuresApiUrl();

            LogUtil.logUrl("开关组回调接口", url, map);
            IHttpCallback iHttpCallback = new IHttpCallback() {
                @Override
                public void onResponseDataBack(String responseData) {
                    // The step is marked finished before parsing; if parsing then fails,
                    // onRequestFail runs as well, sets the flag again and shows a toast.
                    onResponseDataEmpty(responseData);
                    try {
                        JSONObject jsonObj = new JSONObject(responseData);
                        // The response must hold an "info" object; the parsed config is kept in
                        // Constant and persisted to shared preferences.
                        Constant.appConfigBean = JsonUtil.parseAppConfigBean(jsonObj.getJSONObject("info"), Constant.iParam);
                        SharedPreferencesUtil.setAppConfigBean(Constant.appConfigBean);
                        Constant.isGetAppConfig = true;
                        GameSdk.HUOWU_SDK.executeInitSuccessCallback();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                    }
                }

                @Override
                public void onResponseDataEmpty(String responseData) {
                    LogUtil.logReponse("开关组回调接口", responseData);
                    switchChecked = true;
                    finishIfReady(activity);
                }

                @Override
                public void onRequestFail(int errorCode, String errorInfo) {
                    switchChecked = true;
                    finishIfReady(activity);
                    LogUtil.logReponseFail("开关组回调接口", errorCode, errorInfo);
                    ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                }
            };
            HttpManager.HW_HTTP_MANAGER.post(url, map, iHttpCallback);
        }

    }

    /**
     * 检查是否需要更新UI
     */
    private void checkUiUpdate(final Activity activity) {
        if (Constant.isLoadUI) {
            uiChecked = true;
            finishIfReady(activity);
        } else {
            // Without iParam the request cannot be built, so the step is treated as finished while
            // isLoadUI stays false.
            if (Constant.iParam == null) {
                LogUtil.log("检查UI是否需要更新请求 Constant.iParam == null");
                uiChecked = true;
                finishIfReady(activity);
                return;
            }
            Map<String, String> map = new HashMap<String, String>();

            map.put("platform", "2");
            map.put("sdkVersion", Constant.iParam.getVersionName());
            map.put("gameId", Constant.iParam.getGameId());
            map.put("cpId", SdkParam.getCpId());
            map.put("channelId", Constant.iParam.getChannelId());
            map.put("imei", Constant.imei);
            map.put("AppVersionCode", Constant.versionCode + "");
            map.put("AppVersionName", Constant.versionName);
            map.put("country", Constant.iParam.getCountry());

            final String url = UrlUtils.hostUrl() + Constant.update_api;

            LogUtil.logUrl("检查UI是否需要更新", url, map);
            IHttpCallback iHttpCallback = new IHttpCallback() {
                @Override
                public void onResponseDataBack(String responseData) {
                    try {
                        // The step is marked finished before parsing and before any download, so
                        // the dialog can close while the UI archive is still downloading.
                        onResponseDataEmpty(responseData);
                        JSONObject jsonObj = new JSONObject(responseData);
                        // All four keys are required; getString throws JSONException on a missing
                        // key, which is reported through onRequestFail.
                        String newVersion = jsonObj.getString("new");
                        // The UI archive, downloaded when the saved version differs or no UI is present.
                        String updateURL = jsonObj.getString("updateURL");
                        Constant.PayUrl = jsonObj.getString("payWayURL");
                        UrlUtils.htmlUrl = jsonObj.getString("htmlurl");
                        //检查本地是否存在dist_version且等于下载地址返回的版本号
                        String dist_version = (String) SharedPreferencesUtil.getData("dist_version", "");
                        File distDir = FileDownloader.getDistDir(activity.getBaseContext(), "dists");
                        Constant.DIST_PATH=distDir.getAbsolutePath();
                        File[] files = distDir.listFiles();
                        // The local UI is reused only when the saved version matches the server's
                        // version ignoring case and the dists directory exists and is not empty;
                        // otherwise the archive is downloaded.
                        if (dist_version.equalsIgnoreCase(newVersion) && distDir.exists() && files.length > 0) {
                            LogUtil.logReponse("检查UI是否需要更新", "显示本地已有UI");
                            Constant.isLoadUI=true;
                        } else {
                            LogUtil.logReponse("检查UI是否需要更新", "进入UI更新");
                            downloadUi(activity, updateURL, distDir, newVersion);
                        }

                        // DIST_NAME comes from the first entry of the listing taken before any
                        // download; after a fresh download the unzip callback sets it again.
                        if (files != null && files.length != 0) {
                            Constant.DIST_NAME = files[0].getName();
                        }

                        // Fires even while a download is still running, before isLoadUI is set.
                        GameSdk.HUOWU_SDK.executeInitSuccessCallback();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                    }
                }

                @Override
                public void onResponseDataEmpty(String responseData) {
                    LogUtil.logReponse("检查UI是否需要更新", responseData);
                    uiChecked = true;
                    finishIfReady(activity);
                }

                @Override
                public void onRequestFail(int errorCode, String errorInfo) {
                    ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                    LogUtil.logReponse("检查UI是否需要更新", "初始化失败" + errorInfo);
                    uiChecked = true;
                    finishIfReady(activity);
                }
            };
            HttpManager.HW_HTTP_MANAGER.post(url, map, iHttpCallback);
        }
    }

    /**
     * 下载UI
     *
     * @param distDir  最终存放的目录
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void downloadUi(final Activity activity, String url, final File distDir, final String version) {
        LogUtil.logUrl("下载UI", url, null);
        FileDownloader fileDownloader = new FileDownloader(activity);
        // The archive is downloaded into the "zip" directory and then unpacked into "dists".
        File tmpDir = FileDownloader.getDistDir(activity, "zip");
        fileDownloader.download(url, tmpDir.getAbsolutePath(), new FileDownloader.DownloadListener() {
            @Override
            public void onTotalLength(int totalLen) {

            }

            @Override
            public void onProgress(int downLen) {

            }

            @Override
            public void onError(String errorMsg) {
                ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                LogUtil.logReponse("下载UI", "下载出错");
                // After a download error the step counts as finished, but isLoadUI stays false, so
                // a later start checks again.
                uiChecked = true;
                finishIfReady(activity);
                ToastUtil.showShortToast("UI download error");
            }

            @Override
            public void onSuccess(String localFilepath, File file) {
                File distDir = FileDownloader.getDistDir(activity, "dists");
                if (!distDir.exists()) {
                    distDir.mkdirs();
                }
                // AsyncUnzip hands its result to onPostExecute, which casts it to Boolean and
                // passes it to onUnzipFinished.
                new AsyncUnzip(file, distDir) {
                    protected void onUnzipFinished(Boolean flag) {
                        // The flag is set before the outcome is checked, so the dialog also closes
                        // after a failed unzip.
                        uiChecked = true;
                        finishIfReady(activity);
                        if (flag) {
                            // The version is saved only after a successful unzip, so a failed
                            // unzip leads to a new download on the next check.
                            SharedPreferencesUtil.saveData("dist_version", version);
                            //获得对应名称  文件名
                            if(distDir != null && distDir.listFiles() != null && distDir.listFiles().length > 0) {
                                Constant.DIST_NAME = distDir.listFiles()[0].getName();
                            }
                            // When isLocal is set, the pay URL from the server response is
                            // replaced with the URL that UrlUtils builds for "payCenter.html".
                            if(Constant.isLocal){
                                Constant.PayUrl = UrlUtils.getSecondLevelUrlFromServer("payCenter.html");
                            }

                            LogUtil.logReponse("下载UI", "数据包解压成功");
                            Constant.isLoadUI = true;
                            GameSdk.HUOWU_SDK.executeInitSuccessCallback();
                        } else {
                            ToastUtil.showLongToast(ResourcesUtils.getXmlString("upzip_failed"));
                            LogUtil.logReponse("下载UI", "数据包解压是失败");
                        }
                    }

                    @Override
                    protected void onPostExecute(Object flag) {
                        onUnzipFinished((Boolean) flag);
                    }
                }.execute();
            }
        });
    }

    private void showLoading(Activity activity) {
        if(activity != null) {
            // The static flag is set here and cleared only in finishIfReady.
            progressShowing = true;
            DialogManage.showProgressDialog(activity);
        }
    }

    /**
     * Called after every step; only the call that finds all three flags set hides the dialog and
     * logs the time elapsed since construction.
     */
    private void finishIfReady(Activity activity) {
        if(activity != null) {
            if (paramChecked && switchChecked && uiChecked) {
                DialogManage.hideProgressDialog(activity);
                progressShowing = false;
                LogUtil.log("初始化网络请求使用时间:" + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
    }
}
