/*
 * Builds the parameter bundle for a launch event and attaches it, with the event name and
 * listener, to an uploader chosen by a report type. A type passed by the caller wins. Otherwise
 * the stored "data_report_type" preference is used, and -1 when nothing is stored. The bundle gets
 * the game id, the user id (or -1 when no user is logged in), the role id and the public
 * parameters before it is handed over.
 */
package com.brabevex.sdk.manager;

import android.os.Bundle;

import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.GameSdk;
import com.brabevex.sdk.UserInfo;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.factory.ChannelFactory;
import com.brabevex.sdk.listener.UploadListener;
import com.brabevex.sdk.upload.Uploader;
import com.brabevex.sdk.utils.EnvelopedDataUtil;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.SharedPreferencesUtil;

/**
 * 统计管理类,用于上传统计数据
 */

public class StatisticsManager {

    private static final String LOG_TAG = "StatisticsManager";

    /**
     * 立即上传启动事件
     *
     * @param eventName
     * @param param
     * @param iUploadListener
     */
    public static void uploadLaunchEvent(String eventName, Bundle param, UploadListener iUploadListener, Integer type) {
        //如果参数里有类型，优先使用参数的类型
        int typeInt;
        if (type != null) {
            typeInt = type;
        } else {
            typeInt = (int) SharedPreferencesUtil.getData("data_report_type", -1);
        }

        // A null bundle is replaced so the puts below cannot fail. A caller's bundle is filled in
        // place, so the caller sees the added keys.
        if (param == null) {
            param = new Bundle();
        }
        Uploader uploader = ChannelFactory.create(typeInt);
        LogUtil.log(LOG_TAG, "开始上传启动事件，类型" + typeInt);
        UserInfo user = GameSdk.HUOWU_SDK.getUser();
        param.putString("game_id", Constant.iParam.getGameId());
        param.putInt("user_id", user != null ? user.getUid() : -1);
        param.putString("role_Id", RoleManager.HW_ROLE_MANAGER.getRoleId());
        EnvelopedDataUtil.splicePulicParams(FDApplication.getInstance(), param);
        uploader.putExtras(eventName, param).setUploadListener(iUploadListener);


    }
}
