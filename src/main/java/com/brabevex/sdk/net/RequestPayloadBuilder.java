/*
 * Wraps caller data in the JSON envelope that HttpPoster sends, with the form {"data": ...,
 * "client": ...}. The caller's map is round-tripped through Gson into a JsonObject under "data",
 * and a fixed set of device and app fields goes under "client". Any exception is caught, so the
 * returned object may be empty or hold only "data".
 */
package com.brabevex.sdk.net;

import android.os.Build;

import com.google.gson.JsonObject;
import com.brabevex.sdk.FDApplication;
import com.brabevex.sdk.constant.Constant;
import com.brabevex.sdk.utils.GaidTool;
import com.brabevex.sdk.utils.LogUtil;
import com.brabevex.sdk.utils.SystemUtil;
import com.brabevex.sdk.utils.UuidSEnum;

import java.util.HashMap;
import java.util.Map;

public class RequestPayloadBuilder {

    public static JsonObject buildRequestJson(Map<String, Object> data) {
        JsonObject result = new JsonObject();
        try {
            // A null map becomes an empty object, so "data" is {} rather than missing.
            if (data == null) {
                data = new HashMap<>();
            }

            // Serializing and parsing back turns arbitrary map values into a Gson JSON tree that
            // can be added to the result.
            String jsonData = Constant.gson.toJson(data);
            JsonObject dataJson = Constant.gson.fromJson(jsonData, JsonObject.class);

            Map<String, Object> map = new HashMap<>();
            map.put("ch", "official");
            map.put("os", "android");
            map.put("imei", SystemUtil.getIMEI());
            map.put("ver", Constant.versionCode);
            map.put("pkg", FDApplication.getInstance().getPackageName());
            map.put("ip", SystemUtil.getLocalIpAddress());
            map.put("mac", SystemUtil.getAdresseMAC());
            map.put("gaid", GaidTool.getGaidStr(FDApplication.getInstance().getBaseContext()));
            map.put("fw", Build.VERSION.RELEASE);
            map.put("model", Build.MODEL);
            // Milliseconds since the epoch, taken when the envelope is built.
            map.put("time", System.currentTimeMillis());
            map.put("tag", UuidSEnum.UUID.getUUID());
            jsonData = Constant.gson.toJson(map);
            JsonObject clientJson = Constant.gson.fromJson(jsonData, JsonObject.class);

            result.add("data", dataJson);
            result.add("client", clientJson);

        } catch (Exception e) {
            // The exception is only printed, and whatever was added to the result so far is
            // returned.
            e.printStackTrace();
        }

        LogUtil.e("resultData: " + result);

        return result;
    }
}
