/*
 * Holds the Facebook app's package name as a shared constant.
 */
package com.brabevex.sdk.utils;

public class FaceBookUtil {
    /** Facebook 应用的包名 */
    public static final String PACKAGE_NAME = "com.facebook.katana";
}
