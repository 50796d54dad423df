/*
 * Says how far a response is parsed: the whole body, or only its data field.
 */
package com.brabevex.sdk.constant;

/**
 * 返回结果的解析程度：整个 body 或仅 "data" 字段
 */
public enum ParseDegreeEnum {
    PARSE_RESULT(1),
    PARSE_DATA(2);

    private final int praseDegree;

    ParseDegreeEnum(int praseDegree) {
        this.praseDegree = praseDegree;
    }

    public int getPraseDegree() {
        return praseDegree;
    }

    /**
     * Any value other than 1 or 2, such as 0 or 3, falls back to PARSE_DATA.
     */
    public static ParseDegreeEnum getByValues(int value) {
        for (ParseDegreeEnum degree : values()) {
            if (degree.praseDegree == value) {
                return degree;
            }
        }
        return PARSE_DATA;
    }
}
