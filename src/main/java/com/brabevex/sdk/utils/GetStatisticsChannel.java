/*
 * Asks the features API which platform should receive statistics, stores the answer in shared
 * preferences, sends an install event through that platform on the first lookup, and then sends
 * the active event. One lazily created instance is shared by all callers. Its isRunning flag drops
 * any call to getChannel made while a request is still pending. The flag is set before the post
 * and cleared by whichever callback ends the request, so a new lookup can start once the last one
 * has answered or failed.
 */
package com.brabevex.sdk.utils;

import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.constant.NetErrorEnum;
import com.brabevex.sdk.factory.ChannelFactory;
import com.brabevex.sdk.listener.IHttpCallback;
import com.brabevex.sdk.manager.HttpManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatisticsChannel {

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile GetStatisticsChannel sInstance;
    private boolean              isRunning;

    private GetStatisticsChannel() {
        isRunning = false;
    }

    public static GetStatisticsChannel getInstance() {
        if (null == sInstance) {
            synchronized (GetStatisticsChannel.class) {
                if (null == sInstance) {
                    sInstance = new GetStatisticsChannel();
                }
            }
        }
        return sInstance;
    }

    /**
     * lastType is the platform used before, or -1 when none is known; it is compared with the
     * server's answer to decide what to save and whether to send an install event.
     */
    public void getChannel(final int lastType) {
        // 正在请求时不重复获取
        if (isRunning) {
            LogUtil.log("HWSDK", "正在获取统计分析的渠道");
        } else {
            isRunning = true;

            final String url = UrlUtils.featuresApiUrl();

            Map<String, String> map = new HashMap<>();
            map.put("method", "Platformswitch");

            // 添加公共参数
            EnvelopedDataUtil.addPublicKeys(FDApplication.getInstance().getApplicationContext(), map);

            LogUtil.logUrl("上传平台获取接口", url, map);

            IHttpCallback httpListener = new IHttpCallback() {
                @Override
                public void onResponseDataBack(String result) {
                    // Called first so the flag is cleared and the raw reply logged even when the
                    // parse below fails.
                    onResponseDataEmpty(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // 1.af渠道 2.fb渠道
                        int type = jsonObject.optInt("type");

                        LogUtil.log("HWSDK", "之前数据上报平台：" + lastType + " 现在数据上报平台" + type);
                        // optInt gives 0 when the reply has no type; that 0 is still saved here
                        // and falls to the default branch of the install check.
                        checkToSaveReportType(lastType, type);
                        checkToSendInstallEvent(lastType, type);

                        // 激活数据上报
                        DataReportingUtils.sendActiveEvent(FDApplication.getInstance().getApplicationContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                    }
                }

                @Override
                public void onResponseDataEmpty(String result) {
                    isRunning = false;

                    LogUtil.logReponse("上传平台获取接口", result);
                }

                @Override
                public void onRequestFail(int code, String error) {
                    isRunning = false;

                    LogUtil.logReponse("上传平台获取接口", error + "（失败）");
                }
            };
            HttpManager.HW_HTTP_MANAGER.post(url, map, httpListener);
        }
    }


    // 保存数据上传的渠道
    private void checkToSaveReportType(int lastType, int currentType) {
        // Examples: lastType -1 and type 1 saves 1; lastType 1 and type 2 saves 2; lastType 2 and
        // type 2 writes nothing.
        if (lastType == -1) {
            SharedPreferencesUtil.saveData("data_report_type", currentType);
        } else if (lastType != currentType) {
            SharedPreferencesUtil.saveData("data_report_type", currentType);
        }
    }

    // 上传安装事件
    private void checkToSendInstallEvent(int lastType, int currenType) {
        // Only a first lookup (lastType -1) sends an install event; a later change of platform
        // only updates the saved type.
        if (lastType == -1) {
            switch (currenType) {
                case ChannelFactory.TYPE_ONE:
                    TrackEventUtil.sendInstallEventByAf();
                    break;
                case ChannelFactory.TYPE_TWO:
                    TrackEventUtil.sendInstallEventByFb();
                    break;
                default:
                    LogUtil.log("checkToSendInstallEvent", "未找到适合当前类型" + currenType + "的上传方式");
                    break;
            }
        }
    }
}
