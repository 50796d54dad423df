/*
 * Describes the wallet app named by the server, parsed from a JSON string by parseToBean, which is
 * the only place the fields are set.
 */
package com.brabevex.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端下发的钱包应用信息：包名、启动组件、订单表的 authority
 */
public final class WalletEntity {
    private String pkgName;
    private String conponent;
    private String authority;

    /**
     * 三个字段缺一即抛 JSONException
     */
    public static WalletEntity parseToBean(String data) throws JSONException {
        // A malformed string also throws JSONException, here from the constructor, so callers
        // handle one exception type for any bad input.
        JSONObject json = new JSONObject(data);
        WalletEntity entity = new WalletEntity();
        entity.pkgName = json.getString("pkgName");
        // The JSON key is "component", while the field and its getter keep the spelling conponent.
        entity.conponent = json.getString("component");
        entity.authority = json.getString("authority");
        return entity;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getConponent() {
        return conponent;
    }

    public String getAuthority() {
        return authority;
    }

    @Override
    public String toString() {
        return "WalletEntity{" +
                "pkgName='" + pkgName + '\'' +
                ", conponent='" + conponent + '\'' +
                ", authority='" + authority + '\'' +
                '}';
    }
}
