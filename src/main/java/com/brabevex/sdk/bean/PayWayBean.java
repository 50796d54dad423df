package com.brabevex.sdk.bean;

/**
 * getPayWay 返回的 data
 */
public final class PayWayBean {
    private int way = -1;   // 与 GameSdk 一致：缺省为 -1

    @Override
    public String toString() {
        return "PayWayBean{" +
                "way=" + way +
                '}';
    }
}
